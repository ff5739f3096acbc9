/*
 * Runs the screen for creating an interest circle with a name limited to mTextNumMax GB18030
 * bytes, a public/private switch, a description and an optional set of games. The description and
 * the game choice are made on other screens and shared through static fields: mDescContent and
 * CreateInterestGameList.tempList, which onResume reads back each time the screen returns.
 * createCircleRequest sends the create request. On success it records a local Circle in UserCache
 * and InterestCircleActivity.mMyCircles, broadcasts a refresh, starts a user-info refresh, opens
 * the invite screen and finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CreateCircle;
import com.ralviren.app.client.net.request.API_EditACircle;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateCircle_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;

public class CreateInterestCircleActivity extends ZDMBaseActivity implements View.OnClickListener{
	private Context context;
    private ImageButton mBackButton;
    private Button mCreateButton;
    private Button mSetPrivateButton;
    private EditText mCircleNameEditText;
    private TextView mCircleDescTextView;
    private LinearLayout mEditCircleDescLayout;
    private RelativeLayout startGameList;//跳转游戏列表的layout
    private LinearLayout gameContainer;//显示选中游戏的容器
    private Intent intent = null;
    /**
     * Public static so it outlives this screen; init and onDestroy reset it so each new screen
     * starts with an empty description.
     */
    public static String mDescContent = "";//圈子描述
    /**
     * Stays null when no games are selected, and is sent that way.
     */
    private String[] game_ids = null;
    private String mCircleType = "";//1为公开2为私密
    /**
     * Counted in GB18030 bytes: 20 ASCII characters or 10 common Chinese characters.
     */
    private int mTextNumMax = 20;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.create_interest_circle_layout);
		 context = this;
		 init();
	}
	
	private void init() {
		mDescContent = "";
		CreateInterestGameList.tempList.clear();
        mBackButton = (ImageButton) findViewById(R.id.create_interest_circle_back_button);
        mCreateButton = (Button) findViewById(R.id.create_circle_button);
        mSetPrivateButton = (Button) findViewById(R.id.create_circle_private_set_button);
        mEditCircleDescLayout = (LinearLayout) findViewById(R.id.create_circle_edit_desc_layout);
        gameContainer = (LinearLayout) findViewById(R.id.create_circle_game_container);
        startGameList = (RelativeLayout) findViewById(R.id.create_circle_go_game_list);
        mCircleNameEditText = (EditText) findViewById(R.id.create_interest_circle_edit_name);
        mCircleDescTextView = (TextView) findViewById(R.id.create_interest_circle_desc_content);
        

        mSetPrivateButton.setText(R.string.public_tip);
        mSetPrivateButton.setBackgroundResource(R.drawable.switch_off);
        // Starts as public so the stored type matches the switch_off look set above.
        mCircleType = "1";

     // 按GB18030编码设置输入字节数限制
     	InputFilter inputFilter = new InputFilter() {
     		@Override
     		public CharSequence filter(CharSequence source, int start, int end,
     				Spanned dest, int dstart, int dend) {
     			try {
     				// Counts the whole current text plus the whole inserted text. With 18 bytes
     				// present, one Chinese character (2 bytes) reaches 20 and is accepted; a
     				// further "a" makes 21, shows the toast and is dropped.
     				int destLen = dest.toString().getBytes("GB18030").length;
     				int sourceLen = source.toString().getBytes("GB18030").length;
     				Log.i("AAA", "filter="
     						+ String.valueOf(destLen + sourceLen));
     				if (destLen + sourceLen > mTextNumMax) {
     					Toast.makeText(context, getString(R.string.max_length_circle_name),
     							Toast.LENGTH_SHORT).show();
     					
     					source = "";
     				} else {
     					// A deletion has an empty source and a non-empty replaced range and is let
     					// through.
     					if (source.length() < 1 && (dend - dstart) >= 1) {
     						// 要删除字符时，进行处理
     						return "";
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

    	mCircleNameEditText.setFilters(new InputFilter[] {inputFilter });
     	startGameList.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mCreateButton.setOnClickListener(this);
        mSetPrivateButton.setOnClickListener(this);
        mEditCircleDescLayout.setOnClickListener(this);
	}
	
	/**
	 * Appends one game label with 5dp side margins, converted to pixels for the current screen
	 * density.
	 */
	private void addGames(String game_name) {
		TextView game_view = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int mar = R_CommonUtils.dip2px(context, 5);
		params.setMargins(mar, 0, mar, 0);
		game_view.setLayoutParams(params);
		game_view.setBackgroundResource(R.drawable.chat_date_bg);
		game_view.setText(game_name);
		gameContainer.addView(game_view);
	}
	
	public void checkGames() {
		// Skipped when CreateInterestGameList.IS_BACK is true, leaving the shown games and
		// game_ids as they were. Otherwise it rebuilds both from tempList, or shows a single
		// "nothing" label and nulls game_ids when the list is empty.
		if (CreateInterestGameList.IS_BACK == false) {
			if (CreateInterestGameList.tempList != null && CreateInterestGameList.tempList.size() > 0) {
				gameContainer.removeAllViews();
				game_ids = new String[CreateInterestGameList.tempList.size()];
				for (int i = 0; i < CreateInterestGameList.tempList.size(); i++) {
					game_ids[i] = CreateInterestGameList.tempList.get(i).game_id;
					addGames(CreateInterestGameList.tempList.get(i).game_name);
				}
			} else {
				gameContainer.removeAllViews();
				game_ids = null;
				addGames(getString(R.string.nothing));
			}
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-rendered on every resume through ExpressionUtil, so a description edited on
		// CircleDescActivity shows on return.
		mCircleDescTextView.setText(ExpressionUtil.getSpanableStr(context, mDescContent));
    	mCircleDescTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_black));
    	checkGames();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared description so a later screen does not inherit it.
		mDescContent = "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.create_interest_circle_back_button:
        	finish();
			break;
        case R.id.create_circle_edit_desc_layout:
        	intent = new Intent();
			intent.setClass(context, CircleDescActivity.class);
			startActivity(intent);
			break;
        case R.id.create_circle_go_game_list:
        	startGameList();
			break;
        case R.id.create_circle_private_set_button:
        	// The button's label holds the switch state: public switches to private ("2") and back
        	// to public ("1"). A label matching neither string changes nothing.
        	if (mSetPrivateButton.getText().toString().equals(R_CommonUtils.getString(context, R.string.public_tip))) {
        		mSetPrivateButton.setText(R.string.private_tip);
                mSetPrivateButton.setBackgroundResource(R.drawable.switch_on);
                mCircleType = "2";
			} else if (mSetPrivateButton.getText().toString().equals(R_CommonUtils.getString(context, R.string.private_tip))) {
				mSetPrivateButton.setText(R.string.public_tip);
	            mSetPrivateButton.setBackgroundResource(R.drawable.switch_off);
	            mCircleType = "1";
			}
			break;
        case R.id.create_circle_button:
        	createCircleRequest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 跳转到游戏列表页
	 */
	private void startGameList() {
		intent = new Intent();
		intent.setClass(context, CreateInterestGameList.class);
		startActivity(intent);
	}
	
	private void createCircleRequest() {
		// Only the name is checked; the description may be empty and the game ids may be null.
		if (R_CommonUtils.isEmpty(mCircleNameEditText.getText().toString())) {
			showShortToast(R.string.circle_name_nonull);
			return;
		} 
		
		// 构造创建圈子请求
				
		final API_CreateCircle api_CreateCircle = new API_CreateCircle();
		// The same cate_id is copied into the local Circle on success and used by
		// setAuthEnableAndOpen.
		api_CreateCircle.cate_id = "3";
		api_CreateCircle.circle_name = mCircleNameEditText.getText().toString();
		api_CreateCircle.cover_large = "";
		api_CreateCircle.cover_small = "";
		api_CreateCircle.type = mCircleType;
		api_CreateCircle.note = mDescContent;
		api_CreateCircle.game_id = game_ids;
		// 制作、显示、执行请求
		new NetworkAsyncTask(context, 523, api_CreateCircle, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				final CreateCircle_Result createCircle_Result = (CreateCircle_Result) result;
					//创建兴趣圈
					if(!R_CommonUtils.isEmpty(createCircle_Result.circle_id)){
						showShortToast(R.string.create_circle_success);
						// The local Circle is filled from the request's own values plus the new
						// id, so the lists can show it before any server refresh returns.
						Circle circle = new Circle();
						circle.cate_id = "3";
						circle.circle_id = createCircle_Result.circle_id;
						circle.circle_name = api_CreateCircle.circle_name;
						circle.type = api_CreateCircle.type;
						circle.game_id = api_CreateCircle.game_id;
						circle.note = api_CreateCircle.note;
						circle.headerChar = "0";
						circle.createor_uid = UserCache.getUid();
						UserCache.USER_DATA.circles.add(circle);
						Log.d("DDD", "circle.createor_uid=" + circle.createor_uid);
						// The refresh later replaces USER_DATA entirely, so the circle added just
						// above is then superseded by the server's copy.
						FreshUserDetails();
						
						InterestCircleActivity.mMyCircles.add(circle);
						sendBroadcast(new Intent("interest.circle.refresh.and.fresh"));
						Intent intent = new Intent();
						// The invite screen receives the circle through this static field, so it
						// must be set before startActivity.
						InterestInviteMemberActivity.CIRCLE = circle;
						intent.setClass(context, InterestInviteMemberActivity.class);
						startActivity(intent);//跳转至邀请成员页面
						finish();
					}
				showShortToast(createCircle_Result.statusDesc);
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Sends an edit for an existing circle that keeps its name and type and sets both auth_enabled
	 * and auth_opened to "1".
	 */
	private void setAuthEnableAndOpen(Circle circle) {
		// 构造编辑圈子请求
		
		final API_EditACircle api_EditACircle = new API_EditACircle();
		api_EditACircle.cate_id = "3";
		api_EditACircle.circle_name = circle.circle_name;
		api_EditACircle.type = circle.type;
		api_EditACircle.circle_id = circle.circle_id;
		api_EditACircle.auth_enabled = "1";
		api_EditACircle.auth_opened = "1";
		// All three callbacks are empty, so neither success nor failure is reported to the user.
		new NetworkAsyncTask(context, 530, api_EditACircle, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
			}

			@Override
			public void onException(API_Result obj) {
			}
		}, getString(R.string.loading_doing), false).execute();
	}

	/**
	 * Unlike the commune screen, this refresh only swaps the cached user data and does not finish
	 * or set any flags.
	 */
	private void FreshUserDetails() {
		// 构造获取用户信息请求
		API_GetUserInfoByUid api_GetUserInfoByUid = new API_GetUserInfoByUid();
		api_GetUserInfoByUid.uid = UserCache.getUid();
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
						// The user-info response replaces the whole cached object, so the current
						// auth code is carried over before the swap.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result obj) {

						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
}
