/*
 * Builds a settings screen for picking often-played games from a list grouped by first letter.
 * init fills the list with ten entries per letter A–Z, binds it through GameAdapter, wires the
 * buttons and item clicks, then builds a letter index beside the list. Touching the index scrolls
 * to the first entry for that letter, found by getPosition, and shows the letter in an overlay.
 * Confirming copies the selected games into the static tempList and closes the screen, unless more
 * than five are chosen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.ui.adapters.GameAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 设置--经常要玩的游戏
 */
public class OftenPlayGameActivity extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static String TITLE_TEXT = "";
	public static int TITLE_RESOURCE = -1;

	private ImageButton mBackButton;
	private ListView listView;
	private GameAdapter adapter;
	private ArrayList<Game> list;

	private LinearLayout mSelectGameLayout;

	private Button button;

	private Context context;

	private LinearLayout fastSearch;
	// 首字母集
	final String[] alphabetLower = { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z" };
	/**
	 * Index i here and in alphabetLower name the same letter; the touch handler relies on that to
	 * retry in lowercase.
	 */
	final String[] alphabetUper = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private TextView textView;

	/**
	 * Static, so the last confirmed selection stays readable after this activity finishes.
	 */
	public static ArrayList<Game> tempList = new ArrayList<Game>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_play_game_layout);
		// Stored before init because the adapter and addGames inflate with it.
		context = this;
		init();
	}

	private void init() {
		list = new ArrayList<Game>();
		// 26 letters times 10 gives 260 entries in A–Z order, so the first entry for letter k sits
		// at index k*10.
		for (int i = 0; i < alphabetUper.length; i++) {
			String header = alphabetUper[i];
			for (int j = 0; j < 10; j++) {
				list.add(new Game(header + "  is  my  header,i'm a game", header));
			}
		}
		listView = (ListView) findViewById(R.id.settings_play_game_listview);
		adapter = new GameAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		button = (Button) findViewById(R.id.settings_play_game_sure_button);
		button.setOnClickListener(this);
		mBackButton = (ImageButton) findViewById(R.id.settings_play_game_back_button);
		mBackButton.setOnClickListener(this);
		mSelectGameLayout = (LinearLayout) findViewById(R.id.settings_play_game_selected);
		mSelectGameLayout.setOnClickListener(this);
		initfastSeacher();
	}

	/*
	 * 
	 * 快速搜索
	 */
	private void initfastSeacher() {
		fastSearch = (LinearLayout) findViewById(R.id.settings_play_game_searchList);
		textView = (TextView) findViewById(R.id.settings_play_game_flash_char);
		for (int i = 0; i < alphabetUper.length; i++) {
			TextView t = new TextView(this);
			// Views are added in alphabet order, so the child at band i matches alphabetUper[i].
			t.setLayoutParams(new LinearLayout.LayoutParams(20, LinearLayout.LayoutParams.WRAP_CONTENT));
			t.setText(alphabetUper[i]);
			t.setTextColor(0xFF000000);
			t.setTextSize(11);
			fastSearch.addView(t);
		}

		fastSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int l;
				int pos;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Band height uses integer division; with height 520 each band is 20 px, so
					// Y=45 maps to band 2, "C".
					l = (int) (event.getY() / (fastSearch.getHeight() / 26));
					// Clamped because a touch can report Y outside the view's bounds.
					if (l > 25)
						l = 25;
					else if (l < 0)
						l = 0;
					pos = getPosition(alphabetUper[l]);
					// No uppercase header matched, so the same letter is tried in lowercase.
					if (pos == -1) {
						pos = getPosition(alphabetLower[l]);
					}
					if (pos != -1) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(alphabetUper[l]);
						listView.setSelection(pos);
					}

					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger hides the overlay letter until the next touch.
					fastSearch.setBackgroundResource(0);
					textView.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					// Half a band is added, so the letter switches at band midpoints; with 20 px
					// bands Y=55 gives (55+10)/20=3 here, but 2 on ACTION_DOWN.
					l = (int) ((event.getY() + fastSearch.getHeight() / 26 / 2) / (fastSearch
							.getHeight() / 26));
					if (l > 25)
						l = 25;
					else if (l < 0)
						l = 0;
					pos = getPosition(alphabetUper[l]);
					if (pos == -1) {
						pos = getPosition(alphabetLower[l]);
					}
					if (pos != -1) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(alphabetUper[l]);
						listView.setSelection(pos);
					}

					break;

				}
				// Consuming the event keeps ACTION_MOVE and ACTION_UP coming to this listener.
				return true;
			}
		});

	}

	private void addGames(Game game) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.settings_select_game_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				R_CommonUtils.dip2px(context, 50));
		layoutParams.setMargins(10, 10, 10, 0);
		view.setLayoutParams(layoutParams);
		TextView textView=(TextView) view.findViewById(R.id.settings_select_game_name);
		textView.setText(game.game_name);
		mSelectGameLayout.addView(view);
	}

	/**
	 * Linear scan returning the first matching index, or -1 when no entry has that header.
	 */
	public int getPosition(String letter) {
		int count = list.size();
		for (int i = 0; i < count; i++) {
			if (list.get(i).headerChar.equals(letter)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_play_game_back_button:
			finish();
			break;
		case R.id.settings_play_game_sure_button:
			// Cleared first so repeated confirms do not accumulate earlier picks.
			tempList.clear();
			for(int i=0;i<list.size();i++){
				if(list.get(i).isSelect)
					tempList.add(list.get(i));
			}
			// Over five picks, a toast is shown and the screen stays open.
			if(tempList.size()>5){
				showLongToast("最多只能选择5个学科");
				return;
			}
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		// A row is added only when the clicked game's isSelect is already true.
		if (list.get(position).isSelect) {
			addGames(list.get(position));
		}
	}

}
