/*
 * Lists the users waiting to join the commune held in the static COMMUNE, fetching them 30 per
 * page and letting the user accept or ignore each one. The scroll listener asks for the next page
 * once the last loaded row is visible and scrolling stops. loadUnconfirmMumbers appends each page
 * to unconfirmMumbers, the same list the adapter draws. Buttons in the adapter's rows post
 * messages to handler, which either sends the decision through confirmEnjoyCommune or opens the
 * member's details. COMMUNE must be set before the activity starts, since both requests read its
 * comid.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_ConfirmOneJoinCommune;
import com.ralviren.app.client.net.request.API_GetCheckPendingUserList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCheckPendingUserList_Result;
import com.ralviren.app.client.ui.adapters.ConfirmMumberAdapter;

import java.util.ArrayList;

public class ConfirmCommuneMumbers extends ZDMBaseActivity implements View.OnClickListener {
    private Context context;
    private ImageButton backButton;
    private ListView mumberList;
    /**
     * Shared with ConfirmMumberAdapter, so the rows come from this list and the positions in
     * handler messages index into it.
     */
    private ArrayList<Friend> unconfirmMumbers;
    private ConfirmMumberAdapter adapter;
    public static Commune COMMUNE = null;
    /**
     * Next page to request. It starts at 1 and advances only when a page returns at least one
     * user, so an empty page is asked for again on the next trigger.
     */
    private int CURRENT_PAGE_INDEX = 1;
    /**
     * The server's total of pending users; -1 means no page has arrived yet.
     */
    private int totle_mumber = -1;
    /**
     * One past the index of the last visible row, updated in onScroll.
     */
    private int lastItem;
    private int firstItem;
    public static int CONFIRM_CMD = 1001;
    public static int CLICK_HEADER = 1002;

    /**
     * Receives messages posted by the adapter. Each carries the row index under "position", and
     * confirm messages also carry the decision under "flag".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CONFIRM_CMD) {
                Bundle b = msg.getData();
                int position = b.getInt("position");
                String flag = b.getString("flag");
                confirmEnjoyCommune(flag, position);

            } else if (msg.what == CLICK_HEADER) {
                Bundle b = msg.getData();
                int position = b.getInt("position");
                Intent it = new Intent();
                // The detail screen reads the friend from this static field, so it is set before
                // that activity is started.
                FriendDetailInfoActivity.mFriend = unconfirmMumbers.get(position);
                it.setClass(context, FriendDetailInfoActivity.class);
                context.startActivity(it);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_commune_mumber_list);
        context = this;
        init();

    }

    private void init() {
        backButton = (ImageButton) findViewById(R.id.back);
        mumberList = (ListView) findViewById(R.id.mumber_list);
        unconfirmMumbers = new ArrayList<Friend>();

        adapter = new ConfirmMumberAdapter(context, unconfirmMumbers, handler);
        mumberList.setAdapter(adapter);
        mumberList.setDivider(null);
        mumberList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        backButton.setOnClickListener(this);

        mumberList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Example: with 30 users loaded, first visible row 25 and 5 rows visible, lastItem
                // is 30, so the next page is fetched when the scroll comes to rest.
                if (lastItem == unconfirmMumbers.size() && state == OnScrollListener.SCROLL_STATE_IDLE) {
                    loadUnconfirmMumbers();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                firstItem = firstVisibleItem;
            }
        });

        loadUnconfirmMumbers();


    }

    private void loadUnconfirmMumbers() {
        // Stops once every pending user is loaded. While the total is unknown (-1) or 0, this
        // check does not apply and a request is sent.
        if (totle_mumber > 0 && totle_mumber == unconfirmMumbers.size()) {
            return;
        }
        API_GetCheckPendingUserList request = new API_GetCheckPendingUserList();
        request.page = CURRENT_PAGE_INDEX;
        request.comid = COMMUNE.comid;
        request.size = 30;
        new NetworkAsyncTask(context, 549, request,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {

                    }

                    @Override
                    public void onResult(Object obj) {
                        GetCheckPendingUserList_Result r = (GetCheckPendingUserList_Result) obj;
                        totle_mumber = r.total;
                        // The total is stored on every response, but the list and the page index
                        // change only when users came back.
                        if (r.friends.size() > 0) {
                            unconfirmMumbers.addAll(r.friends);
                            adapter.notifyDataSetChanged();
                            CURRENT_PAGE_INDEX++;
                        }

                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);

                    }
                }, getString(R.string.loading_doing), true).execute();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Sends the accept or ignore decision for the user at position. The flag goes to the server
     * unchanged and also selects the local status text.
     */
    private void confirmEnjoyCommune(final String flag, final int position) {
        API_ConfirmOneJoinCommune request = new API_ConfirmOneJoinCommune();
        request.uid = unconfirmMumbers.get(position).uid;
        request.comid = COMMUNE.comid;
        request.flag = flag;
        new NetworkAsyncTask(context, 557, request,
                new NetworkAsyncTask.OnNetworkResult() {
                    @Override
                    public void onResultNull() {

                    }

                    @Override
                    public void onResult(Object obj) {
                        // Set before the flag is checked, so any successful reply marks the row as
                        // processed, whatever the flag.
                        unconfirmMumbers.get(position).hasProcessed = true;

                        String result = "ding";
                        // Flag "1" and flag "2" each store their own status text, with the user's
                        // processed state, in the database and show that text as a toast.
                        if (flag.equals("1")) {
                            result = "已同意";
                            DBManager.getInstance().updataProceesedStatusCommune(unconfirmMumbers.get(position).uid, true, result);
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        } else if (flag.equals("2")) {
                            result = "已忽略";
                            DBManager.getInstance().updataProceesedStatusCommune(unconfirmMumbers.get(position).uid, true, result);
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        }


                        adapter.notifyDataSetChanged();
                        // Copies the decision into the chat tab. Across all chat items, every chat
                        // entry of type 4 whose uid matches this user is marked processed with the
                        // same status text.
                        for(int j=0;j<TabChat.chatItems.size();j++)
                        {
                            for(int i=0;i<TabChat.chatItems.get(j).chatList.size();i++)
                            {
                                int tp=TabChat.chatItems.get(j).chatList.get(i)._tp;
                                if(TabChat.chatItems.get(j).chatList.get(i).uid.equals(unconfirmMumbers.get(position).uid)&&TabChat.chatItems.get(j).chatList.get(i)._tp==4)
                                {
                                    TabChat.chatItems.get(j).chatList.get(i).setHasProcessed(true, false, result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onException(API_Result obj) {
                        showShortToast(obj.statusDesc);

                    }
                }, getString(R.string.loading_doing), true).execute();
    }

}
