/*
 * Lists the members of the circle held in the static circle field, filters them by name as the
 * user types, opens a member's detail screen on tap, and removes a member when the list adapter
 * posts a message. A network request fills allList with the full sorted set and list with what the
 * adapter shows, and both search and the clear button rebuild list from allList. For removal, the
 * adapter sends a REMOVE_MEMBER message carrying an index into list. The handler stores that index
 * in mIndex and calls removeMember, whose success callback drops that entry from both lists and
 * sends a broadcast. The circle field must be set before this screen starts, because onCreate
 * reads it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.request.API_RemoveUserFromCircle;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.ui.adapters.InterestCircleMemberAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

// 圈子管理中移除成员Activity
public class InterestRemoveMemberListActivity extends ZDMBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton mBackButton;

    private TextView mTextView; // title

    private ListView mListView;

    /**
     * Static and assigned from outside; loadMumberList and removeMember read circle_id and
     * createor_uid from it.
     */
    public static Circle circle;

    /**
     * The adapter is handed this same instance, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private ArrayList<Friend> list; // 数据源

    private EditText editText; // 搜索框

    private ImageView clear; // 清空editText

    /**
     * Filtering and clearing always rebuild list from this collection, so it must keep every
     * loaded member.
     */
    private ArrayList<Friend> allList; // 保存从网络上加载的全部数据

    private InterestCircleMemberAdapter adapter;

    private Context context;

    private Intent intent;

    /**
     * Position in list of the member being removed. The handler sets it and the removal success
     * callback reads it later.
     */
    private int mIndex = -1;

    /**
     * Passed to the adapter and matched in handleMessage, so both sides agree on the message code.
     */
    private final int REMOVE_MEMBER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.interest_circle_members_layout);
        init();
        // Runs after init because it uses list, allList and mListView, which init creates.
        loadMumberList();
    }

    private void init() {
        editText = (EditText) findViewById(R.id.search_content);
        clear = (ImageView) findViewById(R.id.a2);
        mTextView = (TextView) findViewById(R.id.title);
        mBackButton = (ImageButton) findViewById(R.id.back_button);
        mListView = (ListView) findViewById(R.id.circle_listview);
        list = new ArrayList<Friend>();
        allList = new ArrayList<Friend>();

        mTextView.setText(R_CommonUtils.getString(context,
                R.string.circle_mumber_count));

        mBackButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        clear.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }



            @Override
            public void afterTextChanged(Editable s) {
                // For each member in allList, the lowercased keyword is matched against
                // circle_nickname when circle_nickname_enabled is 0, and against nickname
                // otherwise. An empty keyword matches everyone, since contains("") is true. For
                // example, "an" matches both "Anna" and "Dan".
                String keyword = editText.getText().toString().trim();
                list.clear();
                for (int i = 0; i < allList.size(); i++) {
                    if (allList.get(i).circle_nickname_enabled == 0) {
                        if (allList.get(i).circle_nickname.toLowerCase()
                                .contains(keyword.toLowerCase()))
                            list.add(allList.get(i));
                    } else {
                        if (allList.get(i).nickname.toLowerCase().contains(
                                keyword.toLowerCase()))
                            list.add(allList.get(i));
                    }
                }
                // The adapter only exists once the first load succeeds, so typing before then
                // changes list without redrawing.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载成员列表
     */
    private void loadMumberList() {
        // Both lists are emptied first so that a reload does not append to old data.
        list.clear();
        allList.clear();
        API_GetCircleUsers reqFriendList = new API_GetCircleUsers();
        reqFriendList.circle_id = circle.circle_id;
        new NetworkAsyncTask(context,
                534, reqFriendList,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                    }

                    @Override
                    public void onResult(Object result) {
                        GetCircleUsers_Result friendList_Result = (GetCircleUsers_Result) result;
                        if (friendList_Result.users != null) {
                            // Sorting before the copy gives allList and list the same order.
                            Collections.sort(friendList_Result.users,
                                    DataUtil.friendComparator);
                            allList.addAll(friendList_Result.users);
                            list.addAll(allList);

                            // 删除列表中createor_uid,这里需要手动删除
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).uid
                                        .equals(circle.createor_uid)) {
                                    list.remove(i);
                                }
                            }

                            // A new adapter is built on each successful load. It gets the handler
                            // and REMOVE_MEMBER so that it can request removals.
                            adapter = new InterestCircleMemberAdapter(context,
                                    list, true, handler, REMOVE_MEMBER, "1");
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // The title count is taken after the creator is dropped, so it counts
                            // only the removable members shown.
                            mTextView.setText(R_CommonUtils.getString(context,
                                    R.string.circle_mumber_count_num,
                                    list.size()));
                        }
                    }

                    @Override
                    public void onException(API_Result result) {
                        showShortToast(result.statusDesc);
                    }
                }, getString(R.string.loading_doing), true).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.a2:
                // Clearing the text also fires afterTextChanged. The explicit refill that follows
                // leaves list equal to allList.
                editText.setText("");
                list.clear();
                list.addAll(allList);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // The tapped member is handed over through a static field on the detail activity rather
        // than through the Intent.
        FriendDetailInfoActivity.mFriend = list.get(position);
        intent.setClass(context, FriendDetailInfoActivity.class);
        context.startActivity(intent);
    }

    private Handler handler = new Handler() { // handle remove member

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REMOVE_MEMBER) {
                Bundle bundle = msg.getData();
                String tag = bundle.getString("tag");
                // The index comes from the message Bundle under the key "index" and must be a
                // valid position in the current list.
                mIndex = bundle.getInt("index");
                removeMember(list.get(mIndex));
            }
        }

    };

    //圈主移除成员
    private void removeMember(Friend friend) {
        // A request is never sent for the circle creator; the user sees a tip instead.
        if (friend.uid.equals(circle.createor_uid)) {
            showShortToast(R.string.no_remove_member_tip);
        } else {
            API_RemoveUserFromCircle removeUserFromCircle = new API_RemoveUserFromCircle();
            removeUserFromCircle.circle_id = circle.circle_id;
            removeUserFromCircle.uid = friend.uid;
            new NetworkAsyncTask(context,
                    528,
                    removeUserFromCircle, new NetworkAsyncTask.OnNetworkResult() {

                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    API_Result res = (API_Result) result;
                    showShortToast(res.statusDesc);
                    // list.remove(mIndex) returns the removed Friend, which is then removed from
                    // allList by equality. This relies on list keeping the same order between the
                    // tap and the response.
                    allList.remove(list.remove(mIndex));
                    // The list is sorted again so that its order matches the comparator used at
                    // load time.
                    Collections.sort(list,
                            DataUtil.friendComparator);
                    adapter.notifyDataSetChanged();
                    mTextView.setText(R_CommonUtils.getString(context,
                            R.string.circle_mumber_count_num,
                            list.size()));

                    //发广播更新interestcircledetailinfo界面的人数
                    Intent intent = new Intent();
                    // Any receiver registered for this action string is notified that the member
                    // count changed.
                    intent.setAction("interest.remove.member");
                    sendBroadcast(intent);
                }

                @Override
                public void onException(API_Result result) {
                    // On failure only the status text is shown; both lists and the title stay as
                    // they were.
                    showShortToast(result.statusDesc);
                }
            }, getString(R.string.loading_doing), true).execute();

        }
    }
}
