/*
 * Builds an expandable list of circle groups from UserCache.USER_DATA.circles and returns the
 * chosen circle ids and names to the calling activity. "全部" and "好友圈" are always present, and
 * groups for commune (cate_id "1"), subject (cate_id "2") and interest (cate_id "3") circles are
 * added only when such circles exist. Selection state lives in public static lists: initData
 * recreates them, and defaultSelectAll fills them with an everything-selected state. onCreate must
 * run initData, init and defaultSelectAll in that order. The back button merges partial selections
 * into the names and sends the lists back through setResult.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.CircleSelector;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.ui.adapters.PubSelectCircleAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class PubSelectCirclesActivity extends ZDMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public static boolean IS_FROM_NO_GAME = false;
	/**
	 * Holds the id of the last cate_id "1" circle, or "" when there is none. Whether it is empty
	 * decides if the commune group is shown.
	 */
	public static String COMMUNE_CIRCLE_ID = "";
	private ExpandableListView listView;
	private ImageButton mBackButton;
	/**
	 * These static lists are recreated by every initData call, so a new instance of this activity
	 * replaces whatever an earlier one left in them.
	 */
	public static ArrayList<String> selectIdArray;
	public static ArrayList<String> selectNameArray;
	public static ArrayList<String> selectNameArray2;
	public static ArrayList<String> selectGameNameArray;
	public static ArrayList<String> selectFavNameArray;

	/**
	 * groupArray holds the group titles, groupArray1 wraps each title in a CircleSelector with
	 * selection and arrow flags, and childArray holds the circle lists. Index i in all three
	 * refers to the same group.
	 */
	private ArrayList<String> groupArray;
	private ArrayList<CircleSelector> groupArray1;
	private ArrayList<ArrayList<Circle>> childArray;

	private ArrayList<Circle> communeCircle;
	private ArrayList<Circle> favorCircle;
	private ArrayList<Circle> gameCircle;
	private ArrayList<Circle> friendCircle = null;
	private ArrayList<Circle> totalCircle;
	public static final String REFRESHCHILDDATA = "com.ralviren.app.client.pubselectcircle";
	private PubSelectCircleAdapter adapter;
	private Context context;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_select_circle_main);
		context = this;
		// initData builds the lists that init hands to the adapter, and defaultSelectAll writes
		// into groupArray1 and the static lists that initData creates.
		this.initData();
		this.init();
		this.defaultSelectAll();
		// The refresh receiver is registered after the adapter exists and stays registered until
		// onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(REFRESHCHILDDATA);
		registerReceiver(receiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		selectIdArray = new ArrayList<String>();
		selectNameArray = new ArrayList<String>();
		selectNameArray2 = new ArrayList<String>();
		selectGameNameArray = new ArrayList<String>();
		selectFavNameArray = new ArrayList<String>();
		groupArray = new ArrayList<String>();
		groupArray1 = new ArrayList<CircleSelector>();
		// friendCircle is null only before the first call. On later calls the five lists are
		// cleared rather than reallocated.
		if (this.friendCircle != null) {
			this.totalCircle.clear();
			this.friendCircle.clear();
			this.communeCircle.clear();
			this.gameCircle.clear();
			this.favorCircle.clear();
		} else {
			this.friendCircle = new ArrayList<Circle>();
			this.gameCircle = new ArrayList<Circle>();
			this.communeCircle = new ArrayList<Circle>();
			this.favorCircle = new ArrayList<Circle>();
			this.totalCircle = new ArrayList<Circle>();
		}
		// Reset here so that, without any cate_id "1" circle, the commune group stays hidden.
		COMMUNE_CIRCLE_ID = "";
		if (UserCache.USER_DATA.circles != null) {
			if (UserCache.USER_DATA.circles.size() > 0) {

				for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {

					// Circles with cate_id "2" go to gameCircle and those with "3" go to
					// favorCircle. For "1", only the id is recorded and nothing is added to
					// communeCircle here. Any other cate_id is skipped.
					if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2")) {
						Log.i("AAA", "c_game_id = " + UserCache.USER_DATA.circles.get(i).c_game_id);
						gameCircle.add(UserCache.USER_DATA.circles.get(i));
					}
					
					if (UserCache.USER_DATA.circles.get(i).cate_id.equals("1")) {
						COMMUNE_CIRCLE_ID = UserCache.USER_DATA.circles.get(i).circle_id;
					}
					if (UserCache.USER_DATA.circles.get(i).cate_id.equals("3")) {
						favorCircle.add(UserCache.USER_DATA.circles.get(i));
					}
				}
			}
		}
		// Groups 0 and 1 always exist, and optional groups are appended in commune, subject,
		// interest order, so their positions shift. For example, with no commune circle but both
		// other kinds, subject is group 2 and interest is group 3. totalCircle and friendCircle
		// are left empty by this method.
		this.childArray = new ArrayList<ArrayList<Circle>>();
		childArray.add(totalCircle); // 0
		childArray.add(friendCircle); // 1
		groupArray.add("全部");
		groupArray.add("好友圈");

		if (!R_CommonUtils.isEmpty(COMMUNE_CIRCLE_ID)) {
			groupArray.add("公会圈");
			childArray.add(communeCircle);
		}

		if (gameCircle.size() > 0)
		{
			groupArray.add("学科圈");
			childArray.add(gameCircle);
		}
		if (favorCircle.size() > 0) {
			groupArray.add("兴趣圈");
			childArray.add(favorCircle);
		}
		// Every group starts unselected; defaultSelectAll then marks all of them selected.
		for (int i = 0; i < groupArray.size(); i++) {
			CircleSelector c = new CircleSelector();
			c.circle_name = groupArray.get(i);
			c.isSelect = false;
			groupArray1.add(c);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Redraws the list when the child-data broadcast arrives.
			if (action.equals(REFRESHCHILDDATA)) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void init() {
		listView = (ExpandableListView) findViewById(R.id.listview);
		mBackButton = (ImageButton) findViewById(R.id.share_select_circle_back_button);
		mBackButton.setOnClickListener(this);
		adapter = new PubSelectCircleAdapter(context, groupArray1, childArray);
		listView.setAdapter(adapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The arrow flags are toggled by fixed positions 3 and 4, whichever optional
				// groups are present. With all three optional groups, position 3 is the subject
				// group. Returning false keeps the default expand and collapse behaviour.
				if (groupPosition == 3) {
					if ((groupArray1.get(groupPosition)).isArrow3)
						(groupArray1.get(groupPosition)).isArrow3 = false;
					else {
						(groupArray1.get(groupPosition)).isArrow3 = true;
					}
				}
				if (groupPosition == 4) {
					if ((groupArray1.get(groupPosition)).isArrow4)
						(groupArray1.get(groupPosition)).isArrow4 = false;
					else {
						(groupArray1.get(groupPosition)).isArrow4 = true;
					}
				}
				// Invalidating the data makes the list redraw, so the toggled arrow flags show up.
				adapter.notifyDataSetInvalidated();
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_select_circle_back_button:
			// Subject-circle names are added only for a partial selection. For example, 2 of 5
			// selected appends those 2 names, while 0 or all 5 selected append nothing. The
			// interest block below follows the same rule.
			if (selectGameNameArray.size() > 0
					&& selectGameNameArray.size() < gameCircle.size()) {
				for (int i = 0; i < selectGameNameArray.size(); i++) {
					selectNameArray.add(selectGameNameArray.get(i));
				}
			}
			if (selectFavNameArray.size() > 0
					&& selectFavNameArray.size() < favorCircle.size()) {
				for (int i = 0; i < selectFavNameArray.size(); i++) {
					selectNameArray.add(selectFavNameArray.get(i));
				}
			}
			// With no ids selected, the select-all state is restored, which also resets both name
			// lists before they are returned.
			if (selectIdArray.size() < 1) {
				this.defaultSelectAll();
			}
			// The result carries the id list and both name lists under the keys "idArray",
			// "nameArray" and "nameArray2", with RESULT_OK.
			Intent data = new Intent();
			data.putStringArrayListExtra("idArray", selectIdArray);
			data.putStringArrayListExtra("nameArray", selectNameArray);
			data.putStringArrayListExtra("nameArray2", selectNameArray2);
			setResult(RESULT_OK, data);
			/** 关闭Activity */
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Marks every group selected and rebuilds both name lists as just "全部". The ids become "1",
	 * then COMMUNE_CIRCLE_ID (possibly ""), then interest ids, then subject ids, so one interest
	 * and two subject circles give five ids. selectGameNameArray and selectFavNameArray are left
	 * untouched.
	 */
	public void defaultSelectAll() {
		for (int i = 0; i < groupArray1.size(); i++) {
			(groupArray1.get(i)).isSelect = true;
		}
		selectIdArray.clear();
		selectNameArray.clear();
		selectNameArray.add("全部");
		selectNameArray2.clear();
		selectNameArray2.add("全部");
		selectIdArray.add("1");
		selectIdArray.add(COMMUNE_CIRCLE_ID);

		for (int i = 0; i < favorCircle.size(); i++) {
			selectIdArray.add(favorCircle.get(i).circle_id);
		}
		for (int i = 0; i < gameCircle.size(); i++) {
			selectIdArray.add(gameCircle.get(i).circle_id);
		}
	}
}
