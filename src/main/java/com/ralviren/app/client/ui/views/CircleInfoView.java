/*
 * Shows one user's circles as a list that pages in from the network. Each request is keyed by the
 * uid given to setData, and the next page loads when scrolling stops at the end of the list, until
 * the server's total is reached. Loaded circles take cover images from the matching circles of
 * FriendDetailInfoActivity.mTempFriend. A tap picks a screen by cate_id ("1" commune, "2" game,
 * "3" interest) and hands the choice over through static fields on those activities. circleHandler
 * removes circles by id, and setData must come after inflation because init creates the list.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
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
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetAllCircleByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleListByUid_Result;
import com.ralviren.app.client.ui.activities.CommuneCircle;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.GameCircleActivity;
import com.ralviren.app.client.ui.activities.InterestCircleDetailActivity;
import com.ralviren.app.client.ui.adapters.FriendInCircleAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class CircleInfoView extends LinearLayout implements AdapterView.OnItemClickListener {
    private android.content.Context context;
    private ListView mCircleListView;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Circle> mCircles;

    private FriendInCircleAdapter friendInCircleAdapter;

    private String uidString = "";
    /**
     * Page number of the next request. Starts at 1 and goes up only after a page that returned
     * circles.
     */
    public int PAGE_INDEX = 1;
    private int firstItem;
    /**
     * Position just past the last visible row, kept up to date by onScroll.
     */
    private int lastItem;
    /**
     * Total count reported by the server. Stays -1 until the first page arrives, so the first load
     * always runs.
     */
    private int numberCount = -1;


    /**
     * Messages 0, 1 and 2 are handled the same way: every circle whose circle_id equals msg.obj is
     * removed, then the list is redrawn.
     */
    public Handler circleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:{
                    // msg.obj must be a String circle id, or this cast throws ClassCastException.
                    String circle_id = (String) msg.obj;
                    for (int i = 0; i < mCircles.size(); i++) {
                        if (mCircles.get(i).circle_id.equals(circle_id)){
                            mCircles.remove(i);
                        }
                    }
                    friendInCircleAdapter.notifyDataSetChanged();
                }
                break;
                case 1: {
                    String circle_id = (String) msg.obj;
                    for (int i = 0; i < mCircles.size(); i++) {
                        if (mCircles.get(i).circle_id.equals(circle_id)){
                            mCircles.remove(i);
                        }
                    }
                    friendInCircleAdapter.notifyDataSetChanged();
                }
                break;
                case 2: {
                    String circle_id = (String) msg.obj;
                    for (int i = 0; i < mCircles.size(); i++) {
                        if (mCircles.get(i).circle_id.equals(circle_id)){
                            mCircles.remove(i);
                        }
                    }
                    friendInCircleAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }
    };

    public CircleInfoView(android.content.Context context) {
        super(context);
        this.context = context;
    }

    public CircleInfoView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CircleInfoView(android.content.Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Runs only when the view is inflated from XML, since init needs the private_circle_list
     * child.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init(){
        mCircles = new ArrayList<>();
        mCircleListView = (ListView) findViewById(R.id.private_circle_list);
        friendInCircleAdapter = new FriendInCircleAdapter(context,mCircles);
        mCircleListView.setAdapter(friendInCircleAdapter);
        mCircleListView.setOnItemClickListener(this);

        mCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // load the next page once the list has come to rest at its end
                if (lastItem == mCircles.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    loadInCircle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                firstItem = firstVisibleItem;
            }
        });
    }

    /**
     * Each later page request reuses this uid.
     */
    public void setData(String uid){
        uidString = uid;
        loadInCircle();
    }

    private void loadInCircle(){
        // Loads while the total is unknown or not yet reached. With total 45, 40 loaded rows
        // trigger a request and 45 stop it; a total of 0 or -1 always loads.
        if (numberCount <= 0 || mCircles.size() < numberCount) {
            API_GetAllCircleByUid getListCircles = new API_GetAllCircleByUid();
            getListCircles.uid = uidString;
            getListCircles.page = "" + PAGE_INDEX;
            new NetworkAsyncTask(context, 570, getListCircles, new NetworkAsyncTask.OnNetworkResult() {
                @Override
                public void onResultNull() {
                }

                @Override
                public void onResult(Object result) {
                    GetCircleListByUid_Result getListCircles_Result = (GetCircleListByUid_Result) result;
                    // A null or empty page leaves PAGE_INDEX and numberCount unchanged, so the
                    // next scroll to the end asks for the same page again.
                    if (getListCircles_Result.circles != null && getListCircles_Result.circles.size() != 0) {
                        mCircles.addAll(getListCircles_Result.circles);
                        Log.i("AAA","mCircles.size() = "+mCircles.size());
                        PAGE_INDEX++;
                        // total must be numeric text, or parseInt throws NumberFormatException.
                        numberCount = Integer.parseInt(getListCircles_Result.total);

                        // Copies cover_large from the friend's circles onto loaded circles with
                        // the same circle_id. The whole list is rescanned on every page.
                        if (FriendDetailInfoActivity.mTempFriend.circles!=null && FriendDetailInfoActivity.mTempFriend.circles.size()>0){
                            for (int i = 0; i < FriendDetailInfoActivity.mTempFriend.circles.size(); i++) {
                                for (int j = 0; j < mCircles.size(); j++) {
                                    if (FriendDetailInfoActivity.mTempFriend.circles.get(i).circle_id.equals(mCircles.get(j).circle_id)){
                                        mCircles.get(j).cover_large = FriendDetailInfoActivity.mTempFriend.circles.get(i).cover_large;
                                    }
                                }
                            }
                        }

                        friendInCircleAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onException(API_Result error) {
                    Log.i("AAA","statusDesc="+error.statusDesc);
                    Toast.makeText(context, error.statusDesc, Toast.LENGTH_SHORT).show();
                }
            }, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
        }

    }

    /**
     * hasJoined is true when UserCache.USER_DATA.circles holds the tapped circle's id. An empty or
     * null cache goes to the last branch, which opens the same screens with hasJoined false. A
     * cate_id other than 1, 2 or 3 does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (UserCache.USER_DATA.circles!=null&&UserCache.USER_DATA.circles.size()>0){
            boolean hasJoined = false;
            for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
                if (UserCache.USER_DATA.circles.get(i).circle_id.equals(mCircles.get(position).circle_id)){
                    hasJoined = true;
                    break;
                }
            }

            if (hasJoined){
                if (mCircles.get(position).cate_id.equals("1")){
                    if (FriendDetailInfoActivity.mTempFriend.communeinfos!=null && FriendDetailInfoActivity.mTempFriend.communeinfos.size()>0){
                        // CURRENT_COMMUNE_CIRCLE is set to the friend's first commune even when
                        // the ids below differ and no screen opens.
                        CommuneCircle.CURRENT_COMMUNE_CIRCLE = FriendDetailInfoActivity.mTempFriend.communeinfos.get(0);
                        Log.i("XXX","circle_id="+mCircles.get(position).source_id);
                        Log.i("XXX","comid="+CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid);
                        // CommuneCircle opens only if the tapped circle's source_id equals that
                        // commune's comid.
                        if (mCircles.get(position).source_id.equals(CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid)){
                            CommuneCircle.FROM_FRIEND_DETAIL = true;
                            CommuneCircle.friendUid = FriendDetailInfoActivity.mTempFriend.uid;
                            CommuneCircle.FRIEND_HAS_COMMUNE = true;
                            Intent intent = new Intent();
                            intent.setClass(context,CommuneCircle.class);
                            context.startActivity(intent);
                        }
                    }
                }else if (mCircles.get(position).cate_id.equals("2")){
                    // In this branch hasJoined is always true.
                    GameCircleActivity.CURRENT_GAME_CIRCLE = mCircles.get(position);
                    GameCircleActivity.IMG_URL = mCircles.get(position).cover_large;
                    GameCircleActivity.hasJoined = hasJoined;
                    Intent intent = new Intent();
                    intent.setClass(context,GameCircleActivity.class);
                    context.startActivity(intent);
                }else if (mCircles.get(position).cate_id.equals("3")){
                    InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles.get(position);
                    InterestCircleDetailActivity.hasJoined = hasJoined;
                    Intent intent = new Intent();
                    intent.setClass(context,InterestCircleDetailActivity.class);
                    context.startActivity(intent);
                }
            }else {
                if (mCircles.get(position).cate_id.equals("1")){
                    if (FriendDetailInfoActivity.mTempFriend.communeinfos!=null && FriendDetailInfoActivity.mTempFriend.communeinfos.size()>0){
                        CommuneCircle.CURRENT_COMMUNE_CIRCLE = FriendDetailInfoActivity.mTempFriend.communeinfos.get(0);
                        Log.i("XXX","circle_id1="+mCircles.get(position).source_id);
                        Log.i("XXX","comid1="+CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid);
                        if (mCircles.get(position).source_id.equals(CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid)){
                            CommuneCircle.FROM_FRIEND_DETAIL = true;
                            CommuneCircle.friendUid = FriendDetailInfoActivity.mTempFriend.uid;
                            CommuneCircle.FRIEND_HAS_COMMUNE = true;
                            Intent intent = new Intent();
                            intent.setClass(context,CommuneCircle.class);
                            context.startActivity(intent);
                        }
                    }
                }else if (mCircles.get(position).cate_id.equals("2")){
                    GameCircleActivity.CURRENT_GAME_CIRCLE = mCircles.get(position);
                    GameCircleActivity.IMG_URL = mCircles.get(position).cover_large;
                    GameCircleActivity.hasJoined = false;
                    Intent intent = new Intent();
                    intent.setClass(context,GameCircleActivity.class);
                    context.startActivity(intent);
                }else if (mCircles.get(position).cate_id.equals("3")){
                    InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles.get(position);
                    InterestCircleDetailActivity.hasJoined = false;
                    Intent intent = new Intent();
                    intent.setClass(context,InterestCircleDetailActivity.class);
                    context.startActivity(intent);
                }

            }
        }else {
            if (mCircles.get(position).cate_id.equals("2")){
                GameCircleActivity.CURRENT_GAME_CIRCLE = mCircles.get(position);
                GameCircleActivity.IMG_URL = mCircles.get(position).cover_large;
                GameCircleActivity.hasJoined = false;
                Intent intent = new Intent();
                intent.setClass(context,GameCircleActivity.class);
                context.startActivity(intent);
            }else if (mCircles.get(position).cate_id.equals("3")){
                InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE = mCircles.get(position);
                InterestCircleDetailActivity.hasJoined = false;
                Intent intent = new Intent();
                intent.setClass(context,InterestCircleDetailActivity.class);
                context.startActivity(intent);
            }else if (mCircles.get(position).cate_id.equals("1")){
                if (FriendDetailInfoActivity.mTempFriend.communeinfos!=null && FriendDetailInfoActivity.mTempFriend.communeinfos.size()>0){
                    CommuneCircle.CURRENT_COMMUNE_CIRCLE = FriendDetailInfoActivity.mTempFriend.communeinfos.get(0);
                    Log.i("XXX","circle_id1="+mCircles.get(position).source_id);
                    Log.i("XXX","comid1="+CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid);
                    if (mCircles.get(position).source_id.equals(CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid)){
                        CommuneCircle.FROM_FRIEND_DETAIL = true;
                        CommuneCircle.friendUid = FriendDetailInfoActivity.mTempFriend.uid;
                        CommuneCircle.FRIEND_HAS_COMMUNE = true;
                        Intent intent = new Intent();
                        intent.setClass(context,CommuneCircle.class);
                        context.startActivity(intent);
                    }
                }
            }
        }

    }
}
