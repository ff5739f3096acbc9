/*
 * Shows the user's circles and lets each one's type be changed on the server. onCreate builds an
 * empty list that the adapter and the activity share, then loads the circles asynchronously and
 * appends them sorted. The adapter is handed the handler, whose SET_PRIVATE messages carry a list
 * position in arg1 and a type in arg2. Those messages trigger a request, and once it succeeds the
 * local entry is updated and the list redrawn.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_CirclesAuth;
import com.ralviren.app.client.net.request.API_GetAllCircles;
import com.ralviren.app.client.net.request.API_SetCirclesType;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleList_Result;
import com.ralviren.app.client.ui.adapters.CirclePrivateAdapter;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CirclesSetLActivity extends ZDMBaseActivity implements View.OnClickListener {
	private ImageButton mBackButton;// 返回键 
	private Context context;
	private ListView mCircleListView;//游戏圈列表
	/**
	 * Backing list shared by reference with the adapter, so filling or editing it followed by
	 * notifyDataSetChanged is how the screen updates.
	 */
	private ArrayList<Circle> list;
	private CirclePrivateAdapter adapter;
	
	/**
	 * Value of Message.what that the handler treats as a type change; any other value is ignored.
	 */
	public static final int SET_PRIVATE=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_circles_set_layout);
		init();
		loadCirclesList();
	}

	private void init() {
		mBackButton = (ImageButton) findViewById(R.id.settings_circles_set_back_button);
		mCircleListView=(ListView)findViewById(R.id.settings_circle_set_list);
		list=new ArrayList<Circle>();
		// The handler field is already initialized here because field initializers run before
		// onCreate.
		adapter=new CirclePrivateAdapter(context, list, handler);
		mCircleListView.setAdapter(adapter);
		mBackButton.setOnClickListener(this);
	}
	
	
	/**
	 * Fetches the circles with cate_id 3 and appends them to the shared list, showing a loading
	 * message while the task runs.
	 */
	private void loadCirclesList()
	{
		API_GetAllCircles reqAllCircles = new API_GetAllCircles();
		reqAllCircles.cate_id = 3;
		NetworkAsyncTask async = new NetworkAsyncTask(context, 509, reqAllCircles, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			@Override
			public void onResult(Object result) {
				GetCircleList_Result circleList_Result = (GetCircleList_Result) result;
				if (circleList_Result.circlesInfo != null) {
					// Sorts the response in place before copying, so the adapter's positions
					// follow DataUtil.circleComparator's order.
					Collections.sort(circleList_Result.circlesInfo, DataUtil.circleComparator);
					// Appends rather than replaces; this works because the method runs once from
					// onCreate against the empty list made in init.
					list.addAll(circleList_Result.circlesInfo);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onException(API_Result obj) {

			}
		}, getString(R.string.loadings_circle_list), true);
		async.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_circles_set_back_button:
			finish();
			break;
		}
	}
	
	
	/**
	 * Sends the share-visibility setting; only on success is the cached user setting overwritten,
	 * and the server's status text is shown either way.
	 */
	private void doAuth(final String content)
	{
		API_CirclesAuth api_CirclesAuth = new API_CirclesAuth();
		api_CirclesAuth.setting_view_my_share = content;
		NetworkAsyncTask async = new NetworkAsyncTask(context, 508, api_CirclesAuth, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			@Override
			public void onResult(Object result) {
				UserCache.USER_DATA.settings.setting_view_my_share = content;
				API_Result obj = (API_Result) result;
				showShortToast(obj.statusDesc);
			}
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing), true);
		async.execute();
	}
	private final String ACCEPT_ALL="OPENED",ONLY_FRIENDS="ONLY_MY_FRIEND";
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==SET_PRIVATE){
				int position=msg.arg1;
				int type=msg.arg2;
				setCircleTypeRequest(position, type);
			}
		}
	};
	
	/**
	 * Position indexes the shared list both when the request is built and when the result arrives,
	 * which holds because the list is only appended to after loading. For example, position 0 with
	 * type 2 sends that circle's id with type "2", each in a one-element array.
	 */
	private void setCircleTypeRequest(final int position,final int type){
		API_SetCirclesType setType=new API_SetCirclesType();
		setType.circle_ids=new String[]{list.get(position).circle_id};
		setType.type=new String[]{type+""};
		NetworkAsyncTask task=new NetworkAsyncTask(context,531, setType, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				// The local type changes only after success; on failure or a null result the row
				// keeps its old value.
				list.get(position).type=type+"";
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onResultNull() {}
			
			@Override
			public void onException(API_Result obj) {}
		}, getString(R.string.loading_doing),true);
		task.execute();
	}
}
