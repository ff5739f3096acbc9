/*
 * Shows the phone's address-book contacts merged with the app users the server matched to them,
 * and keeps each row's add and invite state in step with broadcasts. The two static lists are
 * filled by the caller before the activity starts, and are cleared and released in onDestroy.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.ui.adapters.ContactFriendsAdapter;
import com.ralviren.app.client.utils.DataUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ContactFriendList extends ZDMBaseActivity implements View.OnClickListener {
    private Context context;
    private ListView listView;
    private ContactFriendsAdapter adapter;
    public static ArrayList<Friend> phoneFriends;
    public static ArrayList<Friend> aLL_FRIENDS;
    private ImageButton back;
    public ArrayList<Friend> mFriends = new ArrayList<Friend>();
    public static final String action = "getFriendState";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_friends_list);
        context = this;
        init();

    }

    private void init() {
        listView = (ListView) findViewById(R.id.listview);
        back = (ImageButton) findViewById(R.id.back);
        // mFriends refers to the same list object as phoneFriends, so changes made here, and the
        // clear in onDestroy, act on both.
        mFriends = phoneFriends;
        if (aLL_FRIENDS != null) {
            // For each matched user, the first contact with an equal phone number takes its friend
            // and account fields and is flagged as an app user. Contacts without a match keep
            // their own values.
            for (int i = 0; i < aLL_FRIENDS.size(); i++) {
                Friend f = aLL_FRIENDS.get(i);
                for (int j = 0; j < mFriends.size(); j++) {
                    if (f.my_phone.equals(mFriends.get(j).my_phone)) {
                        mFriends.get(j).is_my_friend = f.is_my_friend;
                        mFriends.get(j).applied = f.applied;
                        mFriends.get(j).settings = f.settings;
                        mFriends.get(j).uid = f.uid;
                        mFriends.get(j).isQUser = true;//本地通讯录中的好友，我的手机通讯录中存在
                        break;
                    }
                }

            }

            Collections.sort(mFriends, DataUtil.friendComparator);
            adapter = new ContactFriendsAdapter(context, mFriends);
            listView.setAdapter(adapter);
        } else if (mFriends != null) {
            Collections.sort(mFriends, DataUtil.friendComparator);
            adapter = new ContactFriendsAdapter(context, mFriends);
            listView.setAdapter(adapter);
        } else {
            this.showShortToast("没有匹配的用户！");
        }
        back.setOnClickListener(this);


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

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "phone" extra holds a phone number, which is compared with my_phone. Every
            // contact with that number takes the "add" and "invite" flags, each false when absent.
            if (intent.getAction().equals(action)) {
                String uid = intent.getStringExtra("phone");
                boolean result = intent.getBooleanExtra("add", false);
                boolean invite = intent.getBooleanExtra("invite", false);

                for (int i = 0; i < mFriends.size(); i++) {
                    if (mFriends.get(i).my_phone.equals(uid)) {
                        mFriends.get(i).hasBeAdded = result;
                        mFriends.get(i).hasBeInvited = invite;
                    }
                }
                adapter.notifyDataSetInvalidated();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        registerReceiver(mBroadcastReceiver, filter);
        // The adapter is null when neither list was available.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics empties the lists for any other reader, so the next launch needs
        // ContactMatcher to fill them again.
        if (aLL_FRIENDS != null) {
            aLL_FRIENDS.clear();
            aLL_FRIENDS = null;
        }
        if (phoneFriends != null) {
            phoneFriends.clear();
            phoneFriends = null;
        }
        if (mFriends != null) {
            mFriends.clear();
            mFriends = null;
        }
        unregisterReceiver(mBroadcastReceiver);
    }

}
