/*
 * Lists recent one-to-one chat partners from the local database as selectable rows, leaving out
 * anyone already in BlackListManageActivity's list. The confirm button sends the chosen uids to
 * the server as one comma-joined string. On success, matching chats are removed from
 * TabChat.chatItems and the database, those friends are deleted locally, refresh and close intents
 * are broadcast, and the screen finishes. onCreate must call init before loadFriendList and
 * ExceptBlack, since both fill the list object the adapter already holds.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddBlackList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.RecentPeopleAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 选择最近联系人加入黑名单
 */
public class RecentPeopleListActivity extends ZDMBaseActivity implements View.OnClickListener{
	private ImageButton mBackButton;
	private Button		mSureButton;
	private ListView	mListView;
	
	/**
	 * Static, so the selection outlives this instance. addBlack fills it and the success callback
	 * reads it after the request returns.
	 */
	public static ArrayList<Friend> tempList = new ArrayList<Friend>();
	
	/**
	 * This is the same list object the adapter wraps. It is only filled and filtered in place,
	 * never replaced, so the adapter always shows the current contents.
	 */
	private ArrayList<Friend> list ;
	private RecentPeopleAdapter adapter;
	
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_blacklist_members_select_layout);
		init();
		loadFriendList();
		ExceptBlack();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so they reflect the list as onCreate left it.
		adapter.notifyDataSetChanged();
	}
	
	private void init(){
		mBackButton =(ImageButton) findViewById(R.id.settings_blacklist_members_selelct_back_button);
		mSureButton =(Button) findViewById(R.id.settings_blacklist_members_selelct_sure_button);
		mListView=(ListView) findViewById(R.id.settings_blacklist_members_selelct_list);
		
		list = new ArrayList<Friend>();
		adapter = new RecentPeopleAdapter(context, list);
		mListView.setAdapter(adapter);
		
		mSureButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}
	
	private void loadFriendList(){
		// Only items whose itemID starts with "usr" become rows, and four fixed ids are skipped.
		// The Friend uid comes from toID, not from itemID.
		ArrayList<ChatItem> users = DBManager.getInstance().getRecentChatItems(UserCache.getUid());
		for (int i = 0; i < users.size(); i++) {
			if(users.get(i).itemID.startsWith("usr")){
				if(!users.get(i).itemID.equals("usr1") && !users.get(i).itemID.equals("usr2") && !users.get(i).itemID.equals("usr3") && !users.get(i).itemID.equals("usr4")){
					Friend user = new Friend();
					user.uid = users.get(i).toID;
					user.nickname = users.get(i).userName;
					user.avatar_big = users.get(i).header;
					list.add(user);
				}
			}
		}
	}
	/**
	 * 判断是否已在黑名单列表中
	 */
	private void ExceptBlack(){ 
		// Filtering is skipped when either list is null or empty.
		if(BlackListManageActivity.list!=null
			&&BlackListManageActivity.list.size()>0
			&&list!=null&&list.size()>0){
			for(int i=0;i<BlackListManageActivity.list.size();i++){
				String id = BlackListManageActivity.list.get(i).uid;
				for (int j = 0; j < list.size(); j++) {
					if (id.equals(list.get(j).uid)) {
						list.remove(list.get(j));
					}
				}
			}
		}
	}
	
	/**
	 * 提交加入黑名单
	 */
	private void addBlack(){
		// Cleared first so that rows picked in an earlier attempt are not sent again.
		tempList.clear();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isSelect)
				tempList.add(list.get(i));
		}
		
		// No request is made when no row is selected.
		if(tempList.size() != 0){
			API_AddBlackList api = new API_AddBlackList();
			StringBuffer sb = new StringBuffer();
			// Every uid except the last is followed by a comma, then the last is appended bare.
			// For example, uids 5, 8 and 9 give "5,8,9".
			for (int i = 0; i < tempList.size() - 1 ; i++) {
				sb.append(tempList.get(i).uid+",");
			}
			sb.append((tempList.get(tempList.size() - 1)).uid);
			api.buids = sb.toString();
			NetworkAsyncTask task = new NetworkAsyncTask(context, 517, 
					api, new NetworkAsyncTask.OnNetworkResult() {
				
				@Override
				public void onResultNull() {
					
				}
				
				@Override
				public void onResult(Object result) {
					// A chat matches when its itemID is "usr" plus a sent uid. After removing
					// index i, i-- rechecks the item that shifted into that slot, and break ends
					// the inner loop because that index is no longer valid.
					for (int i = 0; i < TabChat.chatItems.size(); i++) {
						for (int j = 0; j < tempList.size(); j++) {
							if(TabChat.chatItems.get(i).itemID.equals("usr" + tempList.get(j).uid)){
								TabChat.chatItems.remove(i);
								DBManager.getInstance().removeChatItem("usr" + tempList.get(j).uid, UserCache.getUid());
								DBManager.getInstance().delChatListByItemID("usr" + tempList.get(j).uid, UserCache.getUid());
								i--;
								break;
							}
						}
					}
					sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
					for (int i = 0; i < tempList.size(); i++) {
						DBManager.getInstance().deleteFriend(tempList.get(i).uid, UserCache.getUid());
					}
					// Tells the blacklist screen to reload before this screen closes.
					Intent intent = new Intent("refresh.blacklist");
					sendBroadcast(intent);
					finish();
				}
				
				@Override
				public void onException(API_Result obj) {
					// Shows the server's status description and keeps the screen open.
					showShortToast(obj.statusDesc);
				}
			}, R_CommonUtils.getString(context, R.string.loading_doing),true);
			task.execute();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_blacklist_members_selelct_back_button://加入黑名单页面返回
			finish();
			break;
		case R.id.settings_blacklist_members_selelct_sure_button://提交添加
			addBlack();
			break;

		default:
			break;
		}
	}
	/**
	 * Fetches the current user's full profile, with fetch_all set to "1", and replaces
	 * UserCache.USER_DATA with the result.
	 */
	private void FreshUserDetails(){
		API_GetUserInfoByUid api_GetUserInfoByUid = new API_GetUserInfoByUid();
		api_GetUserInfoByUid.uid =  UserCache.USER_DATA.uid;
		api_GetUserInfoByUid.fetch_all = "1";
		NetworkAsyncTask task =new NetworkAsyncTask(
				context, 103, api_GetUserInfoByUid, new NetworkAsyncTask.OnNetworkResult() {
					
					@Override
					public void onResultNull() {
						
					}
					
					@Override
					public void onResult(Object result) {
						Login_Result data = (Login_Result)result;
						// Copies the cached authCode into the new result before the swap, so the
						// session code survives the replacement.
						data.authCode = UserCache.USER_DATA.authCode;
						UserCache.USER_DATA = data;
					}
					
					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
		task.execute();
	}
}
