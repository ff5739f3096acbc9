/*
 * Lets the user pick at most five Game entries from a scrollable list and keeps the choice in
 * static fields that outlive the screen. Games come from the local database first and from a
 * server request when the cached list lacks a "Z" header; the server list then replaces the cache
 * and is written back on a background thread. The selection lives twice: as isSelect flags on
 * aLL_GAMES and as the tempList contents. Row taps flip a flag and post a message to the handler,
 * which updates tempList and redraws the chip strip. The completed button rebuilds tempList from
 * the flags and raises NEED_FRESH, while back raises IS_BACK.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAllGames;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetGameList_Result;
import com.ralviren.app.client.ui.adapters.GameAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.SlidWordView;

import java.util.ArrayList;
import java.util.Collections;

public class CreateInterestGameList extends ZDMBaseActivity implements
		View.OnClickListener {
	/**
	 * Handler code for writing the whole aLL_GAMES list to the database off the main thread.
	 */
	public static final int SAVE_GAMES = 1;
	/**
	 * Handler code for a row toggle; the message Bundle carries "index" into aLL_GAMES and "mode"
	 * set to "select" or "unselect".
	 */
	public final static int OBJ_OPERATION = 0;
	final String[] alphabetLower = { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z" };
	final String[] alphabetUper = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private ListView listView;
	private GameAdapter adapter;
	private SlidWordView slidWordView;
	private TextView textView;
	private Context context;
	private Button button;
	private ImageButton back;
	private LinearLayout selectedGamesContainer;
	public static String TITLE_TEXT = "";
	public static int TITLE_RESOURCE = -1;
	/**
	 * Reset to false in onCreate and set true only when the completed button commits a selection.
	 */
	public static boolean NEED_FRESH = false;
	public static boolean IS_BACK = false;
	/**
	 * Static and reused by each new instance, so the adapter and tempList's overrides must keep
	 * working on this same object rather than a replacement.
	 */
	public static ArrayList<Game> aLL_GAMES;
	/**
	 * Both remove overloads first clear isSelect on the aLL_GAMES entry with the same game_id, so
	 * removing a chip also unticks its row; they require aLL_GAMES to be non-null. The index
	 * overload reads the element before super.remove shifts the list. clear() does not go through
	 * these overrides, so flags survive a clear.
	 */
	public static ArrayList<Game> tempList = new ArrayList<Game>() {

		@Override
		public Game remove(int index) {
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				if (aLL_GAMES.get(i).game_id.equals(tempList.get(index).game_id)) {
					aLL_GAMES.get(i).isSelect = false;
					break;
				}
			}
			return super.remove(index);
		}

		@Override
		public boolean remove(Object object) {
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				if (aLL_GAMES.get(i).game_id
						.equals(((Game) object).game_id)) {
					aLL_GAMES.get(i).isSelect = false;
					break;
				}
			}
			return super.remove(object);
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OBJ_OPERATION:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				String mode = bundle.getString("mode");
				// "select" appends the tapped game; "unselect" drops every tempList entry whose
				// game_id matches it.
				if (mode.equals("select")) {
					tempList.add(aLL_GAMES.get(index));
				} else if (mode.equals("unselect")) {
					for (int i=0;i<tempList.size();i++) {
						if (tempList.get(i).game_id.equals(aLL_GAMES.get(index).game_id)) {
							tempList.remove(i);
						}
						
					}
				}
				// The chip strip is rebuilt after either mode so it mirrors tempList.
				addSelectedGameView();
				break;
			case SAVE_GAMES:
				// The save runs on a new thread and receives the shared list itself, not a copy.
				new Thread(new Runnable() {

					@Override
					public void run() {
						DBManager.getInstance().saveGames(aLL_GAMES);
					}
				}).start();

				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_interest_game_list);
		context = this;
		// Resetting here means callers reading these flags see only the outcome of this visit.
		NEED_FRESH = false;
		IS_BACK = false;
		init();
		// init has already emptied aLL_GAMES, so this test passes on every create and loadGames
		// runs each time.
		if (aLL_GAMES == null || aLL_GAMES.size() == 0) {
			loadGames();
		}
	}

	private void init() {
		if (aLL_GAMES == null) {
			aLL_GAMES = new ArrayList<Game>();
		} else {
			aLL_GAMES.clear();
		}
		listView = (ListView) findViewById(R.id.listview);
		// The adapter wraps aLL_GAMES directly, so every clear or addAll on it needs
		// notifyDataSetChanged afterwards.
		adapter = new GameAdapter(context, aLL_GAMES);
		listView.setAdapter(adapter);
		button = (Button) findViewById(R.id.completed);
		selectedGamesContainer = (LinearLayout) this
				.findViewById(R.id.selected_game_container);
		back = (ImageButton) findViewById(R.id.back);
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		textView = (TextView) this.findViewById(R.id.flash_char);
		slidWordView = (SlidWordView) this.findViewById(R.id.searchList);
		initfastSeacher();
		// Shows chips for any selection still held in tempList from an earlier visit.
		addSelectedGameView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With five games already chosen, tapping an unselected row only shows a toast,
				// while tapping a selected row is always allowed so it can be removed. For
				// example, tempList size 5 and isSelect false gives the toast.
				if (tempList.size() >= 5
						&& aLL_GAMES.get(position).isSelect == false) {
					showShortToast("最多可选择5个常玩学科！");
				} else {
					aLL_GAMES.get(position).isSelect = !aLL_GAMES.get(position).isSelect;
					Message message = new Message();
					message.what = OBJ_OPERATION;
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					// The row's tick is changed directly, so it updates before the handler
					// processes the queued message.
					ImageView select = (ImageView) view.findViewById(R.id.selector);
					if (aLL_GAMES.get(position).isSelect) {
						bundle.putString("mode", "select");
						select.setVisibility(View.VISIBLE);
					} else {
						bundle.putString("mode", "unselect");
						select.setVisibility(View.INVISIBLE);
					}
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
	}

	private void addSelectedGameView() {
		// At six or more entries the strip is left as it is.
		if (tempList == null || tempList.size() >= 6) {
			return;
		}
		// An empty selection shows one placeholder label instead of chips.
		if (tempList.size() == 0) {
			selectedGamesContainer.removeAllViews();
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Converts a 5dp margin to pixels for the current screen density.
			int mar = R_CommonUtils.dip2px(context, 5);
			params.setMargins(mar, 0, mar, 0);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.chat_date_bg);
			textView.setText("请选择学科进行添加！");
			selectedGamesContainer.addView(textView);
		} else {
			selectedGamesContainer.removeAllViews();
			for (int i = 0; i < tempList.size(); i++) {
				addGames(tempList.get(i));
			}
		}
	}

	/**
	 * Builds one chip for a selected game; tapping it removes the game from tempList, clears its
	 * flag in aLL_GAMES, refreshes the list and redraws the strip.
	 */
	private void addGames(final Game game) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int mar = R_CommonUtils.dip2px(context, 5);
		params.setMargins(mar, 0, mar, 0);
		textView.setLayoutParams(params);
		textView.setBackgroundResource(R.drawable.chat_date_bg);
		textView.setText(game.game_name);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < tempList.size(); i++) {
					if (tempList.get(i).game_id.equals(game.game_id)) {
						tempList.remove(i);
						break;
					}
				}
				for (int i = 0; i < aLL_GAMES.size(); i++) {
					if (aLL_GAMES.get(i).game_id.equals(game.game_id)) {
						aLL_GAMES.get(i).isSelect = false;
						adapter.notifyDataSetChanged();
						break;
					}
				}
				addSelectedGameView();
			}
		});
		selectedGamesContainer.addView(textView);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The cached list is sorted with DataUtil.gameComparator and re-flagged from tempList by
	 * game_id. It is kept as is only if some entry has headerChar "Z". Otherwise, including when
	 * the database is empty, request 102 runs and its result replaces the list.
	 */
	private void loadGames() {
		aLL_GAMES.addAll(DBManager.getInstance().getAllGames());
		boolean isHasZChar = false;
		if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
			Collections.sort(aLL_GAMES, DataUtil.gameComparator);
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				Game g1 = aLL_GAMES.get(i);
				if (g1.headerChar.equals("Z")) {
					isHasZChar = true;
				}
				if (tempList != null && tempList.size() > 0) {
					for (int j = 0; j < tempList.size(); j++) {
						Game g2 = tempList.get(j);
						if (g1.game_id.equals(g2.game_id)) {
							aLL_GAMES.get(i).isSelect = true;
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
			if (isHasZChar) {
				return;
			}
		}
		API_GetAllGames reqAllGames = new API_GetAllGames();
		NetworkAsyncTask task = new NetworkAsyncTask(context,
				102, reqAllGames,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						GetGameList_Result gameResult = (GetGameList_Result) result;
						if (gameResult != null && gameResult.gameList != null) {
							Collections.sort(gameResult.gameList,
									DataUtil.gameComparator);
							if (aLL_GAMES == null) {
								aLL_GAMES = new ArrayList<Game>();
							}
							// Clearing and refilling keeps the same list object the adapter and
							// tempList already point at.
							aLL_GAMES.clear();
							aLL_GAMES.addAll(gameResult.gameList);
							// 标记已选择的学科
							if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
								for (int i = 0; i < aLL_GAMES.size(); i++) {
									Game g1 = aLL_GAMES.get(i);
									if (tempList != null
											&& tempList.size() > 0) {
										for (int j = 0; j < tempList.size(); j++) {
											Game g2 = tempList.get(j);
											if (g1.game_id.equals(g2.game_id)) {
												aLL_GAMES.get(i).isSelect = true;
											}
										}
									}
								}
							}
							adapter.notifyDataSetChanged();
							// Persistence goes through the handler, which starts the background
							// save.
							handler.sendEmptyMessage(SAVE_GAMES);
						}
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loadings_game_list), true);

		task.execute();
	}

	/**
	 * While the side letter bar is touched, the list jumps to the first game with that headerChar
	 * and the letter is shown large. Letters with no game are ignored, and releasing hides the
	 * letter.
	 */
	private void initfastSeacher() {
		slidWordView.setOnTouchAssortListener(new SlidWordView.OnTouchAssortListener() {
					@Override
					public void onTouchAssortListener(String str) {
						int position = getPosition(str);
						if (position != -1) {
							listView.setSelection(position);
							textView.setVisibility(View.VISIBLE);
							textView.setText(str);
						}
					}

					@Override
					public void onTouchAssortUP() {
						textView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Linear scan returning the first matching index, or -1 when no game has that header.
	 */
	public int getPosition(String str) {
		int count = aLL_GAMES.size();
		for (int i = 0; i < count; i++) {
			if (aLL_GAMES.get(i).headerChar.equals(str)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			IS_BACK = true;
			finish();
			break;
		case R.id.completed:
			// The committed selection is rebuilt from the isSelect flags, so it follows the rows
			// rather than the previous tempList order.
			tempList.clear();
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				if (aLL_GAMES.get(i).isSelect) {
					tempList.add(aLL_GAMES.get(i));
				}
			}
			// More than five flagged games keeps the screen open with a long toast.
			if (tempList.size() > 5) {
				showLongToast("最多只能选择5个学科");
				return;
			} else if (tempList.size() == 0) {
				tempList.clear();
			}
			// Signals that a new selection was committed before the screen closes.
			NEED_FRESH = true;
			finish();
			break;
		}
	}
}
