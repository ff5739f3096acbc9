/*
 * Loads all communes from the server, sorts them with DataUtil.comnueComparator and lists them,
 * with a letter bar for jumping to the first entry whose headChar matches the touched letter.
 * onCreate creates the empty list and adapter first and only then starts the request, whose
 * callback fills that same list and refreshes the adapter. When data arrives, the static
 * selectedCommune marks entries with the same comid. Tapping a row stores the Commune in
 * Regist.COMMUNE_OBJ and SearchFriendActivity.COMMUNE_OBJ and closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAllComune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetComnueList_Result;
import com.ralviren.app.client.ui.adapters.CommuneAdapter;
import com.ralviren.app.client.utils.DataUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 公社列表画面
 */
public class CommuneList extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so its value outlives this activity. Here it is only read when results arrive.
	 */
	public static Commune selectedCommune = null;
	private Context context;
	private CommuneAdapter adapter;
	private ListView listView;
	private ArrayList<Commune> list;
	private ImageButton backButton;
	private LinearLayout fastSearch;
	private TextView textView;
	/**
	 * Index i holds the same letter in both arrays, which lets the touch handler fall back from
	 * upper case to lower case. The bar shows all 27 labels of alphabetUper, but touches map only
	 * to indices 0 to 25.
	 */
	final String alphabetLower[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
	final String alphabetUper[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	private boolean isHasJing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commune_list);

		context = this;

		init();

		loadComnueList();
	}


	private void loadComnueList() {
		API_GetAllComune reqAllComune = new API_GetAllComune();
		new NetworkAsyncTask(context, 101, reqAllComune, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object result) {
				GetComnueList_Result comnueList_Result = (GetComnueList_Result) result;
				// 正序排列

				Collections.sort(comnueList_Result.communeinfos, DataUtil.comnueComparator);
				// The response is sorted in place before copying, so the adapter's list follows
				// comparator order.
				list.addAll(comnueList_Result.communeinfos);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).headChar.equals("#")) {
						isHasJing = true;
					}
				}

				// 选中选择过的东西
				if (selectedCommune != null) {
					// Every entry whose comid equals the saved one is marked, so repeated comids
					// are all selected.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).comid.equals(selectedCommune.comid)) {
							list.get(i).isSelected = true;
						}
					}
				}

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loadings_comune_list), true).execute();
	}

	private void init() {
		list = new ArrayList<Commune>();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new CommuneAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelector(R.drawable.select_middle_item_selector);		// item选中时的背景
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		initfastSeacher();
	}


	private void initfastSeacher() {
		fastSearch = (LinearLayout) findViewById(R.id.searchList);
		textView = (TextView) findViewById(R.id.flash_char);
		// Adds one label per entry of alphabetUper to the bar: 20 px wide, 11sp, black.
		for (int i = 0; i < alphabetUper.length; i++) {
			TextView letterView = new TextView(this);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(20, ViewGroup.LayoutParams.WRAP_CONTENT);
			letterView.setLayoutParams(param);
			letterView.setText(alphabetUper[i]);
			letterView.setTextColor(0xFF000000);
			letterView.setTextSize(11);
			fastSearch.addView(letterView);
		}
		fastSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Splits the bar's height into 26 equal rows and truncates. With a height
						// of 520 each row is 20 px, and y=95 gives 4.75, so index 4, E.
						// Out-of-range rows are clamped to 0..25.
						int rate = (int) (event.getY() / (fastSearch.getHeight() / 26));
						int index = rate;
						if (rate > 25) {
							index = 25;
						} else if (rate < 0) {
							index = 0;
						}
						// Tries the upper-case letter first, then lower case. If neither matches
						// any headChar, the overlay and list position stay unchanged.
						int pos = getPosition(alphabetUper[index]);
						if (pos == -1) {
							pos = getPosition(alphabetLower[index]);
						}
						if (pos != -1) {
							textView.setVisibility(View.VISIBLE);
							textView.setText(alphabetUper[index]);
							listView.setSelection(pos);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Adds half a row before dividing, so movement rounds to the nearest row.
						// With 20 px rows, y=95 becomes 105/20, index 5, F, where a down event at
						// the same y gives E.
						int rate2 = (int) ((event.getY() + fastSearch.getHeight() / 26 / 2) / (fastSearch.getHeight() / 26));
						int index2 = rate2;
						if (rate2 > 25) {
							index2 = 25;
						} else if (rate2 < 0) {
							index2 = 0;
						}
						int pos2 = getPosition(alphabetUper[index2]);
						if (pos2 == -1) {
							pos2 = getPosition(alphabetLower[index2]);
						}
						if (pos2 != -1) {
							textView.setVisibility(View.VISIBLE);
							textView.setText(alphabetUper[index2]);
							listView.setSelection(pos2);
						}
						break;
					case MotionEvent.ACTION_UP:
						// Releasing clears the bar's background and hides the letter overlay.
						fastSearch.setBackgroundResource(0);
						textView.setVisibility(View.GONE);
						break;
				}
				// Returning true claims the gesture, so later move and up events keep coming to
				// this listener.
				return true;
			}
		});
	}

	/**
	 * Linear, case-sensitive scan that returns the first index whose headChar equals the letter,
	 * or -1 when none does, including on an empty list.
	 */
	public int getPosition(String letter) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			if (list.get(i).headChar.equals(letter)) {
				return i;
			}
		}
		return -1;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both static fields get the same Commune object. The choice is passed only through them,
		// not through a result intent.
		Regist.COMMUNE_OBJ = list.get(position);
		SearchFriendActivity.COMMUNE_OBJ = list.get(position);
		finish();
	}
}
