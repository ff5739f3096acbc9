/*
 * Lets the user choose up to five game interest circles and saves them as the games they play. On
 * create it fetches the circles of category "2", sorts them and fills allGameCircles and
 * currentGameList, and the adapter shows currentGameList. A row click is posted to the handler,
 * which flips the circle's isSelect flag, adds the circle to targetGameList or removes it, and
 * then redraws the row of name labels. Saving sends the chosen source_ids to the server. On
 * success it rewrites the cached games, adds any new circles to the cached circles and asks
 * PushService to resubscribe.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ListCircle;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetListCircles_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.GameCircleAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AddGameCircle extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Context context;
	
	private LinearLayout gameContainer;
	
	private ImageButton back;
	private EditText editText;
	private ImageView clear;
	private Button saveGames;
	private ListView listView;
	
	private GameCircleAdapter adapter;
	
	/**
	 * Every fetched circle; currentGameList holds the circles the adapter shows and targetGameList
	 * the chosen ones in selection order, all sharing the same Circle objects.
	 */
	private ArrayList<Circle> allGameCircles;
	private ArrayList<Circle> currentGameList;
	private ArrayList<Circle> targetGameList;
	
	/**
	 * Message code sent by onItemClick; arg1 carries the row position.
	 */
	public static final int ON_GAME_SELECTED_CHANGED = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_game_circle_list);
		context = this;
		init();
		getAllGameCircle();
	}

	private void init() {
		allGameCircles = new ArrayList<Circle>();
		currentGameList = new ArrayList<Circle>();
		targetGameList = new ArrayList<Circle>();
		
		gameContainer = (LinearLayout) findViewById(R.id.game_container);
		
		back = (ImageButton) findViewById(R.id.back);
		editText = (EditText) findViewById(R.id.search_content);
		clear = (ImageView) findViewById(R.id.a2);
		saveGames = (Button) findViewById(R.id.completed);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GameCircleAdapter(context, currentGameList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		saveGames.setOnClickListener(this);
		clear.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the label strip from scratch after each change, one wrap-content label per chosen
	 * circle, then refreshes the list rows.
	 */
	private void addGamesToContainer() {
		gameContainer.removeAllViews();
		for(int i = 0; i < targetGameList.size(); i++) {
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int mar = R_CommonUtils.dip2px(context, 5);
			params.setMargins(mar, 0, mar, 0);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.chat_date_bg);
			textView.setText(targetGameList.get(i).circle_name);
			gameContainer.addView(textView);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.completed:
			saveSelectedGames();
			break;
		case R.id.a2:
			editText.setText("");
		default:
			break;
		}
	}
	
	/**
	 * 保存游戏兴趣圈
	 */
	private void saveSelectedGames() {
		
		// Accepts 1 to 5 circles; 0, or 6 and more, only shows a toast and sends nothing.
		int count = targetGameList.size();
		if (count == 0) {
			showShortToast(R.string.game_has_not_been_select);
		} else if (count > 5) {
			showShortToast(R.string.select_game_rule);
		} else {
			String[] strings = new String[targetGameList.size()];
			// The server receives each circle's source_id, while the cache below stores circle_id.
			for (int i = 0; i < strings.length; i++)
				strings[i] = targetGameList.get(i).source_id;
			
			API_SetPlayGame editUserProfile = new API_SetPlayGame();
			editUserProfile.game_ids = strings;
			
			new NetworkAsyncTask(context, 506,
					editUserProfile, new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResult(Object result) {
							// 保存至缓存
							showShortToast(R.string.save_success);
							// Reuses and empties the cached games list when it exists, so
							// afterwards the cache holds only this selection.
							if (UserCache.USER_DATA.games == null) UserCache.USER_DATA.games = new ArrayList<Game>();
							else UserCache.USER_DATA.games.clear();
							for(int i = 0; i < targetGameList.size(); i++) {
								boolean exists = false;
								// Adds a chosen circle to the cached circles only when no cached
								// circle has the same non-null circle_id, so saving the same
								// choice twice adds no duplicates.
								for (Circle cached : UserCache.USER_DATA.circles) {
									if (cached.circle_id != null && cached.circle_id.equals(targetGameList.get(i).circle_id)) {
										exists = true;
										break;
									}
								}
								if (!exists)
									UserCache.USER_DATA.circles.add(targetGameList.get(i));
								Game game = new Game();
								game.game_id = targetGameList.get(i).circle_id;
								game.game_name = targetGameList.get(i).circle_name;
								// headerChar is the first pinyin head character of the game name,
								// in upper case.
								game.headerChar = PinYinUtils.getPinYinHeadChar(game.game_name).substring(0, 1).toUpperCase().toString();
								if (UserCache.USER_DATA.games == null) UserCache.USER_DATA.games = new ArrayList<Game>();
								// Caps the cached games at five, the same limit that was checked
								// before sending.
								if (UserCache.USER_DATA.games.size() < 5)
									UserCache.USER_DATA.games.add(game);
							}
							// Resubscribes push with the updated cache, then closes the screen.
							PushService.actionResub(context);
							finish();
						}
						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
						
						@Override
						public void onResultNull() {
							
						}
					}, getString(R.string.loading_doing), true)
			.execute();
		}
	}
	
	/**
	 * 获取某分类下的游戏兴趣圈列表
	 */
	private void getAllGameCircle() {
		API_ListCircle listCircle = new API_ListCircle();
		// Only circles of category "2" are requested.
		listCircle.cate_id = "2";
		new NetworkAsyncTask(context, 532,
				listCircle, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResult(Object result) {
						GetListCircles_Result circles = (GetListCircles_Result)result;
						// A missing or empty list leaves the screen empty and shows no message.
						if (circles.circles != null && circles.circles.size() > 0) {
							Collections.sort(circles.circles, DataUtil.circleComparator);
							allGameCircles.addAll(circles.circles);
							currentGameList.addAll(circles.circles);
							adapter.notifyDataSetChanged();
						}
					}
					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
					
					@Override
					public void onResultNull() {}
				}, getString(R.string.loading_doing), true).execute();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("AAA", "select game circle \n CircleName = " + currentGameList.get(position).circle_name + "\n" +
				"index = " + position + "\n isSelected = " + currentGameList.get(position).isSelect);
		Message message = new Message();
		message.what = ON_GAME_SELECTED_CHANGED;
		// The position is read back in the handler as an index into currentGameList.
		message.arg1 = position;
		handler.sendMessage(message);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_GAME_SELECTED_CHANGED:
				int index = msg.arg1;
				Circle targetCircle = currentGameList.get(index);
				// Deselecting removes the first chosen circle with the same circle_id; selecting
				// appends the circle, so the labels follow selection order.
				if (targetCircle.isSelect) {
					targetCircle.isSelect = false;
					for(int i = 0; i < targetGameList.size(); i++) {
						if (targetGameList.get(i).circle_id.equals(targetCircle.circle_id)) {
							targetGameList.remove(i);
							break;
						}
					}
				} else {
					targetCircle.isSelect = true;
					targetGameList.add(targetCircle);
				}
				addGamesToContainer();
				break;
			}
		}
	};
	
}
