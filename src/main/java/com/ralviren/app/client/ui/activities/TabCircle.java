/*
 * Shows the user's circles as four fixed groups in an expandable list and sends each group tap to
 * the matching screen. init builds the group titles and the four child lists once and hands those
 * same list objects to the adapter. onResume then refills them from the cached user data, so
 * notifyDataSetChanged is enough to refresh the view. A broadcast receiver drops removed circles
 * from both the local lists and the cache. Target screens get their data through static fields set
 * just before startActivity.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.ui.adapters.TabCircleAdapter;
import com.ralviren.app.client.ui.dialog.CircleMoreDialog;

import java.util.ArrayList;

/**
 * 圈子频道
 *
 */
public class TabCircle extends ZDMBaseActivity{

	/**
	 * Set to this activity in onCreate before init runs, and used for every intent and dialog
	 * here.
	 */
	private Context context;
	
	private ExpandableListView listView;
	
	private ImageView more_button;
	
	private TabCircleAdapter adapter;
	
	/**
	 * Titles by position; groupArray index i pairs with childArray index i.
	 */
	private ArrayList<String> groupArray = null;
	
	/**
	 * Holds friendCircle, communeCircle, gameCircle and favorCircle at indexes 0 to 3, matching
	 * the group titles.
	 */
	private ArrayList<ArrayList<Circle>> childArray = null;
	
	private ArrayList<Circle> friendCircle = null;
	
	private ArrayList<Circle> gameCircle = null;
	
	private ArrayList<Circle> communeCircle = null;
	
	private ArrayList<Circle> favorCircle = null;
	
	
	/**
	 * 当前用户的公会信息
	 */
	private Circle MY_COMMUNE = null;
	
	/**
	 * 用户的公会圈子ID
	 */
	public static String COMMUNE_CIRCLE_ID = "";
	
	
	//是否显示用户的公会圈子
	public static boolean START_COMMUNE_CIRCLE = false;
	
	//显示全部游戏圈
	public static final int SHOW_ALL_GAME_CIRCLES = 0;
	
	//显示全部的兴趣圈
	public static final int SHOW_ALL_INTERST_CIRCLES = 1;
	
	
	/**
	 * The game and interest actions carry a "circle_id" extra naming the circle to remove.
	 */
	public static final String ACTION_REMOVE_GAME_CIRCLE = "com.hyhd.game.circle.remove.and.fresh";
	
	public static final String ACTION_REMOVE_COMMUNE_CIRCLE = "com.hyhd.commune.circle.remove.and.fresh";
	
	public static final String ACTION_REMOVE_INTEREST_CIRCLE = "com.hyhd.interest.circle.remove.and.fresh";
	
	
	/**
	 * Passed to the adapter in init. what 0 opens the game list, or the not-found screen when
	 * there are no game circles; what 1 opens the interest screen.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			case SHOW_ALL_GAME_CIRCLES:
				
				// Same branch as a tap on group 2: with zero game circles GameNotFind opens, with
				// one or more GameCircleList opens.
				if(gameCircle.size() == 0){
					
					noGameFind();
					
				}else if(gameCircle.size() > 0){
					
					startGameCirclePage();
					
				}
				
				break;
				
			case SHOW_ALL_INTERST_CIRCLES:

				startInterestCircle();
				
				break;
				
			default:
				break;
				
			}
			
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The same receiver is registered once for each filter, so the two together cover all
		// three remove actions.
		IntentFilter iFilter1 = new IntentFilter();
		iFilter1.addAction(ACTION_REMOVE_GAME_CIRCLE);
		iFilter1.addAction(ACTION_REMOVE_COMMUNE_CIRCLE);
		
		IntentFilter iFilter2 = new IntentFilter();
		iFilter2.addAction(ACTION_REMOVE_INTEREST_CIRCLE);
		
		this.registerReceiver(receiver, iFilter1);
		this.registerReceiver(receiver, iFilter2);
		
		
		// The lists are cleared rather than replaced because the adapter holds these exact
		// instances; new lists would leave it showing stale data.
		friendCircle.clear();
		gameCircle.clear();
		communeCircle.clear();
		favorCircle.clear();
		
		// With no user data or no circles, all four lists stay empty.
		if(UserCache.USER_DATA != null && UserCache.USER_DATA.circles != null && UserCache.USER_DATA.circles.size() > 0){
			
			for(int i = 0 ; i < UserCache.USER_DATA.circles.size() ; i ++){
				
				// cate_id "2" goes to the game list and "3" to favorCircle. For "1", the circle id
				// is stored, and with several such circles the last one wins. Other values are
				// skipped.
				if(UserCache.USER_DATA.circles.get(i).cate_id.equals("2")){
					
					Log.i("AAA", "c_game_id = " + UserCache.USER_DATA.circles.get(i).c_game_id);
					
					gameCircle.add(UserCache.USER_DATA.circles.get(i));
				}
				
				if(UserCache.USER_DATA.circles.get(i).cate_id.equals("1")){
					
					MY_COMMUNE = UserCache.USER_DATA.circles.get(i);
					
					COMMUNE_CIRCLE_ID = UserCache.USER_DATA.circles.get(i).circle_id;
				}
				
				if(UserCache.USER_DATA.circles.get(i).cate_id.equals("3")){
					
					favorCircle.add(UserCache.USER_DATA.circles.get(i));
				}
			}
		}
		
		// One-shot flag set outside this class; it is reset after use so later resumes do not
		// reopen the commune screen.
		if(START_COMMUNE_CIRCLE){
			
			startCommuneCircle();
			
			START_COMMUNE_CIRCLE = false;
		}
		
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops delivery of the remove broadcasts once the activity is gone.
		this.unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Each action is tested separately, and an intent carries only one action, so only one
			// branch runs.
			if(intent.getAction().equals(ACTION_REMOVE_GAME_CIRCLE)){
				
				String circle_id = intent.getStringExtra("circle_id");
				
				for(int i = 0 ; i < gameCircle.size() ; i ++){
					
					if(gameCircle.get(i).circle_id.equals(circle_id)){
						
						gameCircle.remove(i);
					}
				}
				
				// The circle is also removed from the cache, because onResume rebuilds the lists
				// from there and would otherwise restore it.
				for(int i = 0 ; i < UserCache.USER_DATA.circles.size() ; i ++){
					
					if(UserCache.USER_DATA.circles.get(i).circle_id.equals(circle_id)){
						
						UserCache.USER_DATA.circles.remove(i);
					}
				}
				
				adapter.notifyDataSetChanged();
			}
			
			if(intent.getAction().equals(ACTION_REMOVE_COMMUNE_CIRCLE)){
				
				// Setting communeinfos to null makes startCommuneCircle take the find-or-create
				// path on the next tap.
				communeCircle.clear();
				
				UserCache.USER_DATA.communeinfos = null;
				
				adapter.notifyDataSetChanged();
			}
			
			if(intent.getAction().equals(ACTION_REMOVE_INTEREST_CIRCLE)){
				
				String circle_id = intent.getStringExtra("circle_id");
				
				for(int i = 0 ; i < favorCircle.size() ; i ++){
					
					if(favorCircle.get(i).circle_id.equals(circle_id)){
						
						favorCircle.remove(i);
					}
				}
				
				for(int i = 0 ; i < UserCache.USER_DATA.circles.size() ; i ++){
					
					if(UserCache.USER_DATA.circles.get(i).circle_id.equals(circle_id)){
						
						UserCache.USER_DATA.circles.remove(i);
					}
				}
				
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tab_circle);
		
		context = this;
		
		init();
	}
	
	private void init(){
		
		more_button = (ImageView) findViewById(R.id.more_button);
		
		listView = (ExpandableListView) findViewById(R.id.listview);
		
		groupArray = new ArrayList<String>();
		
		groupArray.add("好友圈");
		
		groupArray.add("公会圈");
		
		groupArray.add("学科圈");
		
		groupArray.add("兴趣圈");
		
		childArray = new ArrayList<ArrayList<Circle>>();
		
		friendCircle = new ArrayList<Circle>();
		
		gameCircle = new ArrayList<Circle>();
		
		communeCircle = new ArrayList<Circle>();
		
		favorCircle = new ArrayList<Circle>();
		
		childArray.add(friendCircle);
		
		childArray.add(communeCircle);
		
		childArray.add(gameCircle);
		
		childArray.add(favorCircle);
		
		// The adapter gets the handler so it can post the show-all messages handled above.
		adapter = new TabCircleAdapter(context, groupArray, childArray, handler);
		
		listView.setAdapter(adapter);
		
		// Maps group positions 0 to 3 to the friend, commune, game and interest screens.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				Log.i("AAA", "onGroupClick and groupPosition = " + groupPosition);
				
				if(groupPosition == 0){
					
					startFriendCircle();
				}
				
				if(groupPosition == 1){
					
					startCommuneCircle();
				}
				
				if(groupPosition == 2){
					
					if(gameCircle.size() == 0){
						
						noGameFind();
						
					}else if(gameCircle.size() > 0){
						
						startGameCirclePage();
						
					}
					
				}
				
				if(groupPosition == 3){
					
					startInterestCircle();
				}
				
				// Returning false leaves the default expand and collapse of the group in place.
				return false;
			}
		});
		
		
		more_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CircleMoreDialog dialog = new CircleMoreDialog(context);
				
				// Places the dialog at the top of the window instead of the center.
				dialog.getWindow().setGravity(Gravity.TOP);
				
				dialog.show();
				
			}
		});
	}
	
	
	public void startGameCircle(Circle circle){
		
		// The circle and its cover_large image reach GameCircleActivity through static fields, not
		// intent extras.
		GameCircleActivity.CURRENT_GAME_CIRCLE = circle;
		
		GameCircleActivity.IMG_URL = circle.cover_large;
		
		Intent intent = new Intent();
		
		intent.setClass(context, GameCircleActivity.class);
		
		context.startActivity(intent);
	}
	
	public void startFriendCircle(){
	
		Intent intent = new Intent();
		
		intent.setClass(context, FriendCircleActivity.class);
		
		context.startActivity(intent);
	}
	
	public void startGameCirclePage(){
		
		// Hands over the live gameCircle list itself, so later removals here show up in
		// GameCircleList too.
		GameCircleList.GAME_CIRCLE = gameCircle;
		
		Intent intent = new Intent();
		
		intent.setClass(context, GameCircleList.class);

		context.startActivity(intent);
	}
	
	public void startCommuneCircle(){
	
		// With null or empty communeinfos the find-or-create screen opens; otherwise only the
		// first entry is passed on.
		if(UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() == 0){
			
			findOrCreateCommune();
			
		}else{
			
			CommuneCircle.CURRENT_COMMUNE_CIRCLE = UserCache.USER_DATA.communeinfos.get(0);

			Intent intent = new Intent();

			intent.setClass(context, CommuneCircle.class);

			context.startActivity(intent);
		}
		
	}
	
	
	public void startInterestCircle(){
		
		// With no interest circles the no-data screen opens instead of the list.
		if(favorCircle == null || favorCircle.size() == 0){
			
			findOrCreateInterest();
			
		}else{
			
			Intent intent = new Intent();
			
			intent.setClass(context, InterestCircleActivity.class);

			context.startActivity(intent);
			
		}
	}
	
	public void startInterestCircleDetail(Circle circle){
		
		// Passes the tapped circle through a static field, as startGameCircle does.
		InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = circle;
		
		Intent intent = new Intent();
		
		intent.setClass(context, InterestCircleDetailActivity.class);

		context.startActivity(intent);
		
		
	}
	
	/**
	 * 查找或者创建公会
	 */
	public void findOrCreateCommune(){
		
		Intent intent = new Intent();
		
		intent.setClass(context, CommnueNotFind.class);

		context.startActivity(intent);
		
	}
	
	public void noGameFind(){
		
		Intent intent = new Intent();
		
		intent.setClass(context, GameNotFind.class);

		context.startActivity(intent);
	}
	
	
	/**
	 * 查找兴趣圈子
	 */
	public void findOrCreateInterest(){
		
		Intent intent = new Intent();
		
		intent.setClass(context, InterestNoDataActivity.class);

		context.startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key sends the app to the home screen instead of closing it
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent home = new Intent(Intent.ACTION_MAIN);
		    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    home.addCategory(Intent.CATEGORY_HOME);
		    startActivity(home);
		    // Returning true marks the back key as handled, so the default handling in super never
		    // runs.
		    return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
}
