/*
 * Lets the user pick up to five games from an alphabetical list and saves the picks to their
 * profile. The full list lives in the static aLL_GAMES, and the current picks live in the static
 * tempList. Each Game's isSelect flag mirrors whether it is in tempList, and every add or remove
 * path updates both. Row taps go through the handler, which updates tempList and redraws the row
 * of chips above the list. Pressing the completed button sends the chosen ids to the server,
 * merges them into UserCache and SettingsGameList.tempList, refreshes the user info, and may open
 * GameCircleList with the returned circles.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAllGames;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetGameList_Result;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.GameAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.SlidWordView;

import java.util.ArrayList;
import java.util.Collections;

public class AddGamesListActivity extends ZDMBaseActivity implements View.OnClickListener
{

	private Context context;

	private ListView listView;

	/**
	 * Shared full game list, also read by the static clearSelect. It is set to null in onDestroy,
	 * so static callers must check for null first.
	 */
	public static ArrayList<Game> aLL_GAMES;

	private GameAdapter adapter;

	/**
	 * Both remove overrides clear isSelect on the matching aLL_GAMES entry, matched by game_id,
	 * before removing. This keeps the flags in step with the picks. remove(int) reads
	 * tempList.get(index) before super.remove, while the element is still present. clear() is not
	 * overridden, so clearing leaves the flags untouched. Both overrides need aLL_GAMES to be
	 * non-null.
	 */
	public static ArrayList<Game> tempList = new ArrayList<Game>()
	{
		@Override
		public Game remove(int index)
		{
			for (int i = 0; i < aLL_GAMES.size(); i++)
			{
				if (aLL_GAMES.get(i).game_id.equals(tempList.get(index).game_id))
				{
					aLL_GAMES.get(i).isSelect = false;
					break;
				}
			}

			return super.remove(index);
		}

		@Override
		public boolean remove(Object object)
		{
			for (int i = 0; i < aLL_GAMES.size(); i++)
			{
				if (aLL_GAMES.get(i).game_id.equals(((Game) object).game_id))
				{
					aLL_GAMES.get(i).isSelect = false;
					break;
				}
			}
			return super.remove(object);
		}
	};

	private Button button;

	private LinearLayout selectedGamesContainer;

	private ImageButton back;

	public static String TITLE_TEXT = "";

	public static int TITLE_RESOURCE = -1;

	private ArrayList<Circle> gameCircles;

	/**
	 * Message codes for the handler: OBJ_OPERATION applies one row toggle, and SAVE_GAMES writes
	 * the list to the database.
	 */
	public static final int OBJ_OPERATION = 0;

	public static final int SAVE_GAMES = 1;

	/**
	 * Created with no Looper argument, so messages are handled on the thread that built the
	 * activity. That thread also owns the list and the chip views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case OBJ_OPERATION:
				{
					Bundle bundle = msg.getData();
					int index = bundle.getInt("index");
					String mode = bundle.getString("mode");
					// The mode string is set by the row click listener, which has already flipped
					// isSelect.
					if (mode.equals("select"))
					{
						tempList.add(aLL_GAMES.get(index));
					}
					else
						if (mode.equals("unselect"))
						{
							// Removes every tempList entry whose game_id matches the tapped row.
							// The tempList remove override also clears that row's flag, which is
							// already false here.
							for (int i = 0; i < tempList.size(); i++)
							{
								if (tempList.get(i).game_id.equals(aLL_GAMES.get(index).game_id))
								{
									tempList.remove(i);
								}
							}
						}

					// Redraws the chips from tempList after every toggle.
					addSelectedGameView();
					break;
				}

				case SAVE_GAMES:
				{
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							if (aLL_GAMES != null && aLL_GAMES.size() > 0)
							{
								// Copies aLL_GAMES into a new list so the background database
								// write iterates its own list rather than the one onDestroy clears
								// and nulls. The Game objects themselves are still shared.
								ArrayList<Game> temp = new ArrayList<Game>();
								temp.addAll(aLL_GAMES);
								DBManager.getInstance().saveGames(temp);
							}
						}
					}).start();
					break;
				}
				default:
					break;
			}
		};

	};

	private SlidWordView slidWordView;

	private TextView textView;

	final String[] alphabetLower = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", };

	final String[] alphabetUper = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_list);
		context = this;
		init();
		// init has just emptied aLL_GAMES, so loadGames runs here.
		if (aLL_GAMES == null || aLL_GAMES.size() == 0)
		{
			loadGames();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Resets the picks and flags before dropping the shared list, so a later visit starts with
		// no selection.
		tempList.clear();
		for (int i = 0; i < aLL_GAMES.size(); i++)
		{
			aLL_GAMES.get(i).isSelect = false;
		}
		addSelectedGameView();
		aLL_GAMES.clear();
		aLL_GAMES = null;
	}

	private void init()
	{
		// The static list is reused rather than replaced, so any other holder of the reference
		// sees the cleared contents.
		if (aLL_GAMES == null)
		{
			aLL_GAMES = new ArrayList<Game>();
		}
		else
		{
			aLL_GAMES.clear();
		}
		listView = (ListView) findViewById(R.id.listview);
		// The adapter keeps this exact list reference. Later loads must therefore change aLL_GAMES
		// in place with clear and addAll for the adapter to see them.
		adapter = new GameAdapter(context, aLL_GAMES);
		listView.setAdapter(adapter);
		button = (Button) findViewById(R.id.completed);
		selectedGamesContainer = (LinearLayout) findViewById(R.id.selected_game_container);
		back = (ImageButton) findViewById(R.id.back);
		button.setOnClickListener(this);
		back.setOnClickListener(this);
		slidWordView = (SlidWordView) findViewById(R.id.searchList);
		textView = (TextView) findViewById(R.id.flash_char);
		textView.setVisibility(View.GONE);
		initfastSeacher();
		// Draws whatever tempList already holds, or the placeholder if it is empty.
		addSelectedGameView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The limit only blocks adding. With five picked, tapping an unselected row shows
				// the limit toast, while tapping a selected row still deselects it.
				if (tempList.size() >= 5 && !aLL_GAMES.get(position).isSelect)
				{
					showShortToast("最多可选择5个常玩学科！");
				}
				else
				{
					aLL_GAMES.get(position).isSelect = !aLL_GAMES.get(position).isSelect;
					Message message = new Message();
					message.what = OBJ_OPERATION;
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					// Shows or hides the row's tick icon at once. The handler message then updates
					// tempList and the chips.
					ImageView select = (ImageView) view.findViewById(R.id.selector);
					if (aLL_GAMES.get(position).isSelect)
					{
						bundle.putString("mode", "select");
						select.setVisibility(View.VISIBLE);
					}
					else
					{
						bundle.putString("mode", "unselect");
						select.setVisibility(View.INVISIBLE);
					}
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Rebuilds the chip row from scratch. An empty tempList shows a prompt asking the user to
	 * pick; sizes 1 to 5 show one chip each. At six or more, nothing is redrawn.
	 */
	private void addSelectedGameView()
	{
		if (tempList != null && tempList.size() < 6)
		{
			if (tempList.size() == 0)
			{
				selectedGamesContainer.removeAllViews();
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int mar = R_CommonUtils.dip2px(context, 5);
				params.setMargins(mar, 0, mar, 0);
				textView.setLayoutParams(params);
				textView.setBackgroundResource(R.drawable.chat_date_bg);
				textView.setText("请选择学科进行添加！");
				selectedGamesContainer.addView(textView);
			}
			else
			{
				selectedGamesContainer.removeAllViews();
				for (int i = 0; i < tempList.size(); i++)
				{
					addGames(tempList.get(i));
				}
			}
		}

	}

	/**
	 * Builds one chip for a picked game. Tapping the chip deselects that game.
	 */
	private void addGames(final Game game)
	{
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int mar = R_CommonUtils.dip2px(context, 5);
		params.setMargins(mar, 0, mar, 0);
		textView.setLayoutParams(params);
		textView.setBackgroundResource(R.drawable.chat_date_bg);
		textView.setText(game.game_name);
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < tempList.size(); i++)
				{
					if (tempList.get(i).game_id.equals(game.game_id))
					{
						// Goes through the tempList override, which also clears the flag. The loop
						// below clears it again and refreshes the list rows.
						tempList.remove(i);
						break;
					}
				}
				for (int i = 0; i < aLL_GAMES.size(); i++)
				{
					if (aLL_GAMES.get(i).game_id.equals(game.game_id))
					{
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

	private void loadGames()
	{
		// Loads the locally stored games first and sorts them with DataUtil.gameComparator.
		aLL_GAMES.addAll(DBManager.getInstance().getAllGames());
		if (aLL_GAMES != null && aLL_GAMES.size() > 0)
		{
			Collections.sort(aLL_GAMES, DataUtil.gameComparator);
		}
		boolean isHasZChar = false;
		if (aLL_GAMES != null && aLL_GAMES.size() > 0)
		{
			for (int i = 0; i < aLL_GAMES.size(); i++)
			{
				Game g1 = aLL_GAMES.get(i);
				// Any game with header "Z" makes the method return after the local load and skip
				// the network request. This check assumes headerChar is never null.
				if (g1.headerChar.equals("Z"))
				{
					isHasZChar = true;
				}
				if (tempList != null && tempList.size() > 0)
				{
					for (int j = 0; j < tempList.size(); j++)
					{
						Game g2 = tempList.get(j);
						// Marks a game selected when its id is already in tempList, so picks
						// carried over from before survive a reload.
						if (g1.game_id.equals(g2.game_id))
						{
							aLL_GAMES.get(i).isSelect = true;
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
			if (isHasZChar)
			{
				return;
			}
		}

		API_GetAllGames reqAllGames = new API_GetAllGames();
		// Network fallback. On success it replaces the list contents in place, marks existing
		// picks again, refreshes the adapter, and posts SAVE_GAMES to store the fresh list
		// locally.
		new NetworkAsyncTask(context, 102, reqAllGames, new NetworkAsyncTask.OnNetworkResult()
		{
			@Override
			public void onResultNull()
			{
			}

			@Override
			public void onResult(Object result)
			{
				GetGameList_Result gameResult = (GetGameList_Result) result;
				if (gameResult != null && gameResult.gameList != null)
				{
					Collections.sort(gameResult.gameList, DataUtil.gameComparator);
					if (aLL_GAMES == null)
					{
						aLL_GAMES = new ArrayList<Game>();
					}
					aLL_GAMES.clear();
					aLL_GAMES.addAll(gameResult.gameList);
					if (aLL_GAMES != null && aLL_GAMES.size() > 0)
					{
						for (int i = 0; i < aLL_GAMES.size(); i++)
						{
							Game g1 = aLL_GAMES.get(i);
							if (tempList != null && tempList.size() > 0)
							{
								for (int j = 0; j < tempList.size(); j++)
								{
									Game g2 = tempList.get(j);
									if (g1.game_id.equals(g2.game_id))
									{
										aLL_GAMES.get(i).isSelect = true;
									}
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(SAVE_GAMES);
				}
			}

			@Override
			public void onException(API_Result obj)
			{
				// A failed request only shows the server's status text, leaving the list as it is.
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loadings_game_list), true).execute();
	}

	/** 快速索引 */
	private void initfastSeacher()
	{
		// Touching a letter scrolls to the first game with that header and shows the letter in the
		// overlay. Letters with no match do nothing. Lifting the finger hides the overlay.
		slidWordView.setOnTouchAssortListener(new SlidWordView.OnTouchAssortListener()
		{
			@Override
			public void onTouchAssortListener(String str)
			{
				int pos = getPosition(str);
				if (pos != -1)
				{
					listView.setSelection(pos);
					textView.setVisibility(View.VISIBLE);
					textView.setText(str);
				}
			}

			@Override
			public void onTouchAssortUP()
			{
				textView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Linear search returning the index of the first game whose headerChar equals letter, or -1 if
	 * none matches. For example, with headers A, B, B, getPosition("B") returns 1.
	 */
	public int getPosition(String letter)
	{
		int pos = -1;
		int count = aLL_GAMES.size();
		for (int i = 0; i < count; i++)
		{
			if (aLL_GAMES.get(i).headerChar.equals(letter))
			{
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Clears only the flags. tempList is left as it is, and a null list is tolerated.
	 */
	public static void clearSelect()
	{
		if (aLL_GAMES != null)
		{
			for (int i = 0; i < aLL_GAMES.size(); i++)
			{
				aLL_GAMES.get(i).isSelect = false;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Back discards every pick before closing.
			case R.id.back:
				tempList.clear();
				for (int i = 0; i < aLL_GAMES.size(); i++)
				{
					aLL_GAMES.get(i).isSelect = false;
				}
				addSelectedGameView();
				finish();
				break;

			case R.id.completed:
				// tempList.clear() bypasses the remove overrides, so the flags survive. tempList
				// is then rebuilt from the flags, in list order.
				tempList.clear();
				for (int i = 0; i < aLL_GAMES.size(); i++)
				{
					if (aLL_GAMES.get(i).isSelect)
					{
						tempList.add(aLL_GAMES.get(i));
					}
				}
				saveSelectedGames();
				break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Hardware back resets the picks the same way as the back button, then lets the default
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			tempList.clear();
			for (int i = 0; i < aLL_GAMES.size(); i++)
			{
				aLL_GAMES.get(i).isSelect = false;
			}
			addSelectedGameView();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveSelectedGames()
	{
		// Zero picks and more than five picks are each rejected with a toast. For example, three
		// picks produce a game_ids array of three ids in tempList order.
		int count = tempList.size();
		if (count == 0)
		{
			showShortToast(R.string.game_has_not_been_select2);
		}
		else
			if (count > 5)
			{
				showShortToast(R.string.select_game_rule);
			}
			else
			{
				String[] strings;
				if (tempList.size() == 0)
				{
					strings = new String[] {};
				}
				else
				{
					strings = new String[tempList.size()];

					for (int i = 0; i < strings.length; i++)
					{
						strings[i] = tempList.get(i).game_id;
					}
				}
				API_SetPlayGame editUserProfile = new API_SetPlayGame();
				editUserProfile.game_ids = strings;
				new NetworkAsyncTask(context, 506, editUserProfile, new NetworkAsyncTask.OnNetworkResult()
				{
					@Override
					public void onResultNull()
					{

					}

					@Override
					public void onResult(Object result)
					{
						// The response is treated as GetGameRelatedCircles_Result, and everything
						// below runs only when picks exist.
						if (tempList.size() > 0)
						{
							gameCircles = new ArrayList<Circle>();
							gameCircles.clear();
							GetGameRelatedCircles_Result gameCircle_Result = (GetGameRelatedCircles_Result) result;
							if (gameCircle_Result.gameCircleList != null)
							{
								// Drops every cached circle with cate_id "2". The i-- step
								// re-checks the element that shifts into the removed slot.
								for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++)
								{
									if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2"))
									{
										UserCache.USER_DATA.circles.remove(i);
										i--;
									}
								}

								// Adds each returned circle with cate_id "2" to the cache, and
								// collects them for GameCircleList.
								for (int i = 0; i < gameCircle_Result.gameCircleList.size(); i++)
								{
									if (gameCircle_Result.gameCircleList.get(i).cate_id.equals("2"))
									{
										UserCache.USER_DATA.circles.add(gameCircle_Result.gameCircleList.get(i));
										gameCircles.add(gameCircle_Result.gameCircleList.get(i));
									}
								}
							}
							showShortToast(R.string.save_success);
							if (UserCache.USER_DATA.games == null)
							{
								UserCache.USER_DATA.games = new ArrayList<Game>();
							}
							// Merges picks into the user's games by game_id, skipping ids already
							// present. For example, cached {a, b} plus picks {b, c} gives {a, b,
							// c}.
							if (UserCache.USER_DATA.games.size() != 0)
							{
								for (int j = 0; j < tempList.size(); j++)
								{
									boolean exists = false;
									for (int i = 0; i < UserCache.USER_DATA.games.size(); i++)
									{
										String gameId = UserCache.USER_DATA.games.get(i).game_id;
										if (gameId.equals(tempList.get(j).game_id))
										{
											exists = true;
											break;
										}
									}
									if (!exists)
									{
										UserCache.USER_DATA.games.add(tempList.get(j));
									}
								}
							}
							else
							{
								for (int j = 0; j < tempList.size(); j++)
								{
									UserCache.USER_DATA.games.add(tempList.get(j));
								}
							}

							if (SettingsGameList.tempList != null)
							{
								SettingsGameList.tempList.clear();
							}
							// Refills SettingsGameList.tempList with all of the user's games, each
							// flagged as selected.
							for (int i = 0; i < UserCache.USER_DATA.games.size(); i++)
							{
								UserCache.USER_DATA.games.get(i).isSelect = true;
								SettingsGameList.tempList.add(UserCache.USER_DATA.games.get(i));
							}
						}
						// The refresh runs asynchronously, and this activity finishes below
						// without waiting for it.
						FreshUserDetails();
						if (gameCircles != null && gameCircles.size() > 0)
						{
							// Hands the circles to GameCircleList through its static field before
							// starting it.
							GameCircleList.GAME_CIRCLE = gameCircles;
							Intent intent = new Intent();
							intent.setClass(context, GameCircleList.class);
							context.startActivity(intent);
						}
						finish();
					}

					@Override
					public void onException(API_Result obj)
					{
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
			}
	}

	/**
	 * Requests the full user info for the cached uid, with fetch_all set to "1".
	 */
	private void FreshUserDetails()
	{
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult()
		{
			@Override
			public void onResultNull()
			{
			}

			@Override
			public void onResult(Object result)
			{
				Login_Result freshData = ((Login_Result) result);
				// Copies the cached authCode onto the new object so it survives replacing
				// USER_DATA as a whole.
				freshData.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = freshData;
			}

			@Override
			public void onException(API_Result obj)
			{
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();

	}

}
