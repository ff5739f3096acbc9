/*
 * Shows friend recommendations in one of four panels (same game, same commune, same place, and an
 * all-in-one fallback) swapped inside a single container. init reads the cached user profile once
 * to hide the buttons whose category is empty and to pick the starting panel. selectTab swaps the
 * panel in and has resetTabsBG restyle the buttons. On each resume, checkGames pushes the user's
 * game ids and joined game names into the game panel, then every panel built so far is refreshed.
 * Panels are inflated only when first selected and then kept in fields, so switching back reuses
 * the same view.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.ui.views.SameAllView;
import com.ralviren.app.client.ui.views.SameCommuneView;
import com.ralviren.app.client.ui.views.SameGameView;
import com.ralviren.app.client.ui.views.SamePlaceView;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 
 * <p>
 * 朋友列表 频道 小区 同玩朋友 <br>
 * <ul>
 * 类名：FriendRecommentActivity
 * </ul>
 */
public class FriendRecommentActivity extends ZDMBaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout mContentContainer;
	
	//控件
	private Button mSameGame, mSameCommune, mSamePlace, close;
	private ImageButton back;
	/**
	 * Static, so the value is shared by all instances and outlives this one; selectTab sets it to
	 * 0–3, and it is -1 before any tab has been chosen.
	 */
	private static int CURRENT_TAB = -1;//当前选项卡
	//切换的视图
	private SameGameView mGameView;
	private SameCommuneView mCommuneView;
	private SamePlaceView mPlaceView;
	private SameAllView mAllView;
	/**
	 * Static switch read by checkGames; while false, game_ids and game_name are not rebuilt on
	 * resume.
	 */
	public static boolean canCheckGame = true;
	/**
	 * Filled by checkGames from the cached games list; stays null, and game_name stays empty,
	 * until the user has at least one game.
	 */
	public String[] game_ids = null;
	public String game_name = "";
	private LinearLayout mTopBarLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.friend_recomment_layout);
		context = this;
		
		init();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate, so the starting panel already exists; checkGames runs
		// first so the game panel has current ids before refreshData, and only panels already
		// inflated are refreshed.
		checkGames();
		if(mGameView != null) {
			mGameView.refreshData();
		}
		if(mCommuneView != null) {
			mCommuneView.refreshData();
		}
		if(mPlaceView != null) {
			mPlaceView.refreshData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared GameList.tempList when this screen is destroyed, if that list exists.
		if(GameList.tempList != null) {
			GameList.tempList.clear();
		}
	}

	private void init() {
		
		//控件初始化
		back = (ImageButton) findViewById(R.id.friend_recomment_back_button);
		close = (Button)findViewById(R.id.close_button);
		mSameCommune = (Button)findViewById(R.id.same_commune_button);
		mSameGame = (Button)findViewById(R.id.same_game_button);
		mSamePlace = (Button)findViewById(R.id.same_place_button);
		mContentContainer = (LinearLayout)findViewById(R.id.container);
		mTopBarLayout = (LinearLayout)findViewById(R.id.friend_recomment_top_bar_layout);
		
		// A category with no data has its button hidden and its listener removed, so that tab
		// cannot be chosen by the user.
		if(UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() == 0) {
			mSameCommune.setOnClickListener(null);
			mSameCommune.setVisibility(View.GONE);
		} else {
			mSameCommune.setVisibility(View.VISIBLE);
			mSameCommune.setOnClickListener(this);
		}
		
		if(R_CommonUtils.isEmpty(UserCache.USER_DATA.resideprovince)) {
			mSamePlace.setOnClickListener(null);
			mSamePlace.setVisibility(View.GONE);
		} else {
			mSamePlace.setVisibility(View.VISIBLE);
			mSamePlace.setOnClickListener(this);
		}
		
		if(UserCache.USER_DATA.games == null) {
			mSameGame.setOnClickListener(null);
			mSameGame.setVisibility(View.GONE);
		} else if(UserCache.USER_DATA.games.size() == 0) {
			mSameGame.setOnClickListener(null);
			mSameGame.setVisibility(View.GONE);
		} else {
			mSameGame.setOnClickListener(this);
			mSameGame.setVisibility(View.VISIBLE);
		}
		
		// Starting tab: any games gives 0; otherwise communes give 1; otherwise a non-empty
		// province gives 2. For example, no games, null communes and a province set gives tab 2.
		// If all three are empty, nothing is chosen here and the block below picks 3.
		if(UserCache.USER_DATA.games == null) {
			if(UserCache.USER_DATA.communeinfos != null && UserCache.USER_DATA.communeinfos.size() != 0) {
				selectTab(1);
			} else {
				if(!R_CommonUtils.isEmpty(UserCache.USER_DATA.resideprovince)) {
					selectTab(2);
				}
			}
		} else if(UserCache.USER_DATA.games.size() == 0) {
			if(UserCache.USER_DATA.communeinfos != null && UserCache.USER_DATA.communeinfos.size() != 0) {
				selectTab(1);
			} else {
				if(!R_CommonUtils.isEmpty(UserCache.USER_DATA.resideprovince)) {
					selectTab(2);
				}
		}
		} else {
			selectTab(0);
		}
		
		// With every category empty no button is visible, so the all-in-one panel (tab 3) is shown
		// instead.
		if((UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() == 0)
				&& R_CommonUtils.isEmpty(UserCache.USER_DATA.resideprovince)
				&& (UserCache.USER_DATA.games == null || UserCache.USER_DATA.games.size() == 0)) {
			selectTab(3);
		}
	
				
		//监听
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		
	}
	
	/**
	 * 选项卡图标切换
	 * @param whichTab 需要设置背景的选项卡的值
	 */
	private void resetTabsBG(int whichTab) {
		//置灰所有标签
		mSameCommune.setBackgroundResource(R.drawable.grey_middle_item_normal);
		// All three buttons are greyed first and then one is highlighted; any other value, such as
		// 3, leaves all of them grey.
		mSameGame.setBackgroundResource(R.drawable.grey_left_item_normal);
		mSamePlace.setBackgroundResource(R.drawable.grey_right_item_normal);
		mSameCommune.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		mSameGame.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		mSamePlace.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		
		switch (whichTab) {
		case 0:
			mSameGame.setBackgroundResource(R.drawable.grey_left_item_pressed);
			mSameGame.setTextColor(R_CommonUtils.getColor(context,R.color.white));
			break;
		case 1:
			mSameCommune.setBackgroundResource(R.drawable.grey_middle_item_pressed);
			mSameCommune.setTextColor(R_CommonUtils.getColor(context,R.color.white));
			break;
		case 2:
			mSamePlace.setBackgroundResource(R.drawable.grey_right_item_pressed);
			mSamePlace.setTextColor(R_CommonUtils.getColor(context,R.color.white));
			break;
		default:
			break;
		}
	}
	
	private void selectTab(int which) {
		
		// Clears the container first so it holds only one panel; a cached panel that still had a
		// parent could not be added again.
		mContentContainer.removeAllViews();
		
		switch (which) {
		case 0:
			resetTabsBG(0);
			CURRENT_TAB = 0;
			
			if(mGameView == null) {
				// Inflated with no parent and stored in the field, so later selections reuse this
				// instance and its state.
				mGameView = (SameGameView) LayoutInflater.from(context).inflate(R.layout.same_game_view_layout, null);
			}
			mContentContainer.addView(mGameView);
			
			break;
		case 1:
			resetTabsBG(1);
			CURRENT_TAB = 1;
			
			if(mCommuneView == null) {
				mCommuneView = (SameCommuneView)LayoutInflater.from(context).inflate(R.layout.same_commune_view_layout, null);
			}
			
			mContentContainer.addView(mCommuneView);
			break;
		case 2:
			resetTabsBG(2);
			CURRENT_TAB = 2;
			
			if(mPlaceView == null) {
				mPlaceView = (SamePlaceView)LayoutInflater.from(context).inflate(R.layout.same_place_view_layout, null);
			}
			
			mContentContainer.addView(mPlaceView);
			break;
		case 3:
			CURRENT_TAB = 3;
			if(mAllView == null) {
				mAllView = (SameAllView)LayoutInflater.from(context).inflate(R.layout.same_all_view_layout, null);
			}
			mContentContainer.addView(mAllView);
			// Hides the top bar for the fallback panel; nothing in this class shows it again.
			mTopBarLayout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 获取当前用户的游戏信息
	 */
	public void checkGames() {
		
			if(FriendRecommentActivity.canCheckGame) {
				if(UserCache.USER_DATA.games != null && UserCache.USER_DATA.games.size() > 0) {
					// Copies each game's id in list order. Names are joined with "/" and no
					// trailing slash: games A, B, C give "A/B/C", while a single game gives just
					// its name because the first loop runs zero times.
					game_ids = new String[UserCache.USER_DATA.games.size()];
					for (int i = 0; i < UserCache.USER_DATA.games.size(); i++) {
						game_ids[i] = UserCache.USER_DATA.games.get(i).game_id;
					}
					
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < UserCache.USER_DATA.games.size() - 1; i++) {
						sb.append(UserCache.USER_DATA.games.get(i).game_name + "/");
					}
					sb.append(UserCache.USER_DATA.games.get(UserCache.USER_DATA.games.size() - 1).game_name);
					game_name = sb.toString();
					// mGameView is still null if the game tab was never selected; in that case the
					// data stays only in the fields.
					if(mGameView != null) {
						mGameView.setData(game_ids, game_name);
					}
				}
			}
		}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		//关闭按钮:发送广播
		case R.id.close_button:
			// Close broadcasts to two other screens so they can finish too, then finishes this
			// one; the back button finishes only this screen.
			this.sendBroadcast(new Intent(FindFriendActivity.FINISH_ACTION));
			this.sendBroadcast(new Intent("FriendCircleActivity.close"));
			FriendRecommentActivity.this.finish();
			break;
			
		//返回按钮
		case R.id.friend_recomment_back_button:
			FriendRecommentActivity.this.finish();
			break;
		case R.id.same_game_button:
			selectTab(0);
			break;
		case R.id.same_commune_button:
			selectTab(1);
			break;
		case R.id.same_place_button:
			selectTab(2);
			break;

		default:
			break;
		}
		
	}
	
}
