/*
 * Shows a paged list of users recommended for the current user's province and city, appending each
 * server page as the list is scrolled to its end. Tapping a row opens a detail screen and hands
 * the friend over through a static field. A Handler runs the add-friend steps: it either adds the
 * person directly or opens a message dialog and sends an application, depending on that friend's
 * join setting. On success it flags the selected row and redraws the adapter. Each handler branch
 * reads the row index in mPlacePosition, which the ADD_FRIEND branch sets.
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
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_GetSamePlaceRecommentFriends;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.adapters.ContactFriendsAdapter;
import com.ralviren.app.client.ui.dialog.EditMsgDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 附近的同城陪练
 *
 */
public class SamePlaceView extends LinearLayout implements AdapterView.OnItemClickListener{

    /**
     * Kept for toasts, starting activities, dialogs and broadcasts, since a View has no other
     * stored reference used here.
     */
    private Context context;

    private ListView mSamePlaceListView;
    /**
     * Backing list shared with the adapter; pages are appended to it in place, so the adapter
     * shows new rows once notifyDataSetChanged is called.
     */
    private ArrayList<Friend> mPlaceFriends;

    /**
     * One past the last visible position, updated in onScroll and compared with the list size to
     * detect the end of the list.
     */
    private int lastItem;
    private int firstItem;

    private ContactFriendsAdapter adapterPlace;
    /**
     * Next page to request; starts at 1 and advances only after a successful load.
     */
    private int PAGE_INDEX = 1;

    /**
     * Total reported by the server, -1 until the first response, so the first load is never
     * blocked by the end-of-data check.
     */
    public int mumberCount = -1;         //空间总记录数

    /**
     * Row of mPlaceFriends being added or invited; -1 until an ADD_FRIEND message sets it, and
     * read by every later handler branch.
     */
    private int mPlacePosition = -1;

    /**
     * Codes for Message.what; ADD_FRIEND_AUTH is also handed to EditMsgDialog so the dialog can
     * post its result back with that code.
     */
    private final int ADD_SUBVIEWS = 0;
    private final int ADD_FRIEND = 1;
    private final int ADD_FRIEND_FINISH = 2;
    private final int APPLY_MSG_SENDED = 3;
    private final int EDIT_MSG_BACK = 4;
    private final int ADD_FRIEND_AUTH = 5;

    public SamePlaceView(Context context) {
        super(context);
        this.context = context;
    }

    public SamePlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SamePlaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // init runs here and not in the constructors because it looks up the list child by id,
        // which exists only after inflation.
        super.onFinishInflate();
        init();
    }

    private void init() {
        mPlaceFriends = new ArrayList<Friend>();
        mSamePlaceListView = (ListView)findViewById(R.id.same_place_recomment_listview);
        adapterPlace = new ContactFriendsAdapter(context, mPlaceFriends);
        mSamePlaceListView.setAdapter(adapterPlace);
        mSamePlaceListView.setOnItemClickListener(this);
        mSamePlaceListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling has stopped with the last row in view;
                // e.g. 20 rows, first visible 12 and 8 visible gives lastItem 20, so it loads.
                if(lastItem == mPlaceFriends.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    loadSamePlaceFriends();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
                lastItem  = firstVisibleItem + visibleItemCount ;
                firstItem = firstVisibleItem;
            }

        });
        // First page is requested as soon as the view is built.
        loadSamePlaceFriends();
    }

    public void refreshData() {
        // Only redraws the current rows; it fetches nothing.
        adapterPlace.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent  = new Intent();
        // The detail activity reads its friend from this static field, so it is assigned before
        // the activity is started.
        FriendDetailInfoActivity.mFriend = mPlaceFriends.get(position);
        intent.setClass(context, FriendDetailInfoActivity.class);
        context.startActivity(intent);
    }

    //refresh the SamePlaceFriends
    private void loadSamePlaceFriends() {

        // Stops once the known total is reached, e.g. total 40 and 40 rows loaded; with a total of
        // 0 or still -1 the guard does not stop the request.
        if(mumberCount > 0 && mPlaceFriends.size() >= mumberCount) {
            return;
        }

        API_GetSamePlaceRecommentFriends findFriend = new API_GetSamePlaceRecommentFriends();
        findFriend.resideprovince = UserCache.USER_DATA.resideprovince;
        findFriend.residecity     = UserCache.USER_DATA.residecity;
        // The page number is sent as a decimal string.
        findFriend.page           = "" + PAGE_INDEX;

        new NetworkAsyncTask(context, 545, findFriend, new NetworkAsyncTask.OnNetworkResult(){
            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object obj) {
                GetFriendList_Result friendList_Result = (GetFriendList_Result)obj;
                // A total of "0" only shows a nothing-found toast; the rest of the result is still
                // processed.
                if(friendList_Result.total.equals("0")) {
                    Toast.makeText(context, R_CommonUtils.getString(context, R.string.search_nothings), Toast.LENGTH_SHORT).show();
                }

                int totalSize = 0;
                // An empty total leaves the count at 0; otherwise it is trimmed before parsing.
                if(!R_CommonUtils.isEmpty(friendList_Result.total)){
                    totalSize = Integer.valueOf(friendList_Result.total.trim());
                }
                mumberCount = totalSize;

                // Advanced only here, so a failed request leaves the same page to be asked for
                // again.
                PAGE_INDEX++;

                // Each page is sorted on its own before appending, so the order holds within a
                // page, not across the whole list.
                Collections.sort(friendList_Result.friends, DataUtil.friendComparator);

                mPlaceFriends.addAll(friendList_Result.friends);
                adapterPlace.notifyDataSetChanged();
            }

            @Override
            public void onException(API_Result obj) {
                Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
            }
        }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
    }


    //handler发送请求
    private void doSendRequest() {

        // Posts ADD_FRIEND to the handler only when the selected friend carries settings.
        if(mPlaceFriends.get(mPlacePosition).settings != null) {
            Bundle bundle = new Bundle();
            bundle.putString("index", "1");
            Message message = new Message();
            message.what = ADD_FRIEND;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    //是否需要验证，弹出对话框
    private void checkFriendAuth(Friend friend, final String tag) {

        Log.i("AAA", friend.settings.setting_join_me);
        // NEED_AUTH opens the message dialog, which reports back through ADD_FRIEND_AUTH with the
        // tag; OPENED adds at once; any other value does nothing.
        if(friend.settings.setting_join_me.equals("NEED_AUTH")) {
            EditMsgDialog dialog = new EditMsgDialog(context, handler, ADD_FRIEND_AUTH, tag);
            dialog.show();
        }

        if(friend.settings.setting_join_me.equals("OPENED")) {
            addFriend(friend, tag);
        }
    }

    //将其加为好友
    private void addFriend(final Friend friend, final String tag) {
        // On success the friend is saved to the local database under the current uid, then
        // ADD_FRIEND_FINISH is posted so the handler updates the row.
        API_AddFriend addFriend = new API_AddFriend();
        addFriend.friendUID = friend.uid;

        new NetworkAsyncTask(context, 108, addFriend, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object obj) {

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

    //发消息验证
    private void sendApplyMsg(Friend friend, String note, final String tag) {
        // Sends the application with the user's note; on success APPLY_MSG_SENDED carries the tag
        // back to the handler.
        API_AddFriendApply addFriend = new API_AddFriendApply();
        addFriend.friendUID = friend.uid;
        addFriend.applynote = note;

        new NetworkAsyncTask(context, 109, addFriend, new NetworkAsyncTask.OnNetworkResult() {
            @Override
            public void onResultNull() {

            }

            @Override
            public void onResult(Object obj) {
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


    //发送短信邀请
    private void sendSmsMessage(String my_phone, String smsbody) throws Exception {
        // Opens the SMS composer addressed to the given phone with the body prefilled.
        Intent intent= new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + my_phone));
        intent.putExtra("sms_body", smsbody);
        context.startActivity(intent);

        // The row is marked invited as soon as the composer is launched, not when a message is
        // actually sent.
        Bundle bundle = new Bundle();
        bundle.putString("tag", "Send SMS");
        Message message = new Message();
        message.what = APPLY_MSG_SENDED;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    //获取用户信息
    private void FreshUserDetails() {
        // Fetches the full profile of the current uid and replaces the cached user data with it.
        API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
        infoByUid.uid = UserCache.USER_DATA.uid;
        infoByUid.fetch_all = "1";

        new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult(){
            @Override
            public void onResultNull() {
            }

            @Override
            public void onResult(Object obj) {

                Login_Result freshData = (Login_Result) obj;
                // Copies the cached authCode onto the new object so the code survives the
                // replacement.
                freshData.authCode = UserCache.USER_DATA.authCode;
                UserCache.USER_DATA = freshData;
            }

            @Override
            public void onException(API_Result obj) {
                Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
            }
        }, R_CommonUtils.getString(context, R.string.loading_doing),true).execute();
    }

    //handler处理发送数据和界面刷新
    private Handler handler = new Handler() {
        // Built in a field initializer with the no-argument Handler, so it is bound to the looper
        // of the thread that creates the view.
        public void handleMessage(android.os.Message msg) {
            if(msg.what == ADD_FRIEND) {
                Bundle bundle       = msg.getData();
                // The row index from the bundle becomes the selected position that the later
                // branches read.
                mPlacePosition   = bundle.getInt("index");
                String indexString  = String.valueOf(mPlacePosition);
                Log.i("AAA", "add friend index = " + indexString);
                if(!R_CommonUtils.isEmpty(indexString)) {
                    if (mPlaceFriends.get(mPlacePosition).settings != null) {
                        checkFriendAuth(mPlaceFriends.get(mPlacePosition), indexString);
                    } else {
                        addFriend(mPlaceFriends.get(mPlacePosition), indexString);
                    }
                }
            }

            if(msg.what == ADD_FRIEND_FINISH) {
                Bundle bundle = msg.getData();
                String tag    = bundle.getString("tag");
                Log.i("AAA", "add friend finish tag = " + tag);
                // Sets all three flags so the adapter draws the row as an added friend; the
                // friends.refresh broadcast lets other receivers reload.
                mPlaceFriends.get(mPlacePosition).hasBeAdded = true;
                mPlaceFriends.get(mPlacePosition).applied    = true;
                mPlaceFriends.get(mPlacePosition).is_my_friend    = true;
                adapterPlace.notifyDataSetChanged();
                context.sendBroadcast(new Intent("friends.refresh"));
            }

            if(msg.what == APPLY_MSG_SENDED) {
                Bundle bundle = msg.getData();
                String tag    = bundle.getString("tag");
                Log.i("AAA", "apply msg sended tag = " + tag);
                // Marks the row invited and applied; unlike ADD_FRIEND_FINISH it does not set
                // is_my_friend.
                mPlaceFriends.get(mPlacePosition).hasBeInvited = true;
                mPlaceFriends.get(mPlacePosition).applied      = true;
                adapterPlace.notifyDataSetChanged();
            }

            if(msg.what == EDIT_MSG_BACK) {
                try {
                    // Builds the SMS text from a string resource with a download address and the
                    // user's nickname, sent to the selected friend's phone; any exception is
                    // printed and dropped.
                    sendSmsMessage
                            (mPlaceFriends.get(mPlacePosition).my_phone,
                                    R_CommonUtils.getString(context, R.string.send_sms_content
                                            , "https://download.example/download.html", UserCache.USER_DATA.nickname));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if(msg.what == ADD_FRIEND_AUTH) {
                Bundle bundle = msg.getData();
                String tag    = bundle.getString("tag");
                String content = bundle.getString("content");
                // Takes the note typed in the dialog from the content key and applies for the
                // selected friend.
                sendApplyMsg(mPlaceFriends.get(mPlacePosition), content, tag);
            }
        };
    };
}
