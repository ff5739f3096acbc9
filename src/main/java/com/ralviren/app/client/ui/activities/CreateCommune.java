/*
 * Runs the screen for creating a commune: the user types a name limited to 12 GB18030 bytes, picks
 * games on GameList, and submits. The picked games travel through the static GameList.tempList,
 * which init clears, onResume shows and createCommune turns into the request. On open,
 * getCircleLimit fetches circle limits for a label. Submitting chains two requests: the create
 * request, then on success a user-info refresh that replaces UserCache.USER_DATA, resubscribes
 * push, sets flags for other tabs and finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AllCircleLimit;
import com.ralviren.app.client.net.request.API_CreateCommune;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateCommune_Result;
import com.ralviren.app.client.net.respons.GetAllCirclesLimit_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;

public class CreateCommune extends ZDMBaseActivity implements View.OnClickListener {
	private ImageButton back;
	private EditText communeName;
	private LinearLayout selectGames;
	private Button createCommune;
	private TextView circleLimit;
	private Context context;

	/**
	 * Shows the selected games one per line, or a prompt when none are selected.
	 */
	private TextView gameNames; // 选中的游戏列表
	/**
	 * Built only after the create request succeeds, from the response and cached user data.
	 */
	private Commune commune = null;
	/**
	 * Holds whichever element the loop in getCircleLimit visited last.
	 */
	private Circle circle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_commune);

		context = this;
		init();

		getCircleLimit();
	}

	private void init() {
		// Cleared so a newly opened screen starts with no games selected.
		GameList.tempList.clear();
		back = (ImageButton) findViewById(R.id.back);
		communeName = (EditText) findViewById(R.id.commune_name);
		selectGames = (LinearLayout) findViewById(R.id.select_games);
		createCommune = (Button) findViewById(R.id.create_commune);
		circleLimit = (TextView) findViewById(R.id.commune_num_limit);
		gameNames = (TextView) findViewById(R.id.game_names);

		back.setOnClickListener(this);
		selectGames.setOnClickListener(this);
		createCommune.setOnClickListener(this);

		// 按GB18030编码限制公会名最多12个字节
		InputFilter inputFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				try {
					// Measures the whole current text plus the whole inserted text. With 10 ASCII
					// bytes present, typing one Chinese character (2 bytes) gives 12 and is
					// accepted; typing "a" after that gives 13, shows the toast and drops the
					// insertion by returning "".
					int destLen = dest.toString()
							.getBytes("GB18030").length;
					int sourceLen = source.toString()
							.getBytes("GB18030").length;
					Log.i("AAA", "filter="
							+ String.valueOf(destLen + sourceLen));
					if (destLen + sourceLen > 12) {
						Toast.makeText(context, "公会名最多可输入12个字符!",
								Toast.LENGTH_SHORT).show();
						source = "";
					} else {
						// A deletion has an empty source and a non-empty replaced range; returning
						// the source unchanged lets the removal go through.
						if (source.length() < 1 && (dend - dstart) >= 1) {
							// 要删除字符时，进行处理
							return source;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the encoding is unavailable, every insertion is rejected.
					source = "";
				}
				return source;
			}
		};

		// setFilters replaces any filters set in the layout, so this byte check is the only one
		// applied to the name.
		communeName.setFilters(new InputFilter[] { inputFilter });

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 组装游戏列表
		if (GameList.tempList != null && GameList.tempList.size() > 0) {
			String str = "";
			for (int i = 0; i < GameList.tempList.size(); i++) {
				str += GameList.tempList.get(i).game_name + "\n";
			}

			gameNames.setText(str);
		} else {
			gameNames.setText(getString(R.string.commune_select_games));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_games:
			gotoGameList();
			break;
		case R.id.create_commune:
			createCommune();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到公会游戏列表页
	 */
	private void gotoGameList() {
		Intent intent = new Intent();
		intent.setClass(context, GameList.class);
		context.startActivity(intent);
	}

	/**
	 * 获取公会数量上限
	 */
	private void getCircleLimit() {
		API_AllCircleLimit api_allCircleLimit = new API_AllCircleLimit();
		// 制作、显示、执行请求
		new NetworkAsyncTask(context, 704,
				api_allCircleLimit, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetAllCirclesLimit_Result commune_Result = (GetAllCirclesLimit_Result) result;

						// Each element passes through the circle field; only entries with cate_id
						// "1" update the label, so the last such entry wins and the layout text
						// stays if none match.
						for (int i = 0; i < commune_Result.circles.size(); i++) {
							circle = commune_Result.circles.get(i);
							if (circle.cate_id.equals("1")) { // 当cate_id为1时是公会数量上限
								circleLimit.setText(getResources().getString(
										R.string.set_commune_circle_uplimit)
										+ circle.limit + "人");
							}
						}
					}

					@Override
					public void onException(API_Result obj) {

						showShortToast(obj.statusDesc);
					}
				}).execute();
	}

	/**
	 * 创建公会
	 */
	private void createCommune() {
		final String name = communeName.getText().toString();
		String game_ids[] = null;

		// Validation stops at the first failure: an empty name is reported before an empty game
		// selection.
		if (R_CommonUtils.isEmpty(name)) {
			showShortToast(R.string.input_commune_name);
			return;
		}

		if (GameList.tempList.size() == 0) {
			showShortToast(R.string.game_has_not_been_select2);
			return;
		}

		// 构造创建公会请求
		final API_CreateCommune api_CreateCommune = new API_CreateCommune();
		api_CreateCommune.commune_name = name;// 公会名
		// Game ids are sent in the same order as tempList.
		game_ids = new String[GameList.tempList.size()];
		for (int i = 0; i < GameList.tempList.size(); i++) {
			game_ids[i] = GameList.tempList.get(i).game_id;
		}
		api_CreateCommune.game_id = game_ids;// 游戏id

		// 制作、显示、执行请求
		new NetworkAsyncTask(context, 547,
				api_CreateCommune, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						CreateCommune_Result commune_Result = (CreateCommune_Result) result;

						commune = new Commune();
						commune.comid = commune_Result.comid;
						commune.commune = name;
						commune.chairmanNickname = UserCache.USER_DATA.nickname;
						commune.chairmanUid = UserCache.getUid();
						// The screen stays open until the refresh succeeds; a failure there only
						// shows a toast.
						FreshUserDetails();
					}

					@Override
					public void onException(API_Result obj) {

						showShortToast(obj.statusDesc);
					}
				}).execute();
	}

	/**
	 * 刷新用户信息
	 */
	private void FreshUserDetails() {
		// 构造获取用户信息请求
		API_GetUserInfoByUid api_GetUserInfoByUid = new API_GetUserInfoByUid();
		api_GetUserInfoByUid.uid = UserCache.USER_DATA.uid;
		api_GetUserInfoByUid.fetch_all = "1";

		// 制作、显示、执行请求
		new NetworkAsyncTask(context, 103,
				api_GetUserInfoByUid, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// The user-info response replaces the whole cached object, so the cached
						// auth code is copied in before the swap to keep it.
						freshData.authCode = UserCache.getAuthCode();
						UserCache.USER_DATA = freshData;

						// 重新订阅
						PushService.actionResub(UPL_Application.context);

						// 标记有新公会创建
						TabCircle.START_COMMUNE_CIRCLE = true;
						// Static flags read by the other tabs; finish comes last, after the cache
						// and push subscription are up to date.
						TabShare.need_run_tabshare_resume = true;
						finish();
					}

					@Override
					public void onException(API_Result obj) {

						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
}
