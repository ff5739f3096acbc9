/*
 * Lets the user pick up to three members of the commune in C_COMMUNE and submit them as group "5"
 * holders. Member pages load from the server into list through the adapter, either on
 * scroll-to-bottom paging or on a fresh query after each edit of the search text. Tapping a row
 * toggles its tempMark flag and mirrors the choice into the avatar strip backed by the static
 * tempList. The start_chat button runs setJob, which merges the current managers with the new
 * picks and sends an assign request. On success it refreshes the cached user record through
 * FreshUserDetails and closes.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AssignLeader;
import com.ralviren.app.client.net.request.API_GetCommuneMemberList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommuneMembers_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.JobAllocationAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class JobAllocation extends ZDMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText editText;
	private Context context;
	private LinearLayout friendsContainer;
	private TextView mPeopleNum;
	private ImageButton mBackButton;
	private Button btnSave;
	private ListView mListView;
	private ArrayList<Friend> list;
	private JobAllocationAdapter adapter;
	/**
	 * Static and shared with the caller; it must be assigned before this activity is created,
	 * because the currentManagerNumber initializer reads its managers when the instance is
	 * constructed.
	 */
	public static Commune C_COMMUNE = null;
	private ImageView clear;
	/**
	 * Static, so picks made here can be read through the class; init clears it so each visit
	 * starts with an empty strip.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	private ArrayList<Friend> tempListPara = new ArrayList<Friend>();
	private ImageView saveButton;
	/**
	 * Next page to request; the search resets it to 1, and each non-empty reply increments it.
	 */
	private int PAGE_INDEX = 1;
	private int firstItem;
	private int lastItem;
	/**
	 * Server total from the last reply; -1 means unknown, which lets loadUsers fetch the first
	 * page.
	 */
	private int mumberCount = -1;
	/**
	 * Incremented for every search so that replies to older searches can be recognised and
	 * dropped.
	 */
	private int searchSeq = 0;
	/**
	 * False until the first reply arrives; that pass sets tempMark on every existing manager so
	 * they start selected.
	 */
	private boolean managersMarked = false;
	/**
	 * Count of existing managers still selected, seeded as size minus one; for example, 3 managers
	 * give 2 and none give 0.
	 */
	private int currentManagerNumber = C_COMMUNE.managers.size() > 0? C_COMMUNE.managers.size() -1 : 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.job_allocation);
		init();
		loadUsers(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The cursor is shown only after a touch or while the field has focus, as set up in init.
		editText.setCursorVisible(false);
	}
	
	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
				String tempString = editText.getText().toString().trim();
				list.clear();
				PAGE_INDEX = 1;
				mumberCount = -1;
				loadUserseach(false);
			}
		});
		tempList.clear();
		mBackButton = (ImageButton) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.list_view);
		list = new ArrayList<Friend>();
		adapter = new JobAllocationAdapter(context, list);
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
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// lastItem is the index just past the last visible row, so an idle scroll that
				// shows the final row asks for the next page, and loadUsers decides whether one
				// exists.
				if (lastItem == list.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadUsers(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
	}

	private void loadUsers(final boolean isShow) {
		// Loads while the total is unknown or the list is more than one short of it; with total 25
		// and 20 rows loaded, 20 < 24 fetches, but with 24 rows no more pages are requested.
		if ((mumberCount <= 0) || (list.size() < mumberCount -1)) {
				API_GetCommuneMemberList reqFriendList = new API_GetCommuneMemberList();
				reqFriendList.comid = C_COMMUNE.comid;
				reqFriendList.name = editText.getText().toString().trim();
				reqFriendList.page = "" + PAGE_INDEX;
			new NetworkAsyncTask(context, 562, reqFriendList,
					new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							final GetCommuneMembers_Result userList_Result = (GetCommuneMembers_Result) result;
							// An empty or missing page leaves the page index and total unchanged,
							// so the same page is requested again on the next scroll.
							if ((userList_Result.members == null) || (userList_Result.members.size() == 0)) {
								return;
							}

							mumberCount = userList_Result.total;
							PAGE_INDEX++;

							// group "6" is the commune leader, who is not listed
							for( int i = 0; i < userList_Result.members.size(); i++ ){
                                Friend friend  = userList_Result.members.get(i);
								Log.i("AAA", "group_id = " + userList_Result.members.get(i).group_id);
								// Only the first group "6" entry in a page is removed, and the
								// loop stops there.
								if(friend.group_id.equals("6")){
									userList_Result.members.remove(i);
									Log.i("AAA", "leader has removed" );
									break;
								}
							}
							
							// Only the rows just appended are decorated, since earlier rows were
							// handled by previous pages.
							int start = list.size();
							list.addAll(userList_Result.members);
							for (int i = start; i < list.size(); i++) {
								Friend friend = list.get(i);
								if(friend.group_id.equals("5")){
									friend.tempString = "(副会长)";
								}
								for (int j = 0; j < C_COMMUNE.managers.size(); j++) {
									// On the first page each manager is marked once; after that
									// the managers' own flags, which onItemClick may clear, are
									// copied onto matching rows so a deselection survives paging.
									if (!managersMarked) {
										C_COMMUNE.managers.get(j).tempMark = true;
									}
									if (friend.uid.equals(C_COMMUNE.managers.get(j).uid)) {
										friend.tempMark = C_COMMUNE.managers.get(j).tempMark;
									}
								}
							}
							managersMarked = true;
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), isShow).execute();
		}
	}

	private void loadUserseach(final boolean isShow) {
		final int seq = ++searchSeq;
		API_GetCommuneMemberList reqFriendList = new API_GetCommuneMemberList();
		reqFriendList.comid = C_COMMUNE.comid;
		reqFriendList.name = editText.getText().toString().trim();
		reqFriendList.page = "" + PAGE_INDEX;
		new NetworkAsyncTask(context, 562, reqFriendList,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						// A reply is applied only if no newer search started meanwhile; typing "a"
						// then "ab" gives seq 1 and 2, so a late reply for seq 1 is ignored.
						if (seq != searchSeq) {
							return;
						}
						final GetCommuneMembers_Result userList_Result = (GetCommuneMembers_Result) result;
						if ((userList_Result.members == null) || (userList_Result.members.size() == 0)) {
							return;
						}

						mumberCount = userList_Result.total;
						PAGE_INDEX++;

						for( int i = 0; i < userList_Result.members.size(); i++ ){
							Friend friend  = userList_Result.members.get(i);
							Log.i("AAA", "group_id = " + userList_Result.members.get(i).group_id);
							if(friend.group_id.equals("6")){
								userList_Result.members.remove(i);
								Log.i("AAA", "leader has removed" );
								break;
							}
						}

						list.addAll(userList_Result.members);
						// Unlike loadUsers this pass walks the whole list from index 0, reapplying
						// the label and the manager flags to every row.
						for (int i = 0; i < list.size(); i++) {
							Friend friend = list.get(i);
							if(friend.group_id.equals("5")){
								friend.tempString = "(副会长)";
							}
							for (int j = 0; j < C_COMMUNE.managers.size(); j++) {
								if (!managersMarked) {
									C_COMMUNE.managers.get(j).tempMark = true;
								}
								if (friend.uid.equals(C_COMMUNE.managers.get(j).uid)) {
									friend.tempMark = C_COMMUNE.managers.get(j).tempMark;
								}
							}
						}
						managersMarked = true;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), isShow).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_btn:
				// Other screens listening for this broadcast can close along with this one.
				sendBroadcast(new Intent(CommuneManagement.FINISH_ACTION));
				finish();
				break;
			case R.id.start_chat:
				setJob();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.a2:
				// Clearing the text fires afterTextChanged, which reloads the unfiltered first
				// page.
				editText.setText("");
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Friend friend = list.get(position);

		// Counts every row currently marked, including existing managers, before this tap changes
		// anything.
		int selectManagerNumber = 0;
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).tempMark){
				selectManagerNumber++;
			}
		}

		if (friend.tempMark) {
			Log.i("DDD", "groupID = " + friend.group_id);
			Log.i("DDD", "tempMark = " + friend.tempMark);
			Log.i("DDD", "--------------------------------");
			friend.tempMark = false;
			// Removes the avatar and the tempList entry while the row is still at this position,
			// because removeFromContainer looks the row up by position.
			removeFromContainer(position);
			for(int j = 0; j < C_COMMUNE.managers.size(); j++){
				if(friend.uid.equals(C_COMMUNE.managers.get(j).uid)){
					C_COMMUNE.managers.get(j).tempMark = false;
					// The counter never goes below zero, even if it was seeded one lower than the
					// manager count.
					if(currentManagerNumber > 0)
						currentManagerNumber--;
				}
			}
		} else if (friend.tempMark == false) {
			Log.i("DDD", "groupID = " + friend.group_id);
			Log.i("DDD", "tempMark = " + friend.tempMark);
			Log.i("DDD", "--------------------------------");

			// The cap is three; with current 2 and selected 2 the counts match and only selected >
			// 3 blocks, while with current 0 and selected 3 the tap is refused.
			if(currentManagerNumber != selectManagerNumber){
				if( selectManagerNumber == 3 && currentManagerNumber == 0) {
					showShortToast("最多只能设定3个副会长！");
					return;
				}else if(currentManagerNumber + selectManagerNumber > 3){
					showShortToast("最多只能设定3个副会长！");
					return;
				}
			}else if (selectManagerNumber > 3) {
				showShortToast("最多只能设定3个副会长！");
				return;
			}

			// The avatar is added before the flag is set, and the matching manager flag and
			// counter only change for users who were already managers.
			addToContainer(friend);
			friend.tempMark = true;
			for(int j = 0; j < C_COMMUNE.managers.size(); j++){
				if(friend.uid.equals(C_COMMUNE.managers.get(j).uid)){
					C_COMMUNE.managers.get(j).tempMark = true;
					currentManagerNumber++;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void addToContainer(final Friend friend) {
		// Adds to the shared list first, so the count label shows the new size.
		tempList.add(friend);
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size() + ""));
		ImageView header = new ImageView(context);
		header.setTag(friend.uid);
		// Each avatar is a 40 dp square tagged with the uid, the tag removeFromContainer and the
		// click handler use to find it.
		int bander = R_CommonUtils.dip2px(context, 40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
		params.setMargins(5, 5, 5, 5);
		header.setScaleType(ImageView.ScaleType.FIT_XY);
		header.setLayoutParams(params);
		// A remote avatar is requested when the avatar flag is "1" or a large avatar URL exists;
		// otherwise a default icon is chosen by sex, "1" giving the male icon.
		if (friend.avatar.equals("1") || !R_CommonUtils.isEmpty(friend.avatar_big)) {
			Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header, 
					friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
							if( imageDrawable != null && !imageDrawable.isRecycled() ) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});
			// A non-null return is a bitmap available at once; otherwise the callback sets the
			// image once loading completes.
			if( bitmap != null && !bitmap.isRecycled() ) {
				header.setImageBitmap(bitmap);
			}
		} else {
			if (friend.sex.equals("1")) {
				header.setImageResource(R.drawable.default_man_icon);
			} else {
				header.setImageResource(R.drawable.default_woman_icon);
			}
		}
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an avatar unselects that user in both lists and then rebuilds the strip
				// from tempList rather than removing the single view.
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
		friendsContainer.addView(header);
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	private void resetContainer() {
		// Rebuilds every avatar from tempList with the same sizing, loading and click rules as
		// addToContainer, and refreshes the count label.
		friendsContainer.removeAllViews();
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size() + ""));
		for (int i = 0; i < tempList.size(); i++) {
			Friend friend = tempList.get(i);
			ImageView header = new ImageView(context);
			header.setTag(friend.uid);
			int bander = R_CommonUtils.dip2px(context, 40);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
			params.setMargins(5, 5, 5, 5);
			header.setLayoutParams(params);
			if (friend.avatar.equals("1") || !R_CommonUtils.isEmpty(friend.avatar_big)) {
				Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header,
						friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
							@Override
							public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
								if( imageDrawable != null && !imageDrawable.isRecycled() ) {
									imageView.setImageBitmap(imageDrawable);
								}
							}
						});
				if( bitmap != null && !bitmap.isRecycled() ) {
					header.setImageBitmap(bitmap);
				}
			} else {
				if (friend.sex.equals("1")) {
					header.setImageResource(R.drawable.default_man_icon);
				} else {
					header.setImageResource(R.drawable.default_woman_icon);
				}
			}
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fuid = (String) v.getTag();
					for (int j = 0; j < tempList.size(); j++) {
						if (tempList.get(j).uid.equals(fuid)) {
							tempList.remove(j);
						}
					}
					for (int k = 0; k < list.size(); k++) {
						if (list.get(k).uid.equals(fuid)) {
							list.get(k).tempMark = false;
						}
					}
					resetContainer();
					adapter.notifyDataSetChanged();
				}
			});
			friendsContainer.addView(header);
		}
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(len, 0);
	}

	private void removeFromContainer(int position) {
		// Matches by the uid tag; a missing view is skipped, and the tempList entry and count are
		// still updated.
		ImageView view = (ImageView) friendsContainer.findViewWithTag(list
				.get(position).uid);
		if (view != null) {
			friendsContainer.removeView(view);
		}
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).uid.equals(list.get(position).uid)) {
				tempList.remove(i); 
			}
		}
		mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, tempList.size() + ""));
		int len = friendsContainer.getHorizontalFadingEdgeLength();
		friendsContainer.scrollTo(0, len);
	}

	private void setJob() {
		// Works on a copy so the manager list itself is not changed until the server confirms.
		tempListPara = (ArrayList<Friend>) C_COMMUNE.managers.clone();
		for (int i = 0; i < tempListPara.size(); i++) {
			if (tempListPara.get(i).group_id.equals("6")) {
				tempListPara.remove(i);
			}
		}

		// Drops picks that are already in the manager copy; after each removal i becomes -1, and
		// the loop increment brings it to 0, so the scan restarts at the front.
		for (int i = 0; i < tempList.size(); i++) {
			int z = i;
			for (int j = 0; j < tempListPara.size(); j++) {
				if (tempList.get(z).uid.equals(tempListPara.get(j).uid)) {
					tempList.remove(z);
					// restart the scan from the first element
					i = -1;
					break;
				}

			}
		}
		// After the merge, unmarked entries are removed, so managers the user deselected fall out
		// of the request.
		tempListPara.addAll(tempList);
		for (int i = 0; i < tempListPara.size(); i++) {
			if(!tempListPara.get(i).tempMark){
				tempListPara.remove(i);
				// restart the scan from the first element
				i = -1;
			}
		}
		// If the result has the same size as the current managers and contains them all, nothing
		// changed and the screen closes without a request.
		if(CommuneManagement.COMMUNE.managers.size() == tempListPara.size() && tempListPara.containsAll(CommuneManagement.COMMUNE.managers)){
			finish();
		}else

		if(tempListPara.size() > 3) {
			showShortToast("最多可以设定3个副会长！");
		}else {
			API_AssignLeader assignLeader = new API_AssignLeader();
			assignLeader.uids = new ArrayList<String>();
			for (int i = 0; i < tempListPara.size(); i++) {
				// Only marked entries are sent, and each uid is assigned group "5" within this
				// commune.
				if(tempListPara.get(i).tempMark){
					assignLeader.uids.add(tempListPara.get(i).uid);
				}
			}
			assignLeader.group_id = "5";
			assignLeader.comid = C_COMMUNE.comid;
			new NetworkAsyncTask(context, 566, assignLeader,
					new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {

						}

						@Override
						public void onResult(Object result) {
							// On success the shared manager list is replaced by the submitted
							// entries, each now tagged group "5", so other screens see the new set
							// before the refresh.
							CommuneManagement.COMMUNE.managers.clear();
							for (int i = 0; i < tempListPara.size(); i++) {
								if(tempListPara.get(i).tempMark){
									Friend f = tempListPara.get(i);
									f.group_id = "5";
									CommuneManagement.COMMUNE.managers.add(f);
								}
							}
							FreshUserDetails();
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}, getString(R.string.loading_doing), true).execute();
		}
	}

	private void FreshUserDetails(){
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		// Reloads the signed-in user's full record so the cache reflects the new assignment.
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context, 103, infoByUid,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}
					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result)result;
						// The fetched record replaces the cache, and the existing authCode is
						// carried over onto it; the screen closes only after this succeeds.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
						finish();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
}
