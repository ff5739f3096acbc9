/*
 * Lets the user choose which commune members hold audio jurisdiction, limited to six, and saves
 * that choice to the server. Members load page by page into list, filtered by the search box.
 * Tapping a row toggles its tempMark and adds or removes an avatar in a horizontal strip backed by
 * the shared static tempList. Static C_COMMUNE must be assigned before the activity is created,
 * because a field initializer reads its soundmanagers. Saving merges the current managers with the
 * new picks, drops unmarked entries, posts the uid list, then reloads the cached user data and
 * closes.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoader.ImageCallBack;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.request.API_AssignAudioJurisdiction;
import com.ralviren.app.client.net.request.API_GetCommuneMemberList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.SoundAllocationAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class SoundAllocation extends ZDMBaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Commune being edited. It is read during field initialization, so it must be set before this
	 * activity is constructed or construction fails.
	 */
	public static Commune C_COMMUNE = null;
	private Context context;
	private ListView mListView;
	private ArrayList<Friend> list;
	private SoundAllocationAdapter adapter;
	private ImageButton mBackButton;
	private LinearLayout friendsContainer;
	private Button btnSave;
	private TextView mPeopleNum;
	private ImageView saveButton;
	/**
	 * Next page to request. It starts at 1, rises after each non-empty page and goes back to 1
	 * whenever the search text changes.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Total member count reported by the server. The value -1 means not known yet, which lets
	 * loadUsers always request the first page.
	 */
	private int mumberCount = -1;
	private EditText editText;
	private ImageView clear;
	/**
	 * Members shown in the avatar strip. The list is static and shared, so init clears it to drop
	 * picks left by an earlier instance.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	/**
	 * Result list built by setJurisdiction; on a successful request it becomes
	 * C_COMMUNE.soundmanagers.
	 */
	private ArrayList<Friend> tempListPara = new ArrayList<Friend>();
	/**
	 * Position just past the last visible row, updated in onScroll and compared with list size to
	 * decide when to page.
	 */
	private int lastItem;
	private int firstItem;
	/**
	 * Starts at the number of existing managers. Unmarking an existing manager lowers it (never
	 * below zero) and marking one again raises it; onItemClick uses it in the limit check.
	 */
	private int currentManagerNumber = C_COMMUNE.soundmanagers.size();
	/**
	 * Raised on every text change. A search response whose captured serial no longer matches is
	 * dropped, so results for old text never mix into the list.
	 */
	private int searchSerial = 0;
	/**
	 * After the first marking pass, managers' tempMark is no longer forced to true, so
	 * deselections made on this screen survive further page loads.
	 */
	private boolean managersMarked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.sound_allocation);
		// init must run first, since loadUsers reads editText and list.
		init();

		loadUsers(true);

	}

	protected void onResume() {
		super.onResume();
		// The cursor stays hidden until the field is touched or gains focus.
		editText.setCursorVisible(false);
	};

	private void init() {

		editText = (EditText) findViewById(R.id.search_content);

		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {

				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);// 再次点击显示光标
				}

				// Returning false leaves the touch to the EditText's own handling, so focus and
				// the keyboard still work.
				return false;
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					editText.setCursorVisible(true);
				} else {
					editText.setCursorVisible(false);
				}
			}
		});

		clear = (ImageView) findViewById(R.id.a2);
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

				// The search text itself is read again inside loadUserseach.
				editText.getText().toString().trim();
				list.clear();
				PAGE_INDEX = 1;
				mumberCount = -1;
				// Raised before the request starts, so responses already in flight for older text
				// are ignored.
				searchSerial++;
				loadUserseach(false);

			}
		});

		// Avatars and the people count start empty on every new screen.
		tempList.clear();
		mBackButton = (ImageButton) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.list_view);
		list = new ArrayList<Friend>();
		adapter = new SoundAllocationAdapter(context, list);
		mListView.setAdapter(adapter);
		
		btnSave = (Button) findViewById(R.id.right_btn);

		mBackButton.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
		mPeopleNum = (TextView) findViewById(R.id.people_num);
		saveButton = (ImageView) findViewById(R.id.start_chat);
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, "0"));
		saveButton.setOnClickListener(this);

		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pages when scrolling stops with the last row visible. Example: list size 20,
				// first visible 12, 8 visible gives lastItem 20, so the next page loads with the
				// current search text.
				if (lastItem == list.size()
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					loadUsers(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				SoundAllocation.this.firstItem = firstVisibleItem;
			}
		});
	}

	/**
	 * Loads the next page for the current search text. Marked members of each page are appended
	 * before unmarked ones.
	 */
	private void loadUsers(final boolean isShow) {
		// Stops paging once the list reaches total minus one. Example: total 21 stops at 20 rows.
		// An unknown total (-1) or zero never stops the request.
		if (mumberCount > 0 && list.size() >= mumberCount - 1) {
			return;
		}

		API_GetCommuneMemberList reqFriendList = new API_GetCommuneMemberList();
		reqFriendList.comid = C_COMMUNE.comid;
		reqFriendList.name = editText.getText().toString().trim();
		reqFriendList.page = "" + PAGE_INDEX;
		new NetworkAsyncTask(context, 562, reqFriendList,
				new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						GetCommuneMembers_Result userList_Result = (GetCommuneMembers_Result) result;

						// An empty page changes neither PAGE_INDEX nor the total, so a later
						// scroll asks for the same page again.
						if (userList_Result.members == null
								|| userList_Result.members.size() == 0) {
							return;
						}

						SoundAllocation.this.mumberCount = userList_Result.total;
						SoundAllocation.this.PAGE_INDEX++;

						// Only the first member per page with group_id "6" is removed; breaking
						// right after the removal means the index shift is never hit.
						for (int i = 0; i < userList_Result.members.size(); i++) {// 筛选出部落长（group_id = 6）
							Friend friend = userList_Result.members.get(i);
							Log.i("AAA", "group_id = "+userList_Result.members.get(i).group_id);
							if(friend.group_id.equals("6")){
								userList_Result.members.remove(i);
								Log.i("AAA", "leader has removed");
								break;
							}
							
						}
						
						// Each member whose uid matches a sound manager takes that manager's mark
						// and becomes not changeable. On the first pass every manager is forced to
						// tempMark true before being compared.
						for (int i = 0; i < userList_Result.members.size(); i++) {// of All members
							
							Friend friend = userList_Result.members.get(i);
								
							for(int j=0; j<C_COMMUNE.soundmanagers.size(); j++){// sound managers
								if(!managersMarked){
									C_COMMUNE.soundmanagers.get(j).tempMark = true;
								}
								if(friend.uid.equals(C_COMMUNE.soundmanagers.get(j).uid)){
									friend.tempMark = C_COMMUNE.soundmanagers.get(j).tempMark;					// true means who has audio jurisdiction;
									friend.isChangable = false;
								}
							}
							managersMarked = true;
						}
						
						// Two passes put marked members before unmarked ones within this page
						// only; rows from earlier pages keep their places.
						for(Friend f:userList_Result.members){
							if(f.tempMark){
								SoundAllocation.this.list.add(f);
							}
						}
						
						for(Friend f:userList_Result.members){
							if(!f.tempMark){
								SoundAllocation.this.list.add(f);
							}
						}
						
						SoundAllocation.this.adapter.notifyDataSetChanged();

					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), isShow).execute();
	}

	/**
	 * Search variant of loadUsers. It ignores stale responses, has no total-based stop, appends a
	 * page in server order, re-marks the whole list and leaves isChangable untouched.
	 */
	private void loadUserseach(final boolean isShow) {
		// Serial captured at request time and compared when the result arrives.
		final int serial = searchSerial;
		API_GetCommuneMemberList reqFriendList = new API_GetCommuneMemberList();
		reqFriendList.comid = C_COMMUNE.comid;
		reqFriendList.name = editText.getText().toString().trim();
		reqFriendList.page = "" + PAGE_INDEX;
		new NetworkAsyncTask(context, 562, reqFriendList,
				new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						if (serial != searchSerial) {
							return;
						}
						GetCommuneMembers_Result userList_Result = (GetCommuneMembers_Result) result;

						if (userList_Result.members == null
								|| userList_Result.members.size() == 0) {
							return;
						}

						SoundAllocation.this.mumberCount = userList_Result.total;
						SoundAllocation.this.PAGE_INDEX++;

						for (int i = 0; i < userList_Result.members.size(); i++) {
							Friend friend = userList_Result.members.get(i);
							Log.i("AAA", "group_id = "+userList_Result.members.get(i).group_id);
							if(friend.group_id.equals("6")){
								userList_Result.members.remove(i);
								Log.i("AAA", "leader has removed");
								break;
							}
							
						}
						
						SoundAllocation.this.list
								.addAll(userList_Result.members);

						// Walks the full list, not just the new page, so marks on earlier rows are
						// refreshed from soundmanagers on every search page.
						for (int i = 0; i < list.size(); i++) {
							Friend friend = list.get(i);
							
							for(int j=0; j<C_COMMUNE.soundmanagers.size(); j++){
								if(!managersMarked){
									C_COMMUNE.soundmanagers.get(j).tempMark = true;	// true means who has audio jurisdiction;
								}
								if(friend.uid.equals(C_COMMUNE.soundmanagers.get(j).uid)){
									friend.tempMark = C_COMMUNE.soundmanagers.get(j).tempMark;						// true means who has audio jurisdiction;
								}
							}
							managersMarked = true;
						}

						SoundAllocation.this.adapter.notifyDataSetChanged();

					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), isShow).execute();

	}

	@Override
	public void onClick(View v) {
		// right_btn broadcasts CommuneManagement.FINISH_ACTION, then closes. start_chat saves. a2
		// clears the search, which through the TextWatcher reloads from page 1.
		switch (v.getId()) {
		case R.id.right_btn:
			sendBroadcast(new Intent(CommuneManagement.FINISH_ACTION));
			finish();
			break;
		case R.id.start_chat:
			setJurisdiction();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.a2:
			editText.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Friend friend = list.get(position);
		
		// Counts marked rows among loaded ones before this row is toggled.
		int selectManagerNumber =0;
		for(int i=0; i<list.size(); i++){
			if(list.get(i).tempMark){
				selectManagerNumber++;
			}
		}
		
		// Unmarking clears the row, removes its avatar and clears the matching manager entry,
		// lowering currentManagerNumber once per matching uid.
		if (friend.tempMark) {
			
			Log.i("DDD", "groupID = " + friend.group_id);
			Log.i("DDD", "tempMark = " + friend.tempMark);
			Log.i("DDD", "--------------------------------");
			
			friend.tempMark = false;
			removeFromContainer(position);
			for(int j=0; j<C_COMMUNE.soundmanagers.size(); j++){
				if(friend.uid.equals(C_COMMUNE.soundmanagers.get(j).uid)){
					C_COMMUNE.soundmanagers.get(j).tempMark = false;
					if(currentManagerNumber>0){
						currentManagerNumber --;
					}
				}
			}
			
		} else if (friend.tempMark == false) {
			
			Log.i("DDD", "groupID = " + friend.group_id);
			Log.i("DDD", "tempMark = " + friend.tempMark);
			Log.i("DDD", "--------------------------------");
			
			
			// Marking is refused with a toast once six or more rows are already marked. With five
			// marked, the tap goes through and makes six.
			if(selectManagerNumber == 6 && currentManagerNumber == 0){
				showShortToast("最多只能设定6个发音会员！");
				return;
			}
			
			if(selectManagerNumber> 5){
				showShortToast("最多只能设定6个发音会员！");
				return;
			}else{
				
				// The avatar is added first. If the member is an existing manager, that entry is
				// re-marked and counted again.
				addToContainer(friend);
				friend.tempMark = true;
				for(int j=0; j<C_COMMUNE.soundmanagers.size(); j++){
					if(friend.uid.equals(C_COMMUNE.soundmanagers.get(j).uid)){
						C_COMMUNE.soundmanagers.get(j).tempMark = true;	// true means who has audio jurisdiction;
						currentManagerNumber ++;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends the friend to tempList, updates the count and adds a 40 dp avatar tagged with the
	 * uid, so removeFromContainer can find it by tag.
	 */
	private void addToContainer(Friend friend) {

		tempList.add(friend);
		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, "" + tempList.size()));
		ImageView heander = new ImageView(context);
		heander.setTag(friend.uid);
		int bander = R_CommonUtils.dip2px(context, 40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bander, bander);
		params.setMargins(5, 5, 5, 5);
		heander.setScaleType(ScaleType.FIT_XY);
		heander.setLayoutParams(params);

		// A default icon chosen by sex is used when avatar is not "1" and avatar_big is empty.
		// Otherwise avatar_big loads keyed by "U" plus uid.
		if (!(friend.avatar.equals("1") || !R_CommonUtils
				.isEmpty(friend.avatar_big))) {
			if (friend.sex.equals("1")) {
				heander.setImageResource(R.drawable.default_man_icon);
			} else {
				heander.setImageResource(R.drawable.default_woman_icon);
			}
		} else {

			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(heander,
					friend.avatar_big, "U" + friend.uid,
					new ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							if (imageDrawable != null
									&& !imageDrawable.isRecycled())
								imageView.setImageBitmap(imageDrawable);
						}
					});

			// A bitmap returned at once is shown directly; the callback covers one that arrives
			// later.
			if (bitmap != null && !bitmap.isRecycled()) {
				heander.setImageBitmap(bitmap);
			}

		}

		// Tapping an avatar removes that uid from tempList, unmarks matching rows and rebuilds the
		// strip; soundmanagers and currentManagerNumber stay unchanged.
		heander.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String fuid = (String) v.getTag();
				for (int i = 0; i < tempList.size(); i++) {
					if (tempList.get(i).uid.equals(fuid)) {
						tempList.remove(i);
					}
				}
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).uid.equals(fuid)) {
						list.get(i).tempMark = false;
					}
				}
				resetContainer();
				adapter.notifyDataSetChanged();

			}
		});
		friendsContainer.addView(heander);
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);

	}

	/**
	 * Rebuilds every avatar from tempList and resets the count, using the same icon and tap rules
	 * as addToContainer.
	 */
	private void resetContainer() {
		friendsContainer.removeAllViews();
		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, "" + tempList.size()));
		for (int i = 0; i < tempList.size(); i++) {
			Friend friend = tempList.get(i);
			ImageView heander = new ImageView(context);
			heander.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bander, bander);
			params.setMargins(5, 5, 5, 5);
			heander.setLayoutParams(params);

			if (!(friend.avatar.equals("1") || !R_CommonUtils
					.isEmpty(friend.avatar_big))) {
				if (friend.sex.equals("1")) {
					heander.setImageResource(R.drawable.default_man_icon);
				} else {
					heander.setImageResource(R.drawable.default_woman_icon);
				}
			} else {
				
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(heander, friend.avatar_big, 
						"U"+friend.uid, new ImageCallBack() {
					
							@Override
							public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
								if(imageDrawable != null && !imageDrawable.isRecycled())
									imageView.setImageBitmap(imageDrawable);
							}
						});

				if (bitmap != null && !bitmap.isRecycled()) {
					heander.setImageBitmap(bitmap);
				}
			
			}

			heander.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String fuid = (String) v.getTag();
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).uid.equals(fuid)) {
							tempList.remove(i);
						}
					}
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).uid.equals(fuid)) {
							list.get(i).tempMark = false;
						}
					}
					resetContainer();
					adapter.notifyDataSetChanged();

				}
			});
			friendsContainer.addView(heander);
		}
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}

	/**
	 * Removes the avatar and the tempList entry whose uid matches the list row at position, then
	 * refreshes the count and the list.
	 */
	private void removeFromContainer(int position) {
		ImageView view = (ImageView) friendsContainer
				.findViewWithTag(list.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}

		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).uid.equals(list.get(position).uid)) {
				tempList.remove(i);
			}
		}

		mPeopleNum.setText(R_CommonUtils.getString(context,
				R.string.people_num, "" + tempList.size()));

		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds the final manager list from the existing managers plus new picks, keeping only marked
	 * ones, then submits it unless it is unchanged or too long.
	 */
	private void setJurisdiction() {

		// A shallow copy: it holds the same Friend objects, so tempMark changes made on this
		// screen show through it.
		tempListPara = (ArrayList<Friend>) C_COMMUNE.soundmanagers.clone();

		// Drops from tempList anyone already a manager, restarting the scan after each removal.
		// Example: managers A,B and tempList B,C leave tempList C and tempListPara A,B,C.
		for(int i=0;i<tempList.size();i++){
			for(int z=0;z<tempListPara.size();z++){
				if( tempList.get(i).uid.equals(tempListPara.get(z).uid) ){
					tempList.remove(i);
					i=-1;// restart from the first element
					break;
				}
			}
		}
		tempListPara.addAll(tempList);
		
//		已经建立好了2个数组，一个是设定前的C_COMMUNE;另一个是设定后的tempListPara；
		for(int i=0;i<tempListPara.size();i++){
			// Removes unmarked entries, restarting from the start each time. Example: A unmarked
			// leaves B,C.
			if(tempListPara.get(i).tempMark==false){
				tempListPara.remove(i);
				i=-1;// restart from the first element
			}
		}
		// Compares with CommuneManagement.COMMUNE.soundmanagers by size and Friend.equals; an
		// unchanged set just closes. More than six shows a toast and keeps the screen open.
		if(CommuneManagement.COMMUNE.soundmanagers.size() == tempListPara.size() &&
				tempListPara.containsAll(CommuneManagement.COMMUNE.soundmanagers)){
			finish();
		}else if(tempListPara.size()>6){
			showShortToast("最多可以设定6个能发音的人！");
		}else{
			API_AssignAudioJurisdiction assignAudioJurisdiction = new API_AssignAudioJurisdiction();
			StringBuilder sb = new StringBuilder();
			
			for(int i=0;i<tempListPara.size();i++){
				sb.append(tempListPara.get(i).uid+",");
			}
			// Joins uids with commas and cuts the last one. Example: "12,34," becomes "12,34"; an
			// empty list sends "".
			assignAudioJurisdiction.uids=sb.substring(0, sb.length()>0?sb.length()-1:0);
			assignAudioJurisdiction.comid=C_COMMUNE.comid;
			new NetworkAsyncTask(context, 566,  assignAudioJurisdiction, new OnNetworkResult() {
	
				
				@Override
				public void onResultNull() {
					
				}
				
				@Override
				public void onResult(Object reust) {
					
					// Only after the server accepts is the new list stored, then user data is
					// reloaded before closing.
					C_COMMUNE.soundmanagers = tempListPara;
					FreshUserDetails();
				}
				
				@Override
				public void onException(API_Result obj) {
					showShortToast(obj.statusDesc);
				}
			}, getString(R.string.loading_doing), true).execute();
		} 
		
	}
	

	/**
	 * Refetches the current user's full info and replaces UserCache.USER_DATA. The old authCode is
	 * copied over first so it survives. The screen closes only on success; on error a toast is
	 * shown and it stays open.
	 */
	private void FreshUserDetails() {

		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103, infoByUid,
				new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {

						Login_Result freshData = (Login_Result) result;
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
						SoundAllocation.this.finish();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}

				}, getString(R.string.loading_doing), true)

		.execute();
	}

}
