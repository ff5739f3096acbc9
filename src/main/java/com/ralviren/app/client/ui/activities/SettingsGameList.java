/*
 * Lets the user pick up to ten games from a grid and shows the picked ones as tappable labels in a
 * strip above it. The catalogue lives in static aLL_GAMES. When it is empty on create it is
 * fetched from the server, sorted and marked against static tempList, then shown through
 * GameAdapter and copied to the database on a worker thread through a SAVE_GAMES message. Grid
 * taps flip a game's isSelect flag and post an OBJ_OPERATION message, whose handler adds to or
 * removes from tempList and rebuilds the strip. Because the lists and flags are static, other
 * screens can read tempList, IS_NULL and clearSelect after this one finishes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SettingsGameList extends ZDMBaseActivity implements View.OnClickListener {
	/**
	 * Message codes for handler: OBJ_OPERATION carries an index plus a select or unselect mode,
	 * while SAVE_GAMES carries nothing and starts the database write.
	 */
	public static final int OBJ_OPERATION = 0;
	public static final int SAVE_GAMES = 1;
	public static String TITLE_TEXT = "";
	public static int TITLE_RESOURCE = -1;
	/**
	 * Shared catalogue whose per-game isSelect flags are the grid's selection state; onDestroy
	 * sets it to null, so the next onCreate fetches it again.
	 */
	public static ArrayList<Game> aLL_GAMES;
	/**
	 * Set true by Save when nothing is selected, and reset to false at each onCreate.
	 */
	public static boolean IS_NULL = false;
	private GameAdapter adapter;
	private GridView gridView;
	private Context context;
	private Button button;
	private TextView textView;
	private LinearLayout selectedGamesContainer;
	private ImageButton back;
	private SlidWordView slidWordView;
	/**
	 * When true, Save sets TabSettings.canUpdateGames; when false, the hardware back key also
	 * drops the selection.
	 */
	public static boolean IS_FROM_SETTINGS = true;

	/**
	 * tempList只用来存放被选择的全部课程
	 */
	public static ArrayList<Game> tempList = new ArrayList<Game>() {
		// Before removing by position, clears isSelect on the catalogue entry with the same
		// game_id so grid and strip agree; aLL_GAMES must be non-null whenever an entry is removed
		// this way.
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

		// Same flag reset for removal by object, matched on game_id, while super.remove itself
		// still matches with Game.equals.
		@Override
		public boolean remove(Object object) {
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				if (aLL_GAMES.get(i).game_id.equals(((Game) object).game_id)) {
					aLL_GAMES.get(i).isSelect = false;
					break;
				}
			}
			return super.remove(object);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list);
		context = this;
		IS_NULL = false;
		init();
		// A catalogue kept from an earlier visit is reused as is, flags included, and no request
		// is made.
		if (aLL_GAMES == null || aLL_GAMES.size() == 0) {
			loadGames();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the list makes the next visit reload it; Game objects already in tempList stay
		// there.
		aLL_GAMES.clear();
		aLL_GAMES = null;
	}

	private void init() {
		if (aLL_GAMES == null) {
			aLL_GAMES = new ArrayList<Game>();
		}
		gridView = (GridView) findViewById(R.id.gridView);
		// The adapter keeps this list instance, and loadGames fills the same instance with addAll,
		// so notifyDataSetChanged is enough to show new items.
		adapter = new GameAdapter(context, aLL_GAMES);
		gridView.setAdapter(adapter);
		button = (Button) findViewById(R.id.completed);
		selectedGamesContainer = (LinearLayout) findViewById(R.id.selected_game_container);
		back = (ImageButton) findViewById(R.id.back);
		button.setOnClickListener(this);
		button.setText("保存");
		back.setOnClickListener(this);
		// Draws the strip from whatever tempList already holds, for example picks kept from an
		// earlier visit.
		addSelectedGameView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// At ten picks, tapping an unselected game only shows the limit toast, while
				// tapping a selected one still deselects it, so the grid alone cannot push
				// tempList past ten.
				if (tempList.size() >= 10) {
					if (!aLL_GAMES.get(position).isSelect) {
						showShortToast("最多可选择10个学科！");
					} else {
						// The game was selected here, so this flip always lands on unselected and
						// the else branch below runs.
						aLL_GAMES.get(position).isSelect = !aLL_GAMES.get(position).isSelect;
						Message message = new Message();
						message.what = OBJ_OPERATION;
						Bundle bundle = new Bundle();
						bundle.putInt("index", position);
						// The tapped cell is restyled directly, red border and text when selected
						// and dim grey when not, without waiting for an adapter refresh.
						TextView disciplineText = (TextView) arg1.findViewById(R.id.name);
						RelativeLayout disciplineItem = (RelativeLayout) arg1.findViewById(R.id.disciplineItem);
						Resources resource = (Resources) getBaseContext().getResources();
						if (aLL_GAMES.get(position).isSelect) {
							bundle.putString("mode", "select");
							disciplineItem.setBackgroundResource(R.drawable.shape_border_radius_red);
							ColorStateList csl = resource.getColorStateList(R.color.red);
							disciplineText.setTextColor(csl);
						} else {
							bundle.putString("mode", "unselect");
							disciplineItem.setBackgroundResource(R.drawable.shape_border_radius);
							ColorStateList csl = resource.getColorStateList(R.color.dimgray);
							disciplineText.setTextColor(csl);
						}
						message.setData(bundle);
						// tempList is changed later in handleMessage, after this click returns.
						handler.sendMessage(message);
					}

				} else {
					// Below ten picks any game toggles freely.
					aLL_GAMES.get(position).isSelect = !aLL_GAMES.get(position).isSelect;
					Message message = new Message();
					message.what = OBJ_OPERATION;
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					TextView disciplineText = (TextView) arg1.findViewById(R.id.name);
					RelativeLayout disciplineItem = (RelativeLayout) arg1.findViewById(R.id.disciplineItem);
					Resources resource = (Resources) getBaseContext().getResources();
					if (aLL_GAMES.get(position).isSelect) {
						bundle.putString("mode", "select");
						disciplineItem.setBackgroundResource(R.drawable.shape_border_radius_red);
						ColorStateList csl = resource.getColorStateList(R.color.red);
						disciplineText.setTextColor(csl);
					} else {
						bundle.putString("mode", "unselect");
						disciplineItem.setBackgroundResource(R.drawable.shape_border_radius);
						ColorStateList csl = resource.getColorStateList(R.color.dimgray);
						disciplineText.setTextColor(csl);
					}
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Created on the main thread, so the list changes and view rebuilds in handleMessage run
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OBJ_OPERATION:
				Bundle bundle = msg.getData();
				int index = bundle.getInt("index");
				String mode = bundle.getString("mode");
				if (mode.equals("select")) {

					// Adds the catalogue object itself, so a later isSelect change on it shows in
					// both lists.
					tempList.add(aLL_GAMES.get(index));
				} else if (mode.equals("unselect")) {
					// Removes every tempList entry with a matching game_id, and each removal also
					// clears the flag through the overridden remove(int).
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).game_id.equals(aLL_GAMES.get(index).game_id)) {
							tempList.remove(i);
						}
					}
				}
				addSelectedGameView();
				break;
			case SAVE_GAMES:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The database gets a separate list holding the same Game objects rather
						// than aLL_GAMES itself, which onDestroy clears.
						ArrayList<Game> temp = new ArrayList<Game>();
						temp.addAll(aLL_GAMES);
						DBManager.getInstance().saveGames(temp);

					}
				}).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从tmpList中读出数据，生成文本控件，添加到selectedGamesContainer中
	 */
	private void addSelectedGameView() {
		// Rebuilds only while tempList has fewer than six entries; at six or more the labels
		// already on screen are left unchanged.
		if (tempList != null && tempList.size() < 6) {
			// With no picks a single hint label takes the place of game labels.
			if (tempList.size() == 0) {
				selectedGamesContainer.removeAllViews();
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Side margins of 5 dp, converted to pixels for LayoutParams.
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
	}

	/**
	 * Appends one label for game; tapping it removes the game from tempList, clears its flag in
	 * the catalogue, refreshes the grid and rebuilds the strip.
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
				// The overridden remove(int) already clears the flag; the loop after it repeats
				// this and notifies the adapter so the grid cell repaints.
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

	private void loadGames() {
		// 加载全部课程列表
		API_GetAllGames reqAllGames = new API_GetAllGames();
		new NetworkAsyncTask(context, 102, reqAllGames,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object objResult) {
						GetGameList_Result gameResult = (GetGameList_Result) objResult;
						if (gameResult != null && gameResult.gameList != null) {
							// Sorted with DataUtil.gameComparator before it is merged in, so the
							// grid shows that order.
							Collections.sort(gameResult.gameList, DataUtil.gameComparator);
							if (aLL_GAMES == null) {
								aLL_GAMES = new ArrayList<Game>();
							}
							// Appends into the existing list rather than replacing it, keeping the
							// adapter's reference valid.
							aLL_GAMES.addAll(gameResult.gameList);
							/*
							 * 遍历aLL_GAMES，查看是否和tmpList中的数据重复，如果重复aLL_GAMES中对应的选项设置isSelect为true
							 */
							if (aLL_GAMES != null && aLL_GAMES.size() > 0) {
								// Marks each catalogue game whose game_id is already in tempList.
								// For example, if tempList holds ids 3 and 7, those two grid items
								// get isSelect true. The cost is catalogue size times tempList
								// size.
								for (int i = 0; i < aLL_GAMES.size(); i++) {
									Game g1 = aLL_GAMES.get(i);
									if (tempList != null && tempList.size() > 0) {
										for (int j = 0; j < tempList.size(); j++) {
											Game g2 = tempList.get(j);
											if (g1.game_id.equals(g2.game_id)) {
												aLL_GAMES.get(i).isSelect = true;
											}
										}
									}
								}
							}
							Log.i("AAA", "GAME SIZE=" + aLL_GAMES.size());
							adapter.notifyDataSetChanged();
							// Once the flags are set, the merged catalogue is persisted through
							// the SAVE_GAMES branch.
							handler.sendEmptyMessage(SAVE_GAMES);
						}
					}

					@Override
					public void onException(API_Result result) {
						// Failures show the server's statusDesc and leave the grid as it was.
						showShortToast(result.statusDesc);
					}
				}, getString(R.string.loadings_game_list), true).execute();
	}

	/**
	 * Clears every isSelect flag without touching tempList, and does nothing when the catalogue is
	 * null.
	 */
	public static void clearSelect() {
		if (aLL_GAMES != null) {
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				aLL_GAMES.get(i).isSelect = false;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// clear() does not go through the overridden remove methods, so the loop below resets
			// the flags itself.
			tempList.clear();
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				aLL_GAMES.get(i).isSelect = false;
			}

			addSelectedGameView();
			finish();
			break;
		case R.id.completed:
			// Rebuilt from the grid flags, so tempList ends up in catalogue order rather than in
			// the order games were picked.
			tempList.clear();
			for (int i = 0; i < aLL_GAMES.size(); i++) {
				if (aLL_GAMES.get(i).isSelect) {
					tempList.add(aLL_GAMES.get(i));
				}
			}
			// More than ten keeps the screen open with a toast.
			if (tempList.size() > 10) {
				showLongToast("最多只能选择10个学科");
			} else {
				if (tempList.size() == 0) {
					IS_NULL = true;
				}

				// The settings tab is flagged only when this screen was opened from settings.
				if (IS_FROM_SETTINGS) {
					TabSettings.canUpdateGames = true;
				}
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside settings, the back key drops all picks and flags; from settings it keeps them.
		// Either way the key is then passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!IS_FROM_SETTINGS) {
				tempList.clear();
				for (int i = 0; i < aLL_GAMES.size(); i++) {
					aLL_GAMES.get(i).isSelect = false;
				}

				addSelectedGameView();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
