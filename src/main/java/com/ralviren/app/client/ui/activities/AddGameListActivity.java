/*
 * Lets the user pick game circles from a list fetched from the server, shows the picks as
 * removable rows above the list, and saves them. onCreate runs init to bind the views and the
 * adapter, then getAllGameCircle fills both circle lists with the same Circle objects, so an
 * isSelect flag changed through one list is seen through the other. Taps on the list go through a
 * Handler message that toggles a circle in targetGameList and then redraws the container. Saving
 * sends the picked source ids and, on success, rewrites the cached games and circles, resubscribes
 * push and closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class AddGameListActivity extends ZDMBaseActivity implements
		OnClickListener, OnItemClickListener {

	private LinearLayout gameContainer;

	private ImageButton back;

	private Button saveGames;

	private ListView listView;

	/**
	 * Every circle fetched from the server, in sorted order; used when a picked row is removed to
	 * find the circle and clear its isSelect flag.
	 */
	private ArrayList<Circle> allGameCircles;

	/**
	 * Backs the adapter, so list positions index into it; it holds the same objects as
	 * allGameCircles.
	 */
	private ArrayList<Circle> currentGameList;

	/**
	 * Circles currently picked, in the order they were tapped; this list drives both the container
	 * rows and the save request.
	 */
	private ArrayList<Circle> targetGameList;

	private GameCircleAdapter adapter;

	private Context context;

	/**
	 * Value for Message.what, sent from onItemClick and read in the handler.
	 */
	public static final int ON_GAME_SELECTED_CHANGED = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_game_circle_layout);
		context = this;
		// init must run first because the fetch callback writes into the lists and the adapter
		// that it creates.
		init();
		getAllGameCircle();
	}

	private void init() {
		allGameCircles = new ArrayList<Circle>();
		currentGameList = new ArrayList<Circle>();
		targetGameList = new ArrayList<Circle>();

		gameContainer = (LinearLayout) findViewById(R.id.game_container);
		back = (ImageButton) findViewById(R.id.back);
		saveGames = (Button) findViewById(R.id.completed);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new GameCircleAdapter(context, currentGameList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		saveGames.setOnClickListener(this);
		// Stays hidden until at least one game is picked.
		gameContainer.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds every picked row from targetGameList and refreshes the list so its selection marks
	 * match.
	 */
	private void addGamesToContainer() {
		gameContainer.removeAllViews();
		if(targetGameList.size()==0){
			gameContainer.setVisibility(View.GONE);
		}else{
			gameContainer.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < targetGameList.size(); i++) {
			addGames(targetGameList.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void addSelectedGameView() {
		// Returns without redrawing once six or more are picked.
		if (targetGameList == null || targetGameList.size() >= 6)
			return;
		if(targetGameList.size()==0){
			gameContainer.setVisibility(View.GONE);
		}else{
			gameContainer.setVisibility(View.VISIBLE);
		}
		gameContainer.removeAllViews();
		for (int i = 0; i < targetGameList.size(); i++) {
			addGames(targetGameList.get(i));
		}
	}

	/**
	 * Inflates one 42dp-high row for a picked circle; tapping the row removes the first entry with
	 * the same circle_id and clears the flag on the shared Circle object, so the main list updates
	 * as well.
	 */
	private void addGames(final Circle circle) {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.game_selected_item, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				R_CommonUtils.dip2px(context, 42f));
		convertView.setLayoutParams(params);
		TextView titleTextView = (TextView) convertView.findViewById(R.id.name);
		titleTextView.setText(circle.circle_name);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < targetGameList.size(); i++) {
					if (targetGameList.get(i).circle_id
							.equals(circle.circle_id)) {
						targetGameList.remove(i);
						break;
					}
				}
				for (int i = 0; i < allGameCircles.size(); i++) {
					if (allGameCircles.get(i).circle_id
							.equals(circle.circle_id)) {
						allGameCircles.get(i).isSelect = false;
						adapter.notifyDataSetChanged();
						break;
					}
				}
				// Redraws the remaining picks after the removal.
				addSelectedGameView();
			}
		});
		gameContainer.addView(convertView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.completed:
			saveSelectedGames();
		default:
			break;
		}
	}

	private void saveSelectedGames() {
		// Zero picks and more than five picks each show a toast; only 1 to 5 picks reach the
		// request.
		int count = targetGameList.size();
		if(count == 0){
			showShortToast(R.string.game_has_not_been_select);
		}else if(count > 5){
			showShortToast(R.string.select_game_rule);
		}else{
			String[] strings = new String[targetGameList.size()];
			for (int i = 0; i < strings.length; i++) {
				// The request carries source_id, while the cache below is keyed by circle_id.
				strings[i] = targetGameList.get(i).source_id;
			}
			API_SetPlayGame editUserProfile = new API_SetPlayGame();
			editUserProfile.game_ids = strings;
			new NetworkAsyncTask(context, 506,
					editUserProfile, new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {
						}
						@Override
						public void onResult(Object result) {
							showShortToast(R.string.save_success);
							// The games cache is replaced, not merged; each pick is appended again
							// below.
							if (UserCache.USER_DATA.games == null) UserCache.USER_DATA.games = new ArrayList<Game>();
							else UserCache.USER_DATA.games.clear();
							for (int i = 0; i < targetGameList.size(); i++) {
								boolean exists = false;
								// Adds a pick to the cached circles only if no cached circle has
								// the same circle_id, so saving twice does not duplicate it.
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
								// Takes the first character of the pinyin head letters and
								// upper-cases it, so a name whose initials are "ab" gets "A".
								game.headerChar = PinYinUtils
										.getPinYinHeadChar(game.game_name)
										.substring(0, 1).toUpperCase().toString();
								if (UserCache.USER_DATA.games == null)
									UserCache.USER_DATA.games = new ArrayList<Game>();
								// Keeps at most five games in the cache.
								if(UserCache.USER_DATA.games.size()<5){
									UserCache.USER_DATA.games.add(game);
								}
							}
							// Push subscriptions are refreshed after the cache reflects the new
							// games, then the screen closes.
							PushService.actionResub(context);
							finish();
						}

						@Override
						public void onException(API_Result error) {
							showShortToast(error.statusDesc);
						}
					}, getString(R.string.loading_doing), true)
					.execute(new String[0]);
		}
	}
	
	private void getAllGameCircle(){
		API_ListCircle listCircle = new API_ListCircle();
		listCircle.cate_id = "2";
		new NetworkAsyncTask(context, 532, listCircle, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			@Override
			public void onResult(Object result) {
				GetListCircles_Result circles_Result = (GetListCircles_Result)result;
				// A null or empty result leaves both lists empty and the container hidden.
				if(circles_Result.circles!=null&&circles_Result.circles.size()>0) {
					// Sorting happens before both addAll calls, so both lists share one order and
					// adapter positions match allGameCircles too.
					Collections.sort(circles_Result.circles,DataUtil.circleComparator);
					allGameCircles.addAll(circles_Result.circles);
					currentGameList.addAll(circles_Result.circles);
					adapter.notifyDataSetChanged();
					addSelectedGameView();
				}
			}
			@Override
			public void onException(API_Result error) {
				showShortToast(error.statusDesc);
			}
		},getString(R.string.loading_doing), true).execute(new String[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("AAA", "select game circle \n CircleName = "
				+ currentGameList.get(position).circle_name + "\nindex = "
				+ position + "\n isSelected = "
				+ currentGameList.get(position).isSelect);
		// The toggle is posted to the handler's queue rather than done here; arg1 carries the
		// tapped position.
		Message message = new Message();
		message.what = ON_GAME_SELECTED_CHANGED;
		message.arg1 = position;
		handler.sendMessage(message);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_GAME_SELECTED_CHANGED:
				int index = msg.arg1;
				// The position comes from the adapter, which is bound to currentGameList, so it
				// indexes this list directly.
				Circle targetCircle = currentGameList.get(index);
				if (targetCircle.isSelect) {
					targetCircle.isSelect = false;
					for (int i = 0; i < targetGameList.size(); i++) {
						// Matches by circle_id and removes only the first match.
						if (targetGameList.get(i).circle_id
								.equals(targetCircle.circle_id)) {
							targetGameList.remove(i);
							break;
						}
					}
				} else {
					targetCircle.isSelect = true;
					// Adding has no limit here; the five-game limit is checked only when saving.
					targetGameList.add(targetCircle);
				}
				addGamesToContainer();
				break;
			default:
				break;
			}
		}
	};
}
