/*
 * Lets the user pick friends and add them to a blacklist. onCreate builds the screen, then
 * loadFriendList fills the list from the local friend cache, or, when that cache is empty, from a
 * friend-list request whose result is also saved to the database and to UserCache.CURFRIENDS.
 * Accounts with uid "3" or "4" are never offered, and friends already held in the static tempList
 * start out selected. The confirm button runs addBlack, which sends the selected uids and, on
 * success, refreshes the user data, deletes those friends locally, broadcasts "refresh.blacklist"
 * and closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddBlackList;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.FriendListAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 此类描述的是：黑名单的添加
 */
public class BlackListMemberActivity extends ZDMBaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Static, so it outlives this activity: it holds the friends chosen at the last confirm, and
     * on the next load any friend it contains (by Friend.equals) is shown as selected.
     */
    public static ArrayList<Friend> tempList = new ArrayList<Friend>();
    private Intent intent;
    private ImageButton mBackButton;
    private Button mSureButton;
    private TextView mTitleTextView;
    private String mTitleString;
    private ListView mListView;
    private FriendListAdapter adapter;
    /**
     * Rows shown by the adapter; addBlack later reads the isSelect flags from these same Friend
     * objects.
     */
    private ArrayList<Friend> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.settings_blacklist_members_select_layout);
        init();
        loadFriendList();
    }

    private void init() {
        intent = getIntent();
        // The title is taken from the "blacklistfrom" extra; getStringExtra returns null if the
        // extra is absent.
        mTitleString = intent.getStringExtra("blacklistfrom");
        mBackButton = (ImageButton) findViewById(R.id.settings_blacklist_members_selelct_back_button);
        mSureButton = (Button) findViewById(R.id.settings_blacklist_members_selelct_sure_button);
        mTitleTextView = (TextView) findViewById(R.id.settings_blacklist_members_selelct_title);
        mListView = (ListView) findViewById(R.id.settings_blacklist_members_selelct_list);
        // Created before loadFriendList runs, because both load paths only append to it.
        list = new ArrayList<Friend>();
        mTitleTextView.setText(mTitleString);
        mSureButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
    }

    private void loadFriendList() {
        ArrayList<Friend> ff = DBManager.getInstance().getCacheFriends(UserCache.USER_DATA.uid);
        // A non-empty cache is used directly; only an empty cache triggers the network request in
        // the else branch.
        if (ff.size() != 0) {
            Collections.sort(ff, DataUtil.friendComparator);
            list.addAll(ff);
            // 剔除公众号 3 和 4
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).uid.equals("3") || list.get(j).uid.equals("4")) {
                    // Removing shifts later items left, so j is stepped back to re-check the same
                    // index; for uids [3, 4, 7], index 0 drops 3, then drops 4, then keeps 7.
                    list.remove(j);
                    j--;
                }
            }
            // Marks rows already present in tempList so earlier choices show as selected.
            for (int i = 0; i < list.size(); i++) {
                if (tempList.contains(list.get(i))) {
                    list.get(i).isSelect = true;
                }
            }
            adapter = new FriendListAdapter(context, list);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            final API_GetFriendList reqFriendList = new API_GetFriendList();
            // Asynchronous request with code 516; the list is only filled inside onResult, so it
            // stays empty until the reply arrives.
            new NetworkAsyncTask(context, 516, reqFriendList, new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {

                }

                @Override
                public void onResult(Object result) {
                    GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
                    // A total of "0" only shows a toast; processing still continues with whatever
                    // friends the result holds.
                    if (friendList_Result.total.equals("0")) {
                        showShortToast(R_CommonUtils
                                .getString(context, R.string.no_data));
                    }
                    ArrayList<Friend> allList = new ArrayList<Friend>();
                    ArrayList<Friend> publics = new ArrayList<Friend>();
                    ArrayList<Friend> noramlList = new ArrayList<Friend>();
                    for (int i = 0; i < friendList_Result.friends.size(); i++) {
                        // Null entries are skipped and go into neither group.
                        if (friendList_Result.friends.get(i) == null) {

                        } else {
                            // Uids "3" and "4" are flagged as public accounts with header "0";
                            // every other friend gets its header letter recomputed through
                            // PinYinUtils.
                            if (friendList_Result.friends.get(i).uid.equals("3")) {// 公众号
                                friendList_Result.friends.get(i).is_pubaccount = 1;
                                friendList_Result.friends.get(i).headerChar = "0";
                                publics.add(friendList_Result.friends.get(i));
                            } else if (friendList_Result.friends.get(i).uid.equals("4")) {// 公众号
                                friendList_Result.friends.get(i).is_pubaccount = 1;
                                friendList_Result.friends.get(i).headerChar = "0";
                                publics.add(friendList_Result.friends.get(i));
                            } else {
                                friendList_Result.friends.get(i).is_pubaccount = 0;
                                friendList_Result.friends.get(i).headerChar = PinYinUtils.getHasLetterToHeadChar(friendList_Result.friends.get(i).headerChar);
                                noramlList.add(friendList_Result.friends.get(i));
                            }
                        }
                    }
                    // Public accounts come first, then the sorted normal friends; this combined
                    // list is what is saved to the database and replaces UserCache.CURFRIENDS.
                    allList.addAll(publics);
                    Collections.sort(noramlList, DataUtil.friendComparator);
                    allList.addAll(noramlList);
                    DBManager.getInstance().saveFriends(allList, UserCache.getUid());
                    UserCache.CURFRIENDS.clear();
                    UserCache.CURFRIENDS.addAll(allList);
                    // The rows shown come from the server array itself, sorted; public accounts
                    // are removed from them just below, as in the cache path.
                    Collections.sort(friendList_Result.friends, DataUtil.friendComparator);
                    list.addAll(friendList_Result.friends);
                    // 剔除公众号 3 和 4
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).uid.equals("3") || list.get(j).uid.equals("4")) {
                            list.remove(j);
                            j--;
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (tempList.contains(list.get(i))) {
                            list.get(i).isSelect = true;
                        }
                    }
                    adapter = new FriendListAdapter(context, list);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onException(API_Result obj) {
                    // Shows the status description the failed call returned.
                    showShortToast(obj.statusDesc);
                }
            }, getString(R.string.loading_doing), true).execute();
        }
    }

    private void addBlack() {
        // tempList is rebuilt from the current flags, so friends that were deselected drop out of
        // it.
        tempList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect) {
                tempList.add(list.get(i));
            }
        }
        // With nothing selected, no request is sent and the screen stays open.
        if (tempList.size() != 0) {
            final API_AddBlackList api_AddBlackList = new API_AddBlackList();
            // 把选中的uid用逗号拼接起来
            StringBuffer sb = new StringBuffer();
            // Every uid but the last gets a trailing comma, and the last is added bare; for uids
            // 5, 8 and 9 this gives "5,8,9". The size check above guarantees a last element
            // exists.
            for (int i = 0; i < tempList.size() - 1; i++) {
                sb.append(tempList.get(i).uid + ",");
            }
            sb.append(tempList.get(tempList.size() - 1).uid);
            api_AddBlackList.buids = sb.toString();
            new NetworkAsyncTask(context, 517, api_AddBlackList, new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {

                }

                @Override
                public void onResult(Object result) {
                    // Starts a separate request for fresh user details; finish below does not wait
                    // for it.
                    FreshUserDetails();
                    for (int i = 0; i < tempList.size(); i++) {
                        // Each blacklisted friend is removed from the local friend cache of the
                        // current user.
                        DBManager.getInstance().deleteFriend(tempList.get(i).uid, UserCache.USER_DATA.uid);
                    }
                    // Other screens registered for the "refresh.blacklist" action are told to
                    // reload.
                    Intent intent = new Intent("refresh.blacklist");
                    sendBroadcast(intent);
                    finish();
                }

                @Override
                public void onException(API_Result obj) {
                    showShortToast(obj.statusDesc);
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();

        }
    }

    @Override
    public void onClick(View v) {
        // The back button leaves without sending anything; the confirm button submits the
        // selection.
        switch (v.getId()) {
            case R.id.settings_blacklist_members_selelct_back_button:// 返回按钮
                finish();
                break;
            case R.id.settings_blacklist_members_selelct_sure_button:// 保存
                addBlack();
                break;
        }
    }

    /**
     * Reloads the current user's details with fetch_all set to "1", using request code 103, and
     * stores the reply as the new USER_DATA.
     */
    private void FreshUserDetails() {
        API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
        infoByUid.uid = UserCache.USER_DATA.uid;
        infoByUid.fetch_all = "1";
        new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                Login_Result freshData = ((Login_Result) result);
                // The current authCode is copied onto the reply before it replaces USER_DATA, so
                // the cached auth code is kept whatever the reply holds.
                freshData.authCode = UserCache.USER_DATA.authCode;
                UserCache.USER_DATA = freshData;
            }

            @Override
            public void onException(API_Result obj) {
                // On failure USER_DATA is left unchanged and the status description is shown.
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

}
