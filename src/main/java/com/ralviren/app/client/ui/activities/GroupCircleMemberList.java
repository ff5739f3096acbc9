/*
 * An Android screen that pages through one circle's users from the server, lists them, and mirrors
 * the chosen users as a row of avatar icons above the list. The choice is held twice: in the
 * static AddGroupChatMumber.tempList shared with other screens, and in each Friend's isSelect
 * flag, which the adapter reads. The adapter reports row toggles through the handler, which adds
 * or removes one icon. Tapping an icon deselects that user and rebuilds the row. The start-chat
 * button submits the chosen ids to the current chat's group, and the close button broadcasts
 * finish intents to the other screens in the flow.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddMumbersToGroup;
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.ui.adapters.GroupCircleAdapterMember;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class GroupCircleMemberList extends ZDMBaseActivity implements View.OnClickListener {

    private ImageButton mBackButton;
    private ListView mListView;
    private LinearLayout friendsContainer;
    private TextView mPeopleNum;
    private ImageView startChat;
    private Button close;
    private GroupCircleAdapterMember adapter;
    private ArrayList<Friend> list;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page arrives, so an
     * empty or failed response retries the same page on the next scroll.
     */
    private int PAGE_INDEX = 1;
    private Context context;
    /**
     * lastItem is one past the last visible position, written by onScroll and compared against
     * list.size() to detect that the bottom row is on screen.
     */
    private int lastItem, firstItem;
    /**
     * Static, so callers must set it before starting this activity; onCreate requests the first
     * page with it, and it keeps its value across instances.
     */
    public static String CIRCLE_ID = "";
    /**
     * When false, selections are not written to or removed from tempList, and the start-chat
     * button does nothing.
     */
    public static boolean IS_FROM_CHAT_FRIEND_LIST = false;
    /**
     * Server-reported total of users; -1 until the first non-empty page arrives, and any value of
     * zero or below lets loading continue.
     */
    private int mumberCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.invite_circle_member_list_layout);
        // init must run first because the load callback fills list and notifies adapter.
        init();
        loadMumberList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        mBackButton = (ImageButton) findViewById(R.id.back);
        close = (Button) findViewById(R.id.close_button);
        mListView = (ListView) findViewById(R.id.friend_list);
        friendsContainer = (LinearLayout) findViewById(R.id.chat_container);
        mPeopleNum = (TextView) findViewById(R.id.people_num);
        startChat = (ImageView) findViewById(R.id.start_chat);
        list = new ArrayList<Friend>();
        // Draws icons for users already in tempList from earlier screens; the list is still empty
        // here, so their isSelect flags are only set as pages arrive.
        resetContainer();
        adapter = new GroupCircleAdapterMember(context, list, handler);

        mListView.setAdapter(adapter);

        mBackButton.setOnClickListener(this);
        startChat.setOnClickListener(this);
        close.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the last row is visible and scrolling has stopped; e.g. 20
                // rows, first visible 12, 8 visible gives lastItem 20, which equals the size.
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
    }

    private void loadMumberList() {
        // Always fetches before the first response; afterwards, e.g. total 45 with 40 loaded
        // fetches again, while 45 loaded stops.
        if (mumberCount <= 0 || list.size() < mumberCount) {
            API_GetCircleUsers reqFriendList = new API_GetCircleUsers();
            reqFriendList.circle_id = CIRCLE_ID;
            reqFriendList.page = "" + PAGE_INDEX;

            new NetworkAsyncTask(context, 534, reqFriendList,
                    new NetworkAsyncTask.OnNetworkResult() {
                        @Override
                        public void onResultNull() {
                        }

                        @Override
                        public void onResult(Object result) {
                            GetCircleUsers_Result friendList_Result = (GetCircleUsers_Result) result;
                            // An empty page returns before the total, page index or list change.
                            if (friendList_Result.users == null || friendList_Result.users.size() == 0) {
                                return;
                            }
                            // total must be a decimal integer string, or parseInt throws
                            // NumberFormatException.
                            mumberCount = Integer.parseInt(friendList_Result.total);
                            PAGE_INDEX++;
                            list.addAll(friendList_Result.users);
                            // Rescans the whole list on every page and marks users already in the
                            // group as selected; rows marked on earlier pages are simply set true
                            // again.
                            for (int i = 0; i < list.size(); i++) {
                                Friend friend = list.get(i);
                                for (int j = 0; j < AddGroupChatMumber.alreadyInGroup.size(); j++) {
                                    Friend fr = AddGroupChatMumber.alreadyInGroup.get(j);
                                    if (fr.uid.equals(friend.uid)) {
                                        friend.isSelect = true;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onException(API_Result obj) {
                            showShortToast(obj.statusDesc);
                        }
                    }, getString(R.string.loading_doing), true).execute();
        }
    }

    /**
     * Called through the handler when a row is selected; it appends one icon instead of rebuilding
     * the row, and the count label always shows tempList's size, even when the flag kept the
     * friend out of it.
     */
    private void addToContainer(final Friend friend) {

        if (IS_FROM_CHAT_FRIEND_LIST) {
            AddGroupChatMumber.tempList.add(friend);
        }
        mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, AddGroupChatMumber.tempList.size() + ""));
        final ImageView header = new ImageView(context);
        // The uid tag lets removeFromContainer find this icon with findViewWithTag and tells the
        // click listener which user to deselect.
        header.setTag(friend.uid);
        // A 40dp square converted to pixels; the 5 margins are raw pixels, not dp.
        final int bander = R_CommonUtils.dip2px(context, 40.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
        params.setMargins(5, 5, 5, 5);
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        header.setLayoutParams(params);
        // A remote image is used when avatar is "1" or avatar_big is non-empty; otherwise sex "1"
        // picks the male default and anything else the female one.
        if (friend.avatar.equals("1") || !R_CommonUtils.isEmpty(friend.avatar_big)) {
            Bitmap bitmap = AsyncBitmapLoader.getInstance().loadHeader(header, friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                    if (imageDrawable != null && !imageDrawable.isRecycled()) {
                        imageView.setImageBitmap(imageDrawable);
                    }
                }
            });
            // The loader may return a bitmap at once; otherwise the callback sets it later. Both
            // paths skip recycled bitmaps, since drawing one throws.
            if (bitmap != null && !bitmap.isRecycled()) {
                header.setImageBitmap(bitmap);
            }
        } else {
            if (friend.sex.equals("1")) {
                header.setImageResource(R.drawable.default_man_icon);
            } else {
                header.setImageResource(R.drawable.default_woman_icon);
            }
        }

        // Removes the user from tempList, clears isSelect on matching rows so the list unchecks
        // them, then rebuilds the whole icon row from tempList.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fuid = (String) v.getTag();
                if (IS_FROM_CHAT_FRIEND_LIST) {
                    for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                        if (AddGroupChatMumber.tempList.get(i).uid.equals(fuid)) {
                            AddGroupChatMumber.tempList.remove(i);
                        }
                    }
                }
                for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                    if (AddGroupChatMumber.tempList.get(i).uid.equals(fuid)) {
                        AddGroupChatMumber.tempList.remove(i);
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).uid.equals(fuid)) {
                        list.get(i).isSelect = false;
                    }
                }
                adapter.notifyDataSetChanged();
                resetContainer();
            }
        });

        friendsContainer.addView(header);
        int len = friendsContainer.getHorizontalFadingEdgeLength();
        friendsContainer.scrollTo(0, len);
    }

    /**
     * Rebuilds the icon row from scratch out of tempList; unlike addToContainer it loads images
     * with loadBitmap and sets no FIT_XY scale type.
     */
    private void resetContainer() {
        friendsContainer.removeAllViews();
        for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
            final Friend friend = AddGroupChatMumber.tempList.get(i);
            final ImageView header = new ImageView(context);
            header.setTag(friend.uid);
            final int bander = R_CommonUtils.dip2px(context, 40.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bander, bander);
            params.setMargins(5, 5, 5, 5);
            header.setLayoutParams(params);
            if (friend.avatar.equals("1") || !R_CommonUtils.isEmpty(friend.avatar_big)) {
                Bitmap bitmap = AsyncBitmapLoader.getInstance().loadBitmap(header, friend.avatar_big, "U" + friend.uid, new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                        if (imageDrawable != null && !imageDrawable.isRecycled()) {
                            imageView.setImageBitmap(imageDrawable);
                        }
                    }
                });
                if (bitmap != null && !bitmap.isRecycled()) {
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
                    if (IS_FROM_CHAT_FRIEND_LIST) {
                        for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                            if (AddGroupChatMumber.tempList.get(i).uid.equals(fuid)) {
                                AddGroupChatMumber.tempList.remove(i);
                            }
                        }
                    }
                    for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                        if (AddGroupChatMumber.tempList.get(i).uid.equals(fuid)) {
                            AddGroupChatMumber.tempList.remove(i);
                        }
                    }
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).uid.equals(fuid)) {
                            list.get(i).isSelect = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Rebuilding attaches fresh listeners to the new icons, so every icon in the
                    // rebuilt row stays removable.
                    resetContainer();
                }
            });
            friendsContainer.addView(header);
        }

        // The count is refreshed after the loop so it matches the icons just drawn, including zero
        // when tempList is empty.
        mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, AddGroupChatMumber.tempList.size() + ""));
        int len = friendsContainer.getHorizontalFadingEdgeLength();
        friendsContainer.scrollTo(0, len);
    }

    /**
     * Receives row toggles from the adapter: what 1222 carries the list position in index, and
     * type 1223 means selected, 1224 deselected. Other what or type values are ignored, and index
     * must be a valid position in list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1222:
                    Bundle bundle = msg.getData();
                    int index = bundle.getInt("index");
                    int type = bundle.getInt("type");
                    if (type == 1223) {
                        addToContainer(list.get(index));
                    } else if (type == 1224) {
                        removeFromContainer(index);
                    }
                    break;
            }
        }
    };

    /**
     * Removes only the icon tagged with that row's uid; a missing icon is skipped. The tempList
     * entry is dropped only when the flag is set, and the row's isSelect flag is left unchanged.
     */
    private void removeFromContainer(int position) {
        ImageView view = (ImageView) friendsContainer.findViewWithTag(list.get(position).uid);
        if (view != null) {
            friendsContainer.removeView(view);
        }
        if (IS_FROM_CHAT_FRIEND_LIST) {
            for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                if (AddGroupChatMumber.tempList.get(i).uid.equals(list.get(position).uid)) {
                    AddGroupChatMumber.tempList.remove(i);
                }
            }
        }
        mPeopleNum.setText(R_CommonUtils.getString(context, R.string.people_num, AddGroupChatMumber.tempList.size() + ""));
        int len = friendsContainer.getHorizontalFadingEdgeLength();
        friendsContainer.scrollTo(0, len);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_chat:
                if (IS_FROM_CHAT_FRIEND_LIST) {
                    addToGroup();
                }
                break;
            case R.id.back:
                finish();
                break;
            // Broadcasts three finish actions so other screens in the flow can close, then
            // finishes this one.
            case R.id.close_button:
                sendBroadcast(new Intent("com.ralviren.app.client.addgroup.close"));
                sendBroadcast(new Intent(GroupMumberList.ACTION_FINISH));
                sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
                finish();
                break;
        }
    }

    /**
     * Needs at least one selected user, otherwise it only shows a prompt toast. The group id comes
     * from ChatDetails.CHAT_ITEM, which must be set by the chat screen before this runs.
     */
    private void addToGroup() {
        if (AddGroupChatMumber.tempList.size() > 0) {
            API_AddMumbersToGroup addMumbersToGroup = new API_AddMumbersToGroup();
            addMumbersToGroup.group_id = ChatDetails.CHAT_ITEM.toID;
            addMumbersToGroup.user_ids = new ArrayList<String>();
            // Collects each selected user's uid into the request in tempList order.
            for (int i = 0; i < AddGroupChatMumber.tempList.size(); i++) {
                addMumbersToGroup.user_ids.add(AddGroupChatMumber.tempList.get(i).uid);
                Log.i("AAA", "new Mumber UID = " + AddGroupChatMumber.tempList.get(i).uid);
            }
            new NetworkAsyncTask(context, 116,
                    addMumbersToGroup,
                    new NetworkAsyncTask.OnNetworkResult() {
                        @Override
                        public void onResultNull() {
                        }

                        @Override
                        public void onResult(Object result) {
                            // The result content is not read; any successful response closes the
                            // add-member screen by broadcast and finishes this one.
                            sendBroadcast(new Intent("com.ralviren.app.client.addgroup.close"));
                            finish();
                        }

                        @Override
                        public void onException(API_Result obj) {
                            // Failures show the server's statusDesc and leave the screen and
                            // selection unchanged so the user can retry.
                            showShortToast(obj.statusDesc);
                        }
                    }, getString(R.string.loading_adding),
                    true).execute();
        } else {
            showShortToast(R.string.select_group_mumber);
        }
    }
}
