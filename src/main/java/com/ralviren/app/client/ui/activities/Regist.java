/*
 * Collects a phone number, password, nickname, an optional region and up to five games, checks
 * them locally, then runs a network username check before opening the DoRegistAuth screen. Region
 * and game choices are made on the CommuneList and GameList screens and come back through static
 * fields (COMMUNE_OBJ, GameList.tempList), which onResume reads to refresh the form. The finished
 * request is stored in the static DoRegistAuth.REGIST_DATA, so the next screen reads it from there
 * and not from intent extras. A "page.close" broadcast finishes this activity.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CheckUsername;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 用户注册页面
 * 
 */
public class Regist extends ZDMBaseActivity implements View.OnClickListener {
	private Button btnRegist;
	private ImageButton back;
	private EditText edtPhone;
	private EditText edtPsw;
	private EditText edtNickname;
	private TextView selectCommune;
	private ImageView showPsw;
	private RelativeLayout selectGame;
	/**
	 * Holds one inflated row per selected game; checkGames rebuilds its rows from
	 * GameList.tempList.
	 */
	private LinearLayout gameContainer = null;

	private TextView zdmProtocal;
	private CheckBox checkBox;

	private Context context;

	/**
	 * Region chosen for the form; onResume reads it to show its name and doRegist reads it to set
	 * commune_ids. Because it is static, a value survives across instances of this activity.
	 */
	public static Commune COMMUNE_OBJ = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		context = this;
		// Clearing the shared game list here starts each new registration form with no games
		// selected.
		if(GameList.tempList != null){
			GameList.tempList.clear();
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs after returning from CommuneList or GameList, so their selections appear
		// on the form at this point.
		if (COMMUNE_OBJ != null) {
			selectCommune.setText(COMMUNE_OBJ.commune);
		}

		checkGames();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralviren.app.client.page.close");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Finishes this page when the close broadcast arrives; the receiver is registered in onResume
	 * and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralviren.app.client.page.close")) {
				finish();
			}
		}
	};

	/**
	 * Rebuilds the game rows only when GameList.NEED_FRESH is set and the list holds fewer than
	 * six entries. At exactly five the select-game row is hidden so no more can be added; removing
	 * one of five leaves four and shows the row again.
	 */
	private void checkGames() {
		if (GameList.NEED_FRESH == true) {
			if (GameList.tempList != null && GameList.tempList.size() < 6) {
				if (GameList.tempList.size() == 5) {
					selectGame.setVisibility(View.GONE);
				} else {
					selectGame.setVisibility(View.VISIBLE);
				}
				gameContainer.removeAllViews();
				for (int i = 0; i < GameList.tempList.size(); i++) {
					addGames(GameList.tempList.get(i));
				}
			}
		}
	}

	/**
	 * Each row is 52dp tall, converted to pixels for the current screen density.
	 */
	private void addGames(final Game game) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.regist_select_game_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				R_CommonUtils.dip2px(context, 52));
		view.setLayoutParams(params);

		TextView gamename = (TextView) view.findViewById(R.id.name);
		gamename.setText(game.game_name);

		ImageView remove = (ImageView) view.findViewById(R.id.remove);

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removes this game from the shared list and redraws every row, so the selector
				// reappears once the count drops below five.
				GameList.tempList.remove(game);
				checkGames();
			}
		});

		gameContainer.addView(view);
	}

	private void init() {
		btnRegist = (Button) findViewById(R.id.btn_regist);
		back = (ImageButton) findViewById(R.id.btn_back);
		edtPhone = (EditText) findViewById(R.id.edt_phone);
		edtPsw = (EditText) findViewById(R.id.input_psw);
		edtNickname = (EditText) findViewById(R.id.input_nickname);
		selectCommune = (TextView) findViewById(R.id.select_commune);
		zdmProtocal = (TextView) findViewById(R.id.zdm_protocal);
		selectGame = (RelativeLayout) findViewById(R.id.select_game);
		showPsw = (ImageView) findViewById(R.id.show_psw);

		gameContainer = (LinearLayout) findViewById(R.id.gameContainer);

		checkBox = (CheckBox) findViewById(R.id.agree_protocal);
		// Agreement starts checked; doRegist stops if the user unchecks it.
		checkBox.setChecked(true);

		// 用户所在地区选择
		selectCommune.setOnClickListener(this);

		// 主按钮
		btnRegist.setOnClickListener(this);

		// 显示明文密码
		showPsw.setOnClickListener(this);

		// 用户选择游戏
		selectGame.setOnClickListener(this);

		// 返回
		back.setOnClickListener(this);

		// 加载协议
		zdmProtocal.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.show_psw:
			showPsw();
			break;
		case R.id.select_commune:   
			showCommunes();
			break;
		case R.id.select_game:
			showGames();
			break;
		case R.id.zdm_protocal:
			loadProtocal();
			break;
		case R.id.btn_regist:
			doRegist();
			break;
		default:
			;
		}
	}

	/**
	 * 加载协议
	 */
	private void loadProtocal() {
		Intent intent = new Intent();
		intent.setClass(context, WebBrowser.class);
		startActivity(intent);
	}

	/**
	 * 显示地区列表
	 */
	private void showCommunes() {
		Intent intent = new Intent();
		intent.setClass(context, CommuneList.class);
		context.startActivity(intent);
	}

	// 验证并打开下一级注册页面
	private void doRegist() {

		// The checks run in a fixed order and stop at the first failure: phone, nickname present,
		// nickname length, password present, password length, then the agreement box.
		final String username = edtPhone.getText().toString();
		String psw = edtPsw.getText().toString();
		String nickName = edtNickname.getText().toString();

		// 验证电话
		if (R_CommonUtils.isEmpty(username)) {
			showShortToast(R.string.pls_input_username);
		} else if (!R_CommonUtils.isEmpty(nickName)) {
			// 验证昵称
			if (nickName.getBytes().length > 15 || nickName.length() > 10) {
				// Both characters and bytes are limited, with bytes counted in the platform
				// default charset (UTF-8 on Android). Five CJK characters are 5 chars and 15 bytes
				// and pass; six are 18 bytes and fail; twelve ASCII letters fail the 10-character
				// limit.
				showShortToast(R.string.nickname_too_long);
			} else {
				if (R_CommonUtils.isEmpty(psw)) {
					showShortToast(R.string.pls_input_psw);
				} else if (psw.length() < 6 || psw.length() > 16) {
					// The password must be 6 to 16 characters long; a password that is too short
					// and one that is too long show the same toast.
					showShortToast(R.string.psw_too_long);
				} else {
					if (!checkBox.isChecked()) {
						showShortToast(R.string.need_read_protocal);
					} else {
						API_Regist regist_data = new API_Regist();
						regist_data.password = psw;
						regist_data.userName = username;
						regist_data.nickname = nickName;

						if (COMMUNE_OBJ != null) {
							regist_data.commune_ids = COMMUNE_OBJ.comid;
						}
						// game_ids stays unset when no game is selected; otherwise it keeps the
						// order of the shared list.
						if (GameList.tempList != null
								&& GameList.tempList.size() > 0) {
							regist_data.game_ids = new String[GameList.tempList
									.size()];
							for (int i = 0; i < regist_data.game_ids.length; i++) {
								regist_data.game_ids[i] = GameList.tempList
										.get(i).game_id;
							}
						}

						// The request is stored before the username check, so it is already in
						// place when DoRegistAuth opens after a successful check.
						DoRegistAuth.REGIST_DATA = regist_data;

						API_CheckUsername api_CheckUsername = new API_CheckUsername(
								nickName, username, "1", "");
						NetworkAsyncTask task = new NetworkAsyncTask(context,
								105, api_CheckUsername,
								new NetworkAsyncTask.OnNetworkResult() {

									@Override
									public void onResultNull() {
									}

									@Override
									public void onResult(Object result) {
										// Only a successful check moves on; a null result does
										// nothing and an error shows its statusDesc.
										Intent intent = new Intent();
										intent.setClass(context,
												DoRegistAuth.class);
										context.startActivity(intent);
									}

									@Override
									public void onException(API_Result obj) {
										showShortToast(obj.statusDesc);
									}
								}, getString(R.string.loadings_check_regist_informations), true);
						task.execute();
					}
				}
			}
		} else {
			showShortToast(R.string.pls_input_nickname);
		}
	}

	private void showPsw() {
		// Tag "1" means the password is hidden, so a tap reveals it; "0" hides it again.
		// Concatenating with "" turns a null tag into the text "null", which matches neither
		// branch, so the tap then does nothing.
		String tag = "" + showPsw.getTag();
		if (tag.equals("1")) {
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			showPsw.setImageResource(R.drawable.show_psw_show);
			showPsw.setTag("0");
		} else if (tag.equals("0")) {
			edtPsw.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			showPsw.setImageResource(R.drawable.show_psw_unshow);
			showPsw.setTag("1");
		}
	}

	private void showGames() {
		Intent intent = new Intent();
		intent.setClass(context, GameList.class);
		context.startActivity(intent);
	}

}
