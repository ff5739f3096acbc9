/*
 * Lists the user's circles and opens the member-invite screen for a tapped one. The adapter is
 * bound to an empty mCircles when the layout inflates. setData starts a network request, and its
 * result replaces mCircles with the commune, game and joy circles in that order, each tagged with
 * a cFlag, before the adapter is refreshed. A tap hands the chosen circle's id to
 * InviteCircleMemberListActivity through that class's static fields and then starts the activity.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetThreeCircleList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetThreeCircleList_Result;
import com.ralviren.app.client.ui.activities.InviteCircleMemberListActivity;
import com.ralviren.app.client.ui.adapters.CircleItemAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class MyCirclesView extends LinearLayout implements AdapterView.OnItemClickListener{
	 
	private ListView mCircleListView;
	private ArrayList<Circle> mCircles ;
	private CircleItemAdapter adapter;
	private Context context;
	
	public MyCirclesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	public MyCirclesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public MyCirclesView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }
	
	private void init() {
		mCircles = new ArrayList<Circle>();
		mCircleListView = (ListView) findViewById(R.id.circle_list);
		adapter = new CircleItemAdapter(context, mCircles);
		mCircleListView.setAdapter(adapter);
		mCircleListView.setOnItemClickListener(this);
	}
	
	public void setData(){
		loadInCircle();
	}
	
	private void loadInCircle() {
		// UserCache.USER_DATA must be set before setData runs, since its authCode is read here.
		final API_GetThreeCircleList getListCircles = new API_GetThreeCircleList(UserCache.USER_DATA.authCode);
		new NetworkAsyncTask(context, 540, getListCircles,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResult(Object result) {
						GetThreeCircleList_Result getListCircles_Result = (GetThreeCircleList_Result) result;
						// The list is cleared first, so a repeat load replaces the rows rather
						// than appending. If all three groups are null or empty, the list ends up
						// empty.
						mCircles.clear();
						if (getListCircles_Result.communeCircles != null && getListCircles_Result.communeCircles.size() > 0) {
							for(int x = 0; x<getListCircles_Result.communeCircles.size(); x++){
								// cFlag marks the group on the result objects themselves: 1 for
								// commune, 2 for game, 3 for joy.
								getListCircles_Result.communeCircles.get(x).cFlag = "1";
							}
							mCircles.addAll(getListCircles_Result.communeCircles);
						}
						if (getListCircles_Result.GameCircles != null && getListCircles_Result.GameCircles.size() > 0) {
							for(int x = 0; x<getListCircles_Result.GameCircles.size(); x++){
								getListCircles_Result.GameCircles.get(x).cFlag = "2";
							}
							mCircles.addAll(getListCircles_Result.GameCircles);
						}
						if (getListCircles_Result.JoyCircles != null && getListCircles_Result.JoyCircles.size() > 0) {
							for(int x = 0; x<getListCircles_Result.JoyCircles.size(); x++){
								getListCircles_Result.JoyCircles.get(x).cFlag = "3";
							}
							mCircles.addAll(getListCircles_Result.JoyCircles);
						}
						adapter.notifyDataSetChanged();
						Log.i("AAA", "mCircles.size() = " + mCircles.size());
					}
					
					@Override
					public void onException(API_Result apiResult) {
						// On failure mCircles keeps its previous rows, and the status text is
						// shown as a toast.
						Log.i("AAA", "statusDesc=" + apiResult.statusDesc);
						Toast.makeText(context, apiResult.statusDesc, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onResultNull() {}
				}, R_CommonUtils.getString(context, R.string.loading_doing), true)
				.execute();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes mCircles directly, so the adapter's rows must follow mCircles order.
		// Both static fields are assigned before the intent is built and started.
		InviteCircleMemberListActivity.CIRCLE_ID = mCircles.get(position).circle_id;
		InviteCircleMemberListActivity.IS_FROM_CHAT_FRIEND_LIST = true;
		Intent intent = new Intent();
		intent.setClass(context, InviteCircleMemberListActivity.class);
		context.startActivity(intent);
	}
}
