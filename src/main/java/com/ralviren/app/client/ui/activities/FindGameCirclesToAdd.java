/*
 * Fetches a list of circles from the server and lets the user filter it by typed text, jump to it
 * by letter, and build a chosen set that can be submitted. onCreate runs init to wire views and
 * listeners, then getAllGameCircle fills allGameCircles and marks circles already in
 * GameCircleList.GAME_CIRCLE as selected and fixed. The adapter shows currentGameList, a filtered
 * view of that list. Selection changes arrive as handler messages that update targetGameList and
 * redraw a row of labels. saveSelectedGames submits the chosen ids, updates static state shared
 * with GameCircleList and UserCache, opens GameCircleList and finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ConfirmAllAddCircle;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_ListCircle;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetListCircles_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.GameCircleAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.SlidWordView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * function : 查找游戏圈
 *
 */
public class FindGameCirclesToAdd extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;
	
	/**
	 * When true, a successful save replaces GameCircleList.GAME_CIRCLE with the chosen list
	 * instead of merging into it; onDestroy resets it to false.
	 */
	public static boolean IS_FROM_NO_GAME = false;
	
	/**
	 * Any broadcast with this action makes the receiver below close this screen.
	 */
	public static final String ACTION_FINISH = "FindGameCirclesToAdd.finish";
	
	final String [] alphabetLower = {
			"a","b","c","d","e","f","g","h","i",
			"j","k","l","m","n","o","p","q","r",
			"s","t", "u","v","w","x","y","z"
	};
	final String [] alphabetUper = {
			"A","B","C","D","E","F","G","H","I",
			"J","K","L","M","N","O","P","Q","R",
			"S","T","U","V","W","X","Y","Z"
	};
	
	private ListView listView;
	/**
	 * Full server list, sorted once on load; the text filter always starts again from this list.
	 */
	private ArrayList<Circle> allGameCircles;
	/**
	 * The adapter holds this exact instance, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<Circle> currentGameList;
	/**
	 * Chosen circles in tap order; their ids are sent on save and their names are shown in
	 * gameContainer.
	 */
	private ArrayList<Circle> targetGameList;
	private EditText editText;
	private ImageButton back;
	private ImageView clear;
	public static final int ON_GAME_SELECTED_CHANGED = 0;
	
	private LinearLayout gameContainer;
	private SlidWordView slidWordView;
	private TextView textView;
	private GameCircleAdapter adapter;
	private int height;
	private boolean flag = false;
	/**
	 * Handles ON_GAME_SELECTED_CHANGED, where arg1 is an index into currentGameList (the filtered
	 * list, not the full one).
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_GAME_SELECTED_CHANGED:
				int index = msg.arg1;
				Circle targetCircle = currentGameList.get(index);
				// Circles preselected from GAME_CIRCLE have isChangable set to false, so tapping
				// them changes nothing.
				if(targetCircle.isChangable){
					if(targetCircle.isSelect){
						targetCircle.isSelect = false;
						// Removal matches by circle_id rather than by reference, because
						// preselected entries in targetGameList are objects from GAME_CIRCLE, not
						// from the list.
						for(int i=0;i<targetGameList.size();i++){
							if(targetGameList.get(i).circle_id.equals(targetCircle.circle_id)){
								targetGameList.remove(i);
								break;
							}
						}
					}else{
						targetCircle.isSelect = true;
						targetGameList.add(targetCircle);
					}
					addGamesToContainer();
				}
				break;
			}
		};
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ACTION_FINISH)){
				finish();
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH);
		registerReceiver(receiver, filter);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_circle_list);
		
		context = this;
		
		init();
		
		getAllGameCircle();
	}
	
	private void init(){
		allGameCircles = new ArrayList<Circle>();
		currentGameList = new ArrayList<Circle>();
		targetGameList = new ArrayList<Circle>();
		gameContainer = (LinearLayout)findViewById(R.id.game_container);
		back = (ImageButton)findViewById(R.id.back);
		editText = (EditText)findViewById(R.id.search_content);
		clear = (ImageView)findViewById(R.id.a2);
		listView = (ListView)findViewById(R.id.listview);
		// The adapter reads currentGameList directly, so each change to it needs
		// notifyDataSetChanged to show.
		adapter = new GameCircleAdapter(context, currentGameList);
		listView.setAdapter(adapter);
		
		slidWordView = (SlidWordView)findViewById(R.id.searchList);
		textView = (TextView)findViewById(R.id.flash_char);
		
		// The large letter popup stays hidden until the letter bar is touched.
		textView.setVisibility(View.GONE);
		
		initfastSeacher();
		
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		clear.setOnClickListener(this);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps circles whose name contains the text as a case-sensitive substring; for
				// example, "ab" matches "xabc" but not "XABC". Empty text restores the full list.
				if (!R_CommonUtils.isEmpty(s.toString())) {
					currentGameList.clear();

					for(int i = 0; i < allGameCircles.size(); i ++) {
						if(allGameCircles.get(i).circle_name.contains(s.toString()))
						{
							currentGameList.add(allGameCircles.get(i));
						}
					}
				} else {
					currentGameList.clear();
					currentGameList.addAll(allGameCircles);
				}

				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Rebuilds one label per chosen circle, with 5dp margins on each side, then refreshes the list
	 * so rows reflect each isSelect flag.
	 */
	private void addGamesToContainer(){
		gameContainer.removeAllViews();
		for(int i=0;i<targetGameList.size();i++){
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int mar = R_CommonUtils.dip2px(context, 5);
			params.setMargins(mar, 0, mar, 0);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.chat_date_bg);
			textView.setText(targetGameList.get(i).circle_name);
			gameContainer.addView(textView);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void initfastSeacher(){
		slidWordView.setOnTouchAssortListener(new SlidWordView.OnTouchAssortListener() {
			
			@Override
			public void onTouchAssortListener(String s) {
				// An index of -1 means no row has that header letter; the list does not move and
				// no popup is shown.
				int index = getPosition(s);
				if(index != -1){
					listView.setSelection(index);
					textView.setVisibility(View.VISIBLE);
					textView.setText(s);
				}
			}
			
			@Override
			public void onTouchAssortUP() {
				textView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Returns the first row in the filtered list whose headerChar equals key. For example, headers
	 * A, A, B give 2 for "B" and -1 for "C".
	 */
	public int getPosition(String key) {
		int index = -1;
		int size = currentGameList.size();
		for (int i = 0; i < size; i++) {
			Circle cc = currentGameList.get(i);
            if (cc.headerChar.equals(key)) {
                index = i;
                break;
            }
        }
		return index;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Saves the chosen circles when a view with this id is clicked.
		case R.id.completed:
			saveSelectedGames();
			break;
		// Clearing the text runs the watcher, which restores the full list.
		case R.id.a2:
			editText.setText("");
			break;
		}
	}
	
	private void saveSelectedGames(){
		int count = targetGameList.size();
		// With nothing chosen, only a toast is shown and no request is sent.
		if(count == 0){
			showShortToast(R.string.game_has_not_been_select);
		}else{
			API_ConfirmAllAddCircle addCircle = new API_ConfirmAllAddCircle();
			// The uid is sent as a one-element array; circle_id holds the chosen ids in tap order.
			addCircle.uid = new String[]{UserCache.getUid()};
			addCircle.circle_id = new String[count];
			for(int i=0;i<targetGameList.size();i++){
				addCircle.circle_id[i] = targetGameList.get(i).circle_id;
			}
			new NetworkAsyncTask(context, 526,
					addCircle, new NetworkAsyncTask.OnNetworkResult() {

						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							showShortToast(R.string.save_success);
							
							// Merge mode skips circles that GAME_CIRCLE already contains, using
							// Circle's equals. Each new circle is added to the user's cached
							// circles and to GAME_CIRCLE, which is created if null.
							if(!IS_FROM_NO_GAME){
								for(int i=0;i<targetGameList.size();i++) {
									if(GameCircleList.GAME_CIRCLE != null && GameCircleList.GAME_CIRCLE.contains(targetGameList.get(i))) {
										continue;
									}
									UserCache.USER_DATA.circles.add(targetGameList.get(i));
									
									if(GameCircleList.GAME_CIRCLE == null)
									{
										GameCircleList.GAME_CIRCLE= new ArrayList<Circle>();
									}
									
									GameCircleList.GAME_CIRCLE.add(targetGameList.get(i));
								}
							}else{
								// GAME_CIRCLE becomes this same list object, not a copy of it.
								GameCircleList.GAME_CIRCLE = targetGameList;
							}
							
							// Starts a separate user-info request; the code does not wait for it
							// before opening GameCircleList and finishing.
							FreshUserDetails();
							
							Intent intent = new Intent();
							intent.setClass(context, GameCircleList.class);
							startActivity(intent);
							
							PushService.actionResub(context);
							
							finish();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute();
		}
	}
	
	private void getAllGameCircle(){
		API_ListCircle listCircle = new API_ListCircle();
		listCircle.cate_id = "2";
		new NetworkAsyncTask(context, 532,
				listCircle, new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						GetListCircles_Result circles_Result = (GetListCircles_Result)result;
						// A null or empty result leaves every list empty and the screen blank.
						if(null != circles_Result.circles && circles_Result.circles.size() > 0) {
							// Sorted before copying, so currentGameList and the letter jumps
							// follow DataUtil.circleComparator order.
							Collections.sort(circles_Result.circles, DataUtil.circleComparator);
							allGameCircles.addAll(circles_Result.circles);
							
							//init selected
							if(null != GameCircleList.GAME_CIRCLE && GameCircleList.GAME_CIRCLE.size() > 0){
								for(int i=0;i<allGameCircles.size();i++){
									for(int j=0;j<GameCircleList.GAME_CIRCLE.size();j++){
										if(allGameCircles.get(i).circle_id.equals(GameCircleList.GAME_CIRCLE.get(j).circle_id)){
											// Adds the GAME_CIRCLE object, not the list's own
											// object, and locks the list entry as selected and
											// unchangeable.
											targetGameList.add(GameCircleList.GAME_CIRCLE.get(j));
											allGameCircles.get(i).isSelect = true;
											allGameCircles.get(i).isChangable = false;
										}
									}
								}
								// Shows the preselected circles as labels before the list is
								// filled.
								addGamesToContainer();
							}
							
							currentGameList.addAll(allGameCircles);
							adapter.notifyDataSetChanged();
						}

						
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("AAA", 
				"select game circle " +
				"\n CircleName = " +currentGameList.get(position).circle_name +
				"\nindex = " + position +
				"\n isSelected = " + currentGameList.get(position).isSelect
				);
		// Only unselected rows open the detail screen; tapping a selected row does nothing here.
		if(!currentGameList.get(position).isSelect)  //check if the Circle is selected or not. 
		{
	
			if(null != UserCache.USER_DATA.circles && UserCache.USER_DATA.circles.size() > 0) {
				// Sets hasJoined to true on the first id match and stops there; each miss sets it
				// to false, so it ends false when nothing matches.
				for(int i = 0; i < UserCache.USER_DATA.circles.size(); i ++) {
					if(UserCache.USER_DATA.circles.get(i).circle_id.equals(currentGameList.get(position).circle_id)) {
						GameCircleActivity.hasJoined = true;
						break;
					}else {
						GameCircleActivity.hasJoined = false;
					}
				}
			} else {
				GameCircleActivity.hasJoined = false;
			}
			// Passes the tapped circle and its context to GameCircleActivity through static fields
			// before starting it.
			GameCircleActivity.IS_FROM_ADDGAME = true;
			GameCircleActivity.CURRENT_GAME_CIRCLE = currentGameList.get(position);
			Intent intent = new Intent();
			intent.setClass(context, GameCircleActivity.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the flag so the next opening defaults to merge mode.
		IS_FROM_NO_GAME = false;
		unregisterReceiver(receiver);
	}
	
	private void FreshUserDetails(){
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103,
				infoByUid, new NetworkAsyncTask.OnNetworkResult() {
					
					@Override
					public void onResultNull() {
					}
					
					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// Carries the current authCode over, because the refreshed result replaces
						// USER_DATA as a whole.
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
