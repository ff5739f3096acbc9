/*
 * Shows the current user's blacklist and lets them remove entries or open BlackListFromActivity to
 * add one. onCreate builds the adapter over the static list, then loadBlackList fetches the
 * entries, sorts them and replaces the list contents in place. A row asks for removal by sending
 * REMOVE_MEMBER_MSG to the handler with its position in arg1. That calls removeBlackList, which on
 * success drops the row and refetches the user's profile into UserCache. A "refresh.blacklist"
 * broadcast received while the activity is alive triggers a full reload.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetBlackList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveBlackList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetBlackList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.BlackListAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 黑名单界面
 */
public class BlackListAddActivity extends ZDMBaseActivity implements
		View.OnClickListener {
	
	private Button mAddButton;
	private ListView mListView;
	/**
	 * Static, but init assigns a new list on each onCreate and hands that same instance to the
	 * adapter. Updates must therefore mutate it with clear, addAll and remove, followed by
	 * notifyDataSetChanged, rather than reassign it.
	 */
	public static ArrayList<BlackListMember> list;
	private BlackListAdapter adapter;
	private ImageButton mBackButton;
	private Context context;
	private Intent intent = null;
	/**
	 * Any component that broadcasts this action makes the screen reload the blacklist from the
	 * server.
	 */
	public final static String action = "refresh.blacklist";
	 
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(action)) {
            	loadBlackList();
            } 
        }

    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_blacklist_add_layout);
		init();
		// Must follow init, because the result callback writes into list and notifies the adapter
		// created there.
		loadBlackList();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.settings_blacklist_add_back_button);
		mAddButton = (Button) findViewById(R.id.settings_blacklist_add_button);
		mListView = (ListView) findViewById(R.id.settings_blacklist_view);
		list = new ArrayList<BlackListMember>();
		adapter = new BlackListAdapter(context, list, handler, 1);
		mListView.setAdapter(adapter);
		mAddButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * 加载黑名单列表
	 */
	private void loadBlackList() {
		API_GetBlackList reqBlackList = new API_GetBlackList();
		new NetworkAsyncTask(context,
				515, reqBlackList,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						GetBlackList_Result rst = (GetBlackList_Result) result;
						// total is compared as a string. A "0" only adds the no-data toast, and
						// the code still falls through to clear the list, so stale rows disappear.
						if (rst.total.equals("0")) {
							showShortToast(R_CommonUtils.getString(context,
									R.string.no_data));
						}
						// Sorts the server's list in place before it is copied, so rows appear in
						// DataUtil.BlackListComparator order.
						Collections.sort(rst.blacks,
								DataUtil.BlackListComparator);
						list.clear();
						list.addAll(rst.blacks);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}

	private void removeBlackList(final int position) {
		API_RemoveBlackList api_RemoveBlackList = new API_RemoveBlackList();
		// The uid is read when the request is built. The same position is reused in the callback
		// to remove the row.
		api_RemoveBlackList.buid = list.get(position).uid;
		new NetworkAsyncTask(context,
				518,
				api_RemoveBlackList, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						// Removes the row locally instead of reloading the whole list, then
						// refreshes the cached user profile.
						list.remove(position);
						adapter.notifyDataSetChanged();
						FreshUserDetails();
						API_Result rst = (API_Result) result;
						showShortToast(rst.statusDesc);
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, R_CommonUtils.getString(context, R.string.loading_doing),
				true).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_blacklist_add_back_button:
			finish();
			break;
		case R.id.settings_blacklist_add_button:
			// Returning from this screen does not reload the list. New entries appear only through
			// the broadcast receiver or a fresh onCreate.
			intent = new Intent();
			intent.setClass(context, BlackListFromActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * The no-argument Handler is bound to the thread that creates the activity, so removal
	 * requests from the adapter run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REMOVE_MEMBER_MSG:
				int position = msg.arg1;
				removeBlackList(position);
				break;
			}
		};
	};
	public final static int REMOVE_MEMBER_MSG = 1;

	@Override
	protected void onResume() {
		super.onResume();
		// This only redraws the current list contents. It does not fetch from the server.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		IntentFilter filter = new IntentFilter();   
        filter.addAction(action);  
        // Registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);  
	}
	
	
	private void FreshUserDetails() {
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		// Requires UserCache.USER_DATA to be set, since its uid is dereferenced without a check.
		infoByUid.uid = UserCache.USER_DATA.uid;
		infoByUid.fetch_all = "1";
		new NetworkAsyncTask(context,
				103, infoByUid,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}

					@Override
					public void onResult(Object result) {
						Login_Result freshData = (Login_Result) result;
						// The cached authCode is copied onto the fetched object before it replaces
						// USER_DATA, so the new cache entry keeps the session's code.
						freshData.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = freshData;
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
}
