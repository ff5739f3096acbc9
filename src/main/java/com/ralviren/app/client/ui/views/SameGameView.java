/*
 * Shows a paged list of friends recommended for the chosen games and handles adding them. setData
 * stores the game ids and requests the first page. Scrolling to the end of the list while idle
 * requests the next page, and each response is sorted and appended to mGameFriends, which backs
 * the adapter. Adding a friend runs through the Handler: an ADD_FRIEND message records
 * mGamePosition, and the finish, apply-sent, SMS and auth-note branches all act on the friend at
 * that position, so ADD_FRIEND must arrive before them.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetSameGameRecommentFriends;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.GameList;
import com.ralviren.app.client.ui.adapters.ContactFriendsAdapter;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class SameGameView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Next page number sent to the server; it starts at 1 and grows by one after each successful
     * page load.
     */
    private int PAGE_INDEX = 1;
    /**
     * Total reported by the server, or -1 before the first response, so the first load always
     * runs. For example, a total of 45 stops further requests once the list holds 45 friends.
     */
    public  int mumberCount = -1;
    /**
     * Game ids sent with every page request; set by setData.
     */
    public  String[] game_ids = null;

    /**
     * Backing list of the adapter; pages are appended and never cleared here, so the adapter has
     * to be notified after each change.
     */
    private ArrayList<Friend> mGameFriends;

    /**
     * Index in mGameFriends of the friend being added. An ADD_FRIEND message sets it, the other
     * handler branches read it, and refreshData resets it to -1.
     */
    private int mGamePosition = -1;

    private LinearLayout          mGameSelect;
    private RelativeLayout        mGameSelectButtonLayout;
    private TextView              mGameTextView;
    private ListView              mSameGameListView;

    /**
     * Position just past the last visible row, updated on every scroll and compared with the list
     * size to detect the end of the list.
     */
    private int lastItem;
    private int firstItem;

    private Context context;

    public SameGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public SameGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SameGameView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Child views exist only once inflation finishes, so the lookups in init have to run here
     * rather than in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {

        mGameFriends = new ArrayList<Friend>();

        mGameSelect = (LinearLayout) this.findViewById(R.id.game_select_layout);

        mGameSelectButtonLayout = (RelativeLayout) this.findViewById(R.id.same_game_recomment_select_layout);
        mGameSelectButtonLayout.setOnClickListener(this);
        mGameTextView = (TextView) this.findViewById(R.id.same_game_recomment_select_game);
        mSameGameListView = (ListView) this.findViewById(R.id.same_game_recomment_listview);

        // The adapter is built on mGameFriends itself, so appending to that list and calling
        // notifyDataSetChanged is enough to show new rows.
        adapterGame = new ContactFriendsAdapter(context, mGameFriends);
        mSameGameListView.setAdapter(adapterGame);
        mSameGameListView.setOnItemClickListener(this);
        mSameGameListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the end of the list is reached and scrolling has stopped
                if (lastItem == mGameFriends.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadSameGameFriends();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: a first visible row of 12 with 8 rows visible gives lastItem 20; with
                // 20 friends loaded, the next idle state starts a page load.
                lastItem = firstVisibleItem + visibleItemCount;
                firstItem = firstVisibleItem;

            }
        });

    }

    /**
     * Must be called after inflation because it writes to mGameTextView. It does not clear loaded
     * friends or reset the page number, so new rows are appended to the current list.
     */
    public void setData(String[] game_ids, String gameName) {
        this.game_ids = game_ids;
        mGameTextView.setText(gameName);
        this.loadSameGameFriends();
    }

    /**
     * Clears the selected position and redraws the rows; the list contents are left as they are.
     */
    public void refreshData(){
        this.mGamePosition = -1;
        if(this.adapterGame != null){
            this.adapterGame.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.same_game_recomment_select_layout: {// 点击打开游戏列表
            Intent intent = new Intent();
            intent.setClass(context, GameList.class);
            context.startActivity(intent);
            break;
        }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Intent intent = new Intent();
        // The chosen friend is handed over through a static field of the detail activity rather
        // than intent extras, so it must be set before the activity starts.
        FriendDetailInfoActivity.mFriend = mGameFriends.get(position);
        intent.setClass(context, FriendDetailInfoActivity.class);
        context.startActivity(intent);
    }

    private ContactFriendsAdapter adapterGame;

    private final int ADD_FRIEND = 1;
    private final int ADD_FRIEND_FINISH = 2;
    private final int APPLY_MSG_SENDED = 3;
    private final int EDIT_MSG_BACK = 4;
    private final int ADD_FRIEND_AUTH = 5;

    /**
     * Bound to the looper of the thread that creates the view, so network callbacks and the dialog
     * post here and list and adapter changes run on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == ADD_FRIEND) {
                Bundle bundle = msg.getData();
                // Sets the shared position that the later branches read.
                mGamePosition = bundle.getInt("index");
                final String index = String.valueOf(mGamePosition);
                Log.i("AAA", "add friend index = " + index);
                if (!R_CommonUtils.isEmpty(index)) {
                    // Friends with settings go through the join-permission check; friends without
                    // settings are added directly.
                    if (mGameFriends.get(mGamePosition).settings != null) {
                        checkFriendAuth(mGameFriends.get(mGamePosition), index);
                    } else {
                        addFriend(mGameFriends.get(mGamePosition), index);
                    }
                }
            }

            if (msg.what == ADD_FRIEND_FINISH) {
                Bundle bundle = msg.getData();
                String tag = bundle.getString("tag");
                Log.i("AAA", "add friend finish tag = " + tag);
                // Marks the friend as added, applied and a friend so the row redraws in that
                // state, then broadcasts the friends.refresh action for any receivers.
                mGameFriends.get(mGamePosition).hasBeAdded = true;
                mGameFriends.get(mGamePosition).applied = true;
                mGameFriends.get(mGamePosition).is_my_friend = true;
                Toast.makeText(context, context.getString(R.string.add_success_tip), Toast.LENGTH_SHORT).show();
                adapterGame.notifyDataSetChanged();
                context.sendBroadcast(new Intent("friends.refresh"));
            }

            if (msg.what == APPLY_MSG_SENDED) {
                Bundle bundle = msg.getData();
                String tag = bundle.getString("tag");
                Log.i("AAA", "apply msg sended tag = " + tag);
                // An apply request or SMS invitation has gone out, so the row is marked invited
                // and applied without being marked as a friend.
                mGameFriends.get(mGamePosition).hasBeInvited = true;
                mGameFriends.get(mGamePosition).applied = true;
                adapterGame.notifyDataSetChanged();
            }

            if (msg.what == EDIT_MSG_BACK) {
                try {
                    // Opens an SMS invitation to the friend's phone; any failure here is only
                    // printed.
                    sendSmsMessage(mGameFriends.get(mGamePosition).my_phone,
                            R_CommonUtils.getString(context, R.string.send_sms_content, "https://download.example/download.html", UserCache.USER_DATA.nickname));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (msg.what == ADD_FRIEND_AUTH) {
                Bundle bundle = msg.getData();
                String tag = bundle.getString("tag");
                String content = bundle.getString("content");
                // The content string becomes the note sent with the friend application.
                sendApplyMsg(mGameFriends.get(mGamePosition), content, tag);
            }
        }

    };

    private void loadSameGameFriends() {

        // Skips the request once the server total is known and reached; while mumberCount is -1 or
        // 0, a request is always made.
        if ((this.mumberCount > 0) && (mGameFriends.size() >= this.mumberCount)) {

        } else {
            API_GetSameGameRecommentFriends findFriend = new API_GetSameGameRecommentFriends();
            findFriend.game_ids = this.game_ids;
            findFriend.page = "" + this.PAGE_INDEX;
            new NetworkAsyncTask(context, 543, findFriend, new NetworkAsyncTask.OnNetworkResult() {
                @Override
                public void onResultNull() {

                }

                @Override
                public void onResult(Object result) {
                    GetFriendList_Result friendList_Result = (GetFriendList_Result) result;

                    // A total of zero means no matches; a toast says so, but the empty page is
                    // still processed below.
                    if (friendList_Result.total.equals("0")) {
                        Toast.makeText(context, R_CommonUtils.getString(context, R.string.search_nothings), Toast.LENGTH_SHORT).show();
                    }

                    int totalSize = 0;
                    if (!R_CommonUtils.isEmpty(friendList_Result.total)) {
                        // A blank total leaves totalSize at 0, which keeps the stop check above
                        // switched off, so scrolling keeps requesting pages.
                        totalSize = Integer.valueOf(friendList_Result.total.trim());
                    }
                    SameGameView.this.mumberCount = totalSize;
                    // The page number grows only on a successful result, so after a failed request
                    // the next load asks for the same page again.
                    SameGameView.this.PAGE_INDEX ++;

                    // Each page is sorted on its own and then appended, so the whole list is not
                    // in one sorted order across pages.
                    Collections.sort(friendList_Result.friends, DataUtil.friendComparator);
                    mGameFriends.addAll(friendList_Result.friends);
                    Log.i("AAA", "mGameFriends.size() = " + mGameFriends.size());
                    adapterGame.notifyDataSetChanged();
                }

                @Override
                public void onException(API_Result obj) {
                    Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
        }
    }

    /**
     * Posts an ADD_FRIEND message only when the friend at mGamePosition has settings; otherwise
     * nothing is sent.
     */
    private void doSendRequest() {
        if (mGameFriends.get(mGamePosition).settings != null) {
            Bundle bundle = new Bundle();
            bundle.putString("index", "1");
            Message message = new Message();
            message.what = ADD_FRIEND;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
    
    /**
     * Branches on the friend's join setting. NEED_AUTH opens a note dialog that is given the
     * handler and the ADD_FRIEND_AUTH code, and the ADD_FRIEND_AUTH branch then sends the
     * application. OPENED adds the friend at once, and any other value does nothing.
     */
    private void checkFriendAuth(Friend friend, String tag) {
        Log.i("AAA", friend.settings.setting_join_me);
        if (friend.settings.setting_join_me.equals("NEED_AUTH")) {
            EditMsgDialog dialog = new EditMsgDialog(context, handler, ADD_FRIEND_AUTH, tag);
            dialog.show();
        }

        if (friend.settings.setting_join_me.equals("OPENED")) {
            addFriend(friend, tag);
        }
    }

    /**
     * On success the friend is also saved to the local database under the current user before
     * ADD_FRIEND_FINISH is posted; on error only the server's status text is shown.
     */
    private void addFriend(final Friend friend, final String tag) {
        API_AddFriend addFriend = new API_AddFriend();
        addFriend.friendUID = friend.uid;
        new NetworkAsyncTask(context, 108, addFriend, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                DBManager.getInstance().addFriend(friend, UserCache.getUid());
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                Message message = new Message();
                message.what = ADD_FRIEND_FINISH;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onException(API_Result obj) {
                Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
            }
        }, context.getString(R.string.loading_doing), true).execute();
    }

    /**
     * Sends a friend application carrying the note; on success it posts APPLY_MSG_SENDED with the
     * tag.
     */
    private void sendApplyMsg(final Friend friend, String note, final String tag) {
        API_AddFriendApply addFriend = new API_AddFriendApply();
        addFriend.friendUID = friend.uid;
        addFriend.applynote = note;
        new NetworkAsyncTask(context, 109, addFriend, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object result) {
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                Message message = new Message();
                message.what = APPLY_MSG_SENDED;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onException(API_Result obj) {
                Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
            }
        }, context.getString(R.string.loading_doing), true).execute();
    }

    /**
     * Opens the messaging app on an smsto: address with the body filled in, then at once posts
     * APPLY_MSG_SENDED tagged Send SMS. The row is therefore marked invited when the composer
     * opens, whether or not the message is sent.
     */
    private void sendSmsMessage(String address, String message) throws Exception {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + address));
        intent.putExtra("sms_body", message);
        context.startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("tag", "Send SMS");
        Message message1 = new Message();
        message1.what = APPLY_MSG_SENDED;
        message1.setData(bundle);
        handler.sendMessage(message1);
    }

    @SuppressWarnings("unused")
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
                Login_Result freshData = (Login_Result) result;
                freshData.authCode = UserCache.USER_DATA.authCode;
                UserCache.USER_DATA = freshData;
            }

            @Override
            public void onException(API_Result obj) {
                Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }
}
