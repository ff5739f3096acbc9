/*
 * Shows the signed-in user's blacklist, filters it by the typed nickname, and lets the user remove
 * members or add one by nickname. loadBlackList fetches the server list, sorts it, and refills two
 * lists: allList is the full copy and list is the filtered view the adapter displays. A row
 * reports a removal by sending REMOVE_MEMBER_MSG with its position; the user confirms in a dialog,
 * then removeBlackList deletes the member on the server and from both lists. A reload happens on
 * RELOAD_MEMBER_MSG or on a "refresh.blacklist" broadcast, and adding by nickname also clears that
 * user's chats and friend record locally.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddBlackListByNickname;
import com.ralviren.app.client.net.request.API_CheckRegisterNickName;
import com.ralviren.app.client.net.request.API_GetBlackList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveBlackList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.AddBlackByNickName_Result;
import com.ralviren.app.client.net.respons.GetBlackList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.BlackListAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 此类描述的是：黑名单管理页面
 */
public class BlackListManageActivity extends ZDMBaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself; onCreate sets it before init, which needs it to build the
     * adapter.
     */
    private Context context;
    private BlackListAdapter adapter;
    /**
     * Intent action the receiver listens for; receiving it makes the screen fetch the blacklist
     * again.
     */
    public static final String action = "refresh.blacklist";

    /**
     * Message codes the handler dispatches on; for REMOVE_MEMBER_MSG, arg1 carries the row
     * position.
     */
    public static final int REMOVE_MEMBER_MSG = 1;
    public static final int RELOAD_MEMBER_MSG = 2;
    private Intent intent = null;
    private ImageButton mBackButton;
    private Button mAddButton;
    private EditText editText;
    private ListView mListView;
    private RelativeLayout mLayout;
    /**
     * The filtered rows shown by the adapter. It is static, so every instance shares it and each
     * init replaces it.
     */
    public static ArrayList<BlackListMember> list;
    /**
     * The full sorted server result. The filter reads from it, and removals delete from it as
     * well.
     */
    private ArrayList<BlackListMember> allList;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equals(action)) {
                loadBlackList();
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The position indexes the filtered list, not allList, so a removal is resolved
            // against what is on screen.
            if (msg.what == REMOVE_MEMBER_MSG) {// 移出黑名单
                int position = msg.arg1;
                showRemoveDialog(position);
            }
            if (msg.what == RELOAD_MEMBER_MSG) {// 重新加载黑名单
                loadBlackList();
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlackListManageActivity.this.context = BlackListManageActivity.this;
        BlackListManageActivity.this.setContentView(R.layout.blacklist_manage_layout);
        // init must run before loadBlackList, because the load callback writes into lists and an
        // adapter that init creates.
        init();
        loadBlackList();
    }

    private void init() {
        mBackButton = (ImageButton) findViewById(R.id.settings_blacklist_add_back_button);
        mAddButton = (Button) findViewById(R.id.add_black);
        mListView = (ListView) findViewById(R.id.settings_blacklist_view);
        editText = (EditText) findViewById(R.id.search_content);
        mLayout = (RelativeLayout) findViewById(R.id.settings_blacklist_add_button);
        list = new ArrayList<BlackListMember>();
        allList = new ArrayList<BlackListMember>();
        // The adapter holds this same list object. Later code clears and refills it in place, then
        // calls notifyDataSetChanged, so the view stays attached to it. The adapter also gets the
        // handler so rows can post removal messages.
        adapter = new BlackListAdapter(context, list, handler, 1);
        mListView.setAdapter(adapter);
        mLayout.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter is a case-insensitive substring match on trimmed text: typing " an"
                // keeps "Anna" and "Dan". Empty text matches every nickname, which restores the
                // full list.
                String searchString = editText.getText().toString().trim();
                list.clear();
                for (int i = 0; i < allList.size(); i++) {
                    if (allList.get(i).nickname.toLowerCase().contains(searchString.toLowerCase())) {
                        list.add(allList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取黑名单信息
     */
    private void loadBlackList() {
        API_GetBlackList reqBlackList = new API_GetBlackList();
        new NetworkAsyncTask(context, 515, reqBlackList, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                GetBlackList_Result blackList_Result = (GetBlackList_Result) result;
                // The server list is sorted in place before it is copied, so allList and list
                // share the same order.
                Collections.sort(blackList_Result.blacks, DataUtil.BlackListComparator);
                // Both lists are refilled with every member, so a search term still in the box is
                // not applied again until the text next changes.
                list.clear();
                allList.clear();
                allList.addAll(blackList_Result.blacks);
                list.addAll(allList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(API_Result obj) {
                // On failure only the status description is shown; the lists keep their previous
                // contents.
                showShortToast(obj.statusDesc);
            }
        }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * 确认是否移出黑名单
     *
     * @param position 位置
     */
    private void showRemoveDialog(final int position) {
        AlertCustomDialog dialog = new AlertCustomDialog(context, getString(R.string.sure_remove_black_tip), new AlertCustomDialog.PositiveListener() {
            @Override
            public void onSureClick() {
                // The removal runs only on confirmation, using the position captured when the
                // dialog opened.
                removeBlackList(position);
            }
        });
        dialog.show();
    }

    /**
     * 移出黑名单
     *
     * @param position 位置
     */
    private void removeBlackList(final int position) {
        final API_RemoveBlackList api_RemoveBlackList = new API_RemoveBlackList();
        // The member's uid is read from the filtered list at the confirmed position.
        api_RemoveBlackList.buid = list.get(position).uid;
        new NetworkAsyncTask(context, 518, api_RemoveBlackList, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                // list.remove(position) returns the removed member, and that object is then
                // removed from allList by equals. For example, with allList [A,B,C,D] and list
                // [B,D], position 1 removes D from both.
                allList.remove(list.remove(position));
                adapter.notifyDataSetChanged();
                // After a removal, the current user's own profile is fetched again so the cached
                // user data is refreshed.
                FreshUserDetails();
                showShortToast(((API_Result) result).statusDesc);

            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);

            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_blacklist_add_back_button:// 返回
                finish();
                break;
            case R.id.add_black:
                // This button sends the nickname typed in the search box straight to the add
                // request; checkIsExist is not called on this path.
                addBlack();
                break;
            case R.id.settings_blacklist_add_button:// 添加黑名单
                // The other add control opens RecentPeopleListActivity instead of using the typed
                // text.
                intent = new Intent();
                intent.setClass(context, RecentPeopleListActivity.class);
                context.startActivity(intent);

                break;
        }
    }

    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the rows on return so they reflect any change made to the shared static list
            // while the screen was away.
            adapter.notifyDataSetChanged();
        }
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(action);
        // The receiver is registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, localIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);

    }

    private void checkIsExist() {
        final API_CheckRegisterNickName api_AddBlackList = new API_CheckRegisterNickName();
        // Checks the typed nickname on the server before adding it.
        api_AddBlackList.nickname = editText.getText().toString();
        new NetworkAsyncTask(context, 571, api_AddBlackList, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                // Any status code other than "0" goes on to addBlack; a "0" shows the server's
                // description and stops.
                if (!((API_Result) result).statusCode.equals("0")) {
                    addBlack();
                } else {
                    showShortToast(((API_Result) result).statusDesc);
                }
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);

            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }

    private void addBlack() {
        final API_AddBlackListByNickname api_AddBlackList = new API_AddBlackListByNickname();
        // The nickname is sent untrimmed, unlike the trimmed text the filter uses.
        api_AddBlackList.nickname = editText.getText().toString();
        new NetworkAsyncTask(context, 572, api_AddBlackList, new NetworkAsyncTask.OnNetworkResult() {

            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                // The status text is shown for every response; a non-null userInfo is what marks a
                // successful add.
                showShortToast(((API_Result) result).statusDesc);
                AddBlackByNickName_Result results = (AddBlackByNickName_Result) result;
                if (results.userInfo != null) {
                    // Clearing the box fires afterTextChanged, which refilters against allList and
                    // shows every entry before the reload arrives.
                    editText.setText("");
                    // 重新加载黑名单
                    Message meg = new Message();
                    meg.what = RELOAD_MEMBER_MSG;
                    // The reload is posted through the handler, so it runs after this callback
                    // returns rather than inside it.
                    handler.sendMessage(meg);
                    // 从聊天列表移除该用户的会话
                    for (int j = 0; j < TabChat.chatItems.size(); j++) {
                        if (TabChat.chatItems.get(j).itemID.equals("usr" + results.userInfo.uid)) {
                            TabChat.chatItems.remove(j);
                            // The chat item and its message list are deleted from the local
                            // database, scoped to the current user's uid.
                            DBManager.getInstance().removeChatItem("usr" + results.userInfo.uid, UserCache.getUid());
                            DBManager.getInstance().delChatListByItemID("usr" + results.userInfo.uid, UserCache.getUid());
                            // Stepping j back keeps the index on the element that shifted into
                            // slot j. With matches at 2 and 3, removing index 2 moves the second
                            // match to 2, and without this step it would be skipped.
                            j--;
                        }
                    }
                    // Broadcasts tell the chat list to refresh and any open chat screen to close.
                    sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
                    sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
                    // The blocked user is also removed from the local friend records of the
                    // current user.
                    DBManager.getInstance().deleteFriend(results.userInfo.uid, UserCache.getUid());
                }
            }

            @Override
            public void onException(API_Result obj) {
                showShortToast(obj.statusDesc);

            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }

    private void FreshUserDetails() {
        API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
        // Requests the current user's full profile, with fetch_all set to "1".
        infoByUid.uid = UserCache.USER_DATA.uid;
        infoByUid.fetch_all = "1";
        new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                Login_Result freshData = ((Login_Result) result);
                // The response object replaces the cached user, so the existing authCode is copied
                // into it first; without that step the cached code would be lost.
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
