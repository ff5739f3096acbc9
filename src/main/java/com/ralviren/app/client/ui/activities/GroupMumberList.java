/*
 * Shows the members of the group chat identified by ChatDetails.CHAT_ITEM.toID, fetched page by
 * page from the server, with the current user left out. Every fetched member goes into allList,
 * and list holds the subset shown by the adapter, rebuilt whenever the search text changes. A
 * further page is requested on each resume and whenever the user scrolls to the bottom, until the
 * server's total is reached. Removal starts in the adapter, which posts a message to the handler,
 * and on success the member is dropped from both lists.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetGroupMumberList;
import com.ralviren.app.client.net.request.API_RemoveFriendFromGroup;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.ui.adapters.GroupMumbersAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class GroupMumberList extends ZDMBaseActivity implements View.OnClickListener {

    private ImageButton mBackButton;
    private ListView mListView;
    private GroupMumbersAdapter adapter;
    /**
     * Rows the adapter displays: either all of allList or the members whose nickname matches the
     * search keyword.
     */
    private ArrayList<Friend> list;
    public ArrayList<Friend> allList;
    /**
     * Next page to request; it starts at 1 and advances only after a non-empty page arrives, so a
     * failed or empty response repeats the same page next time.
     */
    private int PAGE_INDEX = 1;
    private Context context;
    private Button rightButton;
    private TextView mTitleView, mumCount;
    private EditText editText;
    private ImageView clear;
    /**
     * Updated by onScroll; lastItem is one past the last visible row, so it equals list.size()
     * exactly when the bottom row is on screen.
     */
    private int lastItem, firstItem;
    /**
     * Member total reported by the server; -1 until the first page arrives, and any value of 0 or
     * below lets loadMumberList fetch unconditionally.
     */
    public int mumberCount = -1;
    public static String ACTION_FINISH = "action.finish";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.group_mumber_list);
        init();
    }

    private void init() {
        mBackButton = (ImageButton) findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.right_btn);
        mTitleView = (TextView) findViewById(R.id.title);
        editText = (EditText) findViewById(R.id.search_content);
        clear = (ImageView) findViewById(R.id.a2);
        mumCount = (TextView) findViewById(R.id.mum_count);
        mListView = (ListView) findViewById(R.id.mumber_list);
        mListView.setSelector(R.drawable.select_middle_item_selector);
        list = new ArrayList<Friend>();
        allList = new ArrayList<Friend>();
        // The adapter shares list by reference, so every change to list below must be followed by
        // notifyDataSetChanged.
        adapter = new GroupMumbersAdapter(context, list, handler, isManager());
        mListView.setAdapter(adapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading is triggered only once scrolling stops with the last row visible, not on
                // every scroll event.
                if ((lastItem == list.size()) && (scrollState == SCROLL_STATE_IDLE)) {
                    loadMumberList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastItem = (firstVisibleItem + visibleItemCount);
                firstItem = firstVisibleItem;
            }
        });

        mBackButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        clear.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive substring match on nickname, rebuilt from allList each time; an
                // empty keyword matches everyone, and "an" would keep a nickname "Diana".
                String keyword = editText.getText().toString().trim();
                list.clear();
                for (int i = 0; i < allList.size(); i++) {
                    if (allList.get(i).nickname.toLowerCase().contains(keyword.toLowerCase())) {
                        list.add(allList.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMumberList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * True only when a cached group has the current chat's id and its creator_uid is the logged-in
     * user; the result is fixed when the adapter is built.
     */
    private boolean isManager() {
        if (UserCache.getCacheGroups() != null && UserCache.getCacheGroups().size() > 0) {
            for (int i = 0; i < UserCache.getCacheGroups().size(); i++) {
                if (((ChatGroup) UserCache.getCacheGroups().get(i)).group_id.equals(ChatDetails.CHAT_ITEM.toID)
                        && ((ChatGroup) UserCache.getCacheGroups().get(i)).creator_uid.equals(UserCache.USER_DATA.uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadMumberList() {
        // The server total includes the current user, who is never added to allList, so loading
        // stops one short of it: with a total of 20, pages are fetched while allList holds fewer
        // than 19 members.
        if (mumberCount <= 0 || allList.size() < mumberCount - 1) {
            API_GetGroupMumberList reqFriendList = new API_GetGroupMumberList();
            reqFriendList.page = "" + PAGE_INDEX;
            reqFriendList.group_id = ChatDetails.CHAT_ITEM.toID;
            new NetworkAsyncTask(context, 114, reqFriendList,
                    new NetworkAsyncTask.OnNetworkResult() {
                        @Override
                        public void onResultNull() {
                        }

                        @Override
                        public void onResult(Object result) {
                            GetFriendList_Result list_Result = (GetFriendList_Result) result;
                            // An empty page or a total of "0" only sets the label to (0) and
                            // returns, leaving PAGE_INDEX and the lists unchanged.
                            if (list_Result.friends == null || list_Result.friends.size() == 0 || list_Result.total.equals("0")) {
                                mumCount.setText("(0)");
                                return;
                            }
                            int totalSize = 0;
                            // A blank total leaves totalSize at 0, which keeps mumberCount at or
                            // below 0 so the next call fetches again.
                            if (!R_CommonUtils.isEmpty(list_Result.total)) {
                                totalSize = Integer.valueOf(list_Result.total.trim());
                            }
                            mumberCount = totalSize;
                            PAGE_INDEX++;
                            // Sorting covers only this page before it is appended, so allList is
                            // ordered within each page rather than across all of them.
                            Collections.sort(list_Result.friends, DataUtil.friendComparator);
                            for (int i = 0; i < list_Result.friends.size(); i++) {
                                if (!list_Result.friends.get(i).uid.equals(UserCache.USER_DATA.uid)) {
                                    allList.add(list_Result.friends.get(i));
                                }
                            }
                            // Any active search filter is discarded here: list is reset to every
                            // loaded member.
                            list.clear();
                            list.addAll(allList);
                            mumCount.setText("(" + list.size() + ")");
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onException(API_Result obj) {
                            showShortToast(obj.statusDesc);
                        }
                    }, getString(R.string.loading_doing), true).execute();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The adapter posts 1222 messages carrying an index into the displayed list and a
            // type; only type 1224 starts a removal.
            switch (msg.what) {
                case 1222:
                    Bundle bundle = msg.getData();
                    int index = bundle.getInt("index");
                    int type = bundle.getInt("type");
                    if (type == 1224) {
                        // index refers to list, the filtered view, not to allList, so it picks the
                        // row the user actually tapped.
                        removeMumber(list.get(index));
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                showFriendList();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.a2:
                // Clearing the text also fires afterTextChanged with an empty keyword; the
                // explicit refill that follows gives the same full list.
                editText.setText("");
                list.clear();
                list.addAll(allList);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void showFriendList() {
        // The add screen reads this static list to know who is already a member, so it is refilled
        // from allList just before that activity starts.
        AddGroupChatMumber.alreadyInGroup.clear();
        AddGroupChatMumber.alreadyInGroup.addAll(allList);
        Intent intent = new Intent();
        intent.setClass(context, AddGroupChatMumber.class);
        startActivity(intent);
    }

    private void showRemoveDialog(final int index) {
    }

    private void removeMumber(final Friend friend) {
        API_RemoveFriendFromGroup rmFriend = new API_RemoveFriendFromGroup();
        rmFriend.group_id = ChatDetails.CHAT_ITEM.toID;
        rmFriend.user_ids = new ArrayList<String>();
        rmFriend.user_ids.add(friend.uid);

        new NetworkAsyncTask(context, 118, rmFriend,
                new NetworkAsyncTask.OnNetworkResult() {
                    @Override
                    public void onResultNull() {
                    }

                    @Override
                    public void onResult(Object result) {
                        // The member is removed from both lists so the filtered view and the full
                        // set stay in step.
                        allList.remove(friend);
                        list.remove(friend);
                        // Decrementing keeps the stop condition in loadMumberList matched to the
                        // shrunken allList, and the check keeps it from crossing zero.
                        if (mumberCount > 0) {
                            mumberCount--;
                        }
                        mumCount.setText("(" + list.size() + ")");
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);
                    }
                }, getString(R.string.loading_doing), true).execute();
    }

    /**
     * Lets another screen close this one by broadcasting ACTION_FINISH; the receiver is registered
     * in onStart.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_FINISH)) {
                finish();
            }
        }
    };
}
