/*
 * A screen for finding interest circles: on opening it loads recommended circles into a list, and
 * from there the user can join or apply to a circle, open a circle's detail screen, or start a
 * search by name and selected games. Data moves between screens through static fields:
 * GameList.tempList holds the chosen games, SearchInterestCircleResultList.keyword/gamesid carry
 * the search, and InterestCircleDetailActivity fields carry the tapped circle. Join requests come
 * back through the Handler as messages whose arg1 is the list position. A successful join updates
 * the shared Circle object, the adapter, the user cache and the push subscription.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddCircle;
import com.ralviren.app.client.net.request.API_ApplyJoinToCircle;
import com.ralviren.app.client.net.request.API_GetRecommendInterestCircles;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetRecommendInterest_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.RecommentInterestCircleAdapter;
import com.ralviren.app.client.ui.dialog.ApplyCommuneMsgDialog;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 搜索兴趣圈
 */
public class SearchInterestCircleActivity extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private ImageButton mBackButton;
	private LinearLayout selectGames;
	private EditText mCircleNameEditText;
	private Button mSearchButton;
	private TextView mGameTextView;
	private ListView mCircleListView;

	private RecommentInterestCircleAdapter adapter;

	/**
	 * Message codes for the handler. The adapter is given APPLY_TO_JOIN_CIRCLE and the apply
	 * dialog ON_APPLY_MSG_BACK; in both cases arg1 carries the row position in mCircles.
	 */
	public static final int APPLY_TO_JOIN_CIRCLE = 1;
	public static final int ON_APPLY_MSG_BACK = 2;

	private Intent intent = null;
	private Context context;

	/**
	 * Backing list shared by reference with the adapter, so it is changed in place with
	 * clear/addAll and never reassigned.
	 */
	private ArrayList<Circle> mCircles = new ArrayList<Circle>();
	
	/**
	 * Game ids for the search, rebuilt by checkGames from GameList.tempList; null means no game
	 * filter.
	 */
	public String[] game_ids= null;

	/**
	 * Runs on the UI thread. APPLY_TO_JOIN_CIRCLE picks join or apply by the circle's auth flag.
	 * ON_APPLY_MSG_BACK always applies with empty content.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == APPLY_TO_JOIN_CIRCLE) {
				int position = msg.arg1;
				checkInterestAuth(position);
			}
			if (msg.what == ON_APPLY_MSG_BACK) {
				int position = msg.arg1;
				joinCircle(position, "");
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_interest_circle_layout);
		context = this;
		init();
	}

	private void init() {
		
		// Clears the static selection, so each new search screen starts with no games chosen and
		// checkGames shows the default label.
		GameList.tempList.clear();

		mBackButton = (ImageButton) findViewById(R.id.search_interest_circle_back_button);
		mSearchButton = (Button) findViewById(R.id.search_commune);
		selectGames = (LinearLayout) findViewById(R.id.select_games);
		mCircleNameEditText = (EditText) findViewById(R.id.commune_name);
		mGameTextView = (TextView) findViewById(R.id.game_names);
		mCircleListView = (ListView) findViewById(R.id.commune_list);

		adapter = new RecommentInterestCircleAdapter(context, mCircles,
				handler, APPLY_TO_JOIN_CIRCLE);
		mCircleListView.setAdapter(adapter);

		selectGames.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mCircleListView.setOnItemClickListener(this);
		
		// Loads recommended circles once, when the screen is created. onResume only refreshes the
		// views.
		getRecommendInterest();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_commune:
			startSearchResult();
			break;
		case R.id.search_interest_circle_back_button:
			finish();
			break;
			
		// Opens the game picker, which fills GameList.tempList; onResume reads the picks back
		// through checkGames.
		case R.id.select_games:
			intent = new Intent();
			intent.setClass(context, GameList.class);
			context.startActivity(intent);

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Log.e("AAA", "click");
		// The detail screen reads these statics when it starts, so both must be set before
		// startActivity. hasJoined is true only when join_circle is exactly "1".
		InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles
				.get(position);
		if (mCircles.get(position).join_circle.equals("1")) {
			InterestCircleDetailActivity.hasJoined = true;
		} else {
			InterestCircleDetailActivity.hasJoined = false;
		}

		intent = new Intent();
		intent.setClass(context, InterestCircleDetailActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows whose Circle objects may have changed while another screen was in front;
		// checkGames then picks up games chosen in GameList.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		checkGames();
	}
	
	/**
	 * With one to five games chosen, it copies their ids into game_ids and joins their names with
	 * "/". For example, games A, B and C give the label "A/B/C" and three ids. With none chosen,
	 * it clears the filter and shows the default prompt. With six or more, game_ids and the label
	 * keep their previous values.
	 */
	public void checkGames() {
		if (GameList.tempList != null && GameList.tempList.size() < 6) {
			if (GameList.tempList.size() > 0) {
				game_ids = new String[GameList.tempList.size()];
				for (int i = 0; i < GameList.tempList.size(); i++) {
					game_ids[i] = GameList.tempList.get(i).game_id;
				}
				StringBuffer sb = new StringBuffer();
				// Appends every name but the last with a trailing slash, then appends the last one
				// bare, so the label never ends in "/".
				for (int i = 0; i < GameList.tempList.size() - 1; i++) {
					sb.append(GameList.tempList.get(i).game_name + "/");
				}
				sb.append(GameList.tempList.get(GameList.tempList.size() - 1).game_name);
				mGameTextView.setText(sb.toString());
			} else {
				game_ids = null;
				mGameTextView.setText(R.string.circle_select_games);
			}
		}
	}

	/**
	 * Passes the typed keyword and game_ids to the results screen through its static fields before
	 * starting it.
	 */
	private void startSearchResult() {
		SearchInterestCircleResultList.keyword = mCircleNameEditText.getText()
				.toString();
		SearchInterestCircleResultList.gamesid = game_ids;
		Intent intent = new Intent();
		intent.setClass(context, SearchInterestCircleResultList.class);
		startActivity(intent);
	}

	/**
	 * auth_enabled "1" sends the circle_id through API_AddCircle, and "0" sends it through
	 * API_ApplyJoinToCircle. Any other value does nothing.
	 */
	private void checkInterestAuth(int position) {
		if (mCircles.get(position).auth_enabled
				.equals("1")) {
			addCircle(position);
		}

		if (mCircles.get(position).auth_enabled
				.equals("0")) {
				joinCircle(position,"");
		}
	}

	private void showApplyDialog(int position) {
		ApplyCommuneMsgDialog dialog = new ApplyCommuneMsgDialog(context,
				handler, ON_APPLY_MSG_BACK, position);
		dialog.show();
	}

	/**
	 * Shows a progress dialog while the request runs. On success the row is marked joined, and the
	 * same Circle object is added to UserCache and to InterestCircleActivity.mJoinCircles, so all
	 * three hold one shared instance.
	 */
	private void addCircle(final int position) {
		API_AddCircle addCircle = new API_AddCircle();
		addCircle.circle_id = mCircles.get(position).circle_id;

		new NetworkAsyncTask(context, 110, addCircle,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						mCircles.get(position).btnText = getString(R.string.joined_msg);
						mCircles.get(position).isApplyed = true;
						mCircles.get(position).join_circle = "1";
						adapter.notifyDataSetChanged();
						showShortToast(R.string.join_msg_has_send);
						
						// headerChar is the upper-cased first letter of the pinyin initials of the
						// circle name, which gives other lists a letter to group the circle under.
						mCircles.get(position).headerChar = PinYinUtils
								.getPinYinHeadChar(
										mCircles.get(position).circle_name)
								.substring(0, 1).toUpperCase().toString();
						
						PushService.actionResub(UPL_Application.context);
						
						// The refresh runs asynchronously. The add to USER_DATA.circles below goes
						// into the current cache object, and that object is replaced when the
						// refresh returns.
						FreshUserDetails();
						if (UserCache.USER_DATA.circles == null){
							UserCache.USER_DATA.circles = new ArrayList<Circle>();
						}
						UserCache.USER_DATA.circles.add(mCircles.get(position));
						InterestCircleActivity.mJoinCircles.add(mCircles.get(position));
						// Broadcast action string that other screens listen for to reload their
						// circle lists. It must match their receiver filter exactly.
						sendBroadcast(new Intent("interest.circle.refresh.and.fresh"));
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), true).execute();
	}

	/**
	 * On success the row shows the applying label and isApplyed, but join_circle is left
	 * unchanged, because the request only sends an application to the circle.
	 */
	private void joinCircle(final int position, String content) {
		API_ApplyJoinToCircle join = new API_ApplyJoinToCircle();
		join.circle_id = mCircles.get(position).circle_id;
		join.content = content;

		new NetworkAsyncTask(context, 538, join,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						mCircles.get(position).btnText = getString(R.string.applying);
						mCircles.get(position).isApplyed = true;
						adapter.notifyDataSetChanged();
						PushService.actionResub(UPL_Application.context);
						FreshUserDetails();
						showShortToast(R.string.apply_msg_has_send1);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}).execute();
	}
	
	private void getRecommendInterest() {
		API_GetRecommendInterestCircles recommendCommune = new API_GetRecommendInterestCircles();
		new NetworkAsyncTask(
				context,
				569,
				recommendCommune,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetRecommendInterest_Result getComnueList_Result = (GetRecommendInterest_Result) result;
						// A null or empty response keeps the list already shown, so a failed
						// refresh never blanks the screen.
						if (getComnueList_Result.circles != null
								&& getComnueList_Result.circles.size() > 0) {
							 mCircles.clear();
							 mCircles.addAll(getComnueList_Result.circles);

							// Sets each row's button label. Joined circles show the joined text,
							// otherwise auth "1" gives the join text and "0" gives the apply text.
							// Other auth values keep the label the server returned.
							for (int i = 0; i < mCircles.size(); i++) {
								mCircles.get(i).isApplyed = false;
								if (mCircles.get(i).join_circle.equals("1")){
									 mCircles.get(i).btnText = getString(R.string.joined_msg);
								} else {
									if (mCircles.get(i).auth_enabled.equals("1")){
										 mCircles.get(i).btnText = getString(R.string.join_msg);
									}
									if (mCircles.get(i).auth_enabled.equals("0")){
										 mCircles.get(i).btnText = getString(R.string.apply);
									}
								}
							}

							adapter.notifyDataSetChanged();

						}
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing)).execute();
	}

	/** 更新数据 **/
	private void FreshUserDetails() {
		API_GetUserInfoByUid userinfo = new API_GetUserInfoByUid();
		userinfo.uid = UserCache.getUid();
		userinfo.fetch_all = "1";

		new NetworkAsyncTask(context, 103,
				userinfo, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// The fetched user data replaces the cached object as a whole, but the
						// current authCode is copied over first so the new object keeps it.
						Login_Result temp = (Login_Result) result;
						temp.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = temp;
					}

				}, getString(R.string.loading_doing), true).execute();
	}

}
