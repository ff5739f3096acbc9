/*
 * Shows a list of circles fetched from the server, and opening InviteCircleMemberListActivity when
 * a row is tapped. After inflation, init binds a ListView to an adapter backed by mCircles.
 * setData stores the circle id and starts a network load whose callback refills mCircles in place
 * and notifies the adapter. A tap writes the chosen circle and commune ids into static fields of
 * InviteCircleMemberListActivity before starting it. setData must come after inflation, since
 * mCircles and the adapter are created in init.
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
import com.ralviren.app.client.ui.activities.InviteCommuneMemberAcitivity;
import com.ralviren.app.client.ui.adapters.CircleItemAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**
 * 
 * @describe 群圈子列表view 
 */
public class CircleListView extends LinearLayout implements AdapterView.OnItemClickListener{

	private Context context;
	private ListView mCircleListView;
	private ArrayList<Circle> mCircles;
	private CircleItemAdapter adapter;
	/**
	 * Defaults to empty so the equals call in onResult has a non-null receiver until setData runs.
	 * Whether it is empty also decides the branch taken in onResult and in onItemClick.
	 */
	private String circleId = "";
	
	//标记群圈子如果存在的话，缓存起来
	private Circle TEMP_COMMUNE_CIRCLE = null;
	public CircleListView(Context context) {
		super(context);
		this.context = context;
	}
	public CircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public CircleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children from the layout exist only once inflation finishes, so the findViewById calls
		// in init run here rather than in the constructors.
		init();
	}
	
	private void init(){
		mCircles = new ArrayList<Circle>();
		mCircleListView = (ListView)findViewById(R.id.circle_list);
		// The adapter holds the same list object, so later edits to mCircles followed by
		// notifyDataSetChanged update the rows without a new adapter.
		adapter = new CircleItemAdapter(context, mCircles);
		mCircleListView.setAdapter(adapter);
		mCircleListView.setOnItemClickListener(this);
	}
	
	//初始为接收过来的参数
	public void setData(String circleId){
		this.circleId = circleId;
		loadInCircle();
	}
	
	private void loadInCircle(){
		// Authenticates with the auth code cached in UserCache.USER_DATA.
		API_GetThreeCircleList getListCircles = new API_GetThreeCircleList(UserCache.USER_DATA.authCode);
		new NetworkAsyncTask(context, 540, getListCircles, new NetworkAsyncTask.OnNetworkResult(){

			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object obj) {
				GetThreeCircleList_Result getListCircles_Result = (GetThreeCircleList_Result)obj;
				
				// Each load replaces the previous contents, so repeated setData calls don't stack
				// rows.
				mCircles.clear();
				
				//1、有群圈子---添加进来
				if(getListCircles_Result.communeCircles!=null&&getListCircles_Result.communeCircles.size()>0
						&&!R_CommonUtils.isEmpty(circleId)){
					// Commune circles are shown only when circleId is non-empty. The first one is
					// kept so onItemClick can take its source_id. A later result without commune
					// circles leaves this cached value in place.
					TEMP_COMMUNE_CIRCLE = getListCircles_Result.communeCircles.get(0);
					mCircles.addAll(getListCircles_Result.communeCircles);
				}
				
				//2、有游戏圈----添加进来
				if(getListCircles_Result.GameCircles!=null&&getListCircles_Result.GameCircles.size()>0){
					mCircles.addAll(getListCircles_Result.GameCircles);
				}
				
				 
				//3、有趣的圈子----如果存在---那么就去除掉
				if(getListCircles_Result.JoyCircles!=null&&getListCircles_Result.JoyCircles.size()>0){
					// Drops only the first joy circle whose circle_id equals circleId. The break
					// stops the loop right after remove, so the index shift never skips an
					// element. Example: ids [a, b, c] with circleId b leave [a, c].
					for(int i = 0; i < getListCircles_Result.JoyCircles.size(); i++){
						if(circleId.equals(getListCircles_Result.JoyCircles.get(i).circle_id)){
							getListCircles_Result.JoyCircles.remove(i);
							break;
						}
					}
					mCircles.addAll(getListCircles_Result.JoyCircles);
				}
				adapter.notifyDataSetChanged();
				Log.i("AAA", "mCircles.size() = "+mCircles.size());
			}

			@Override
			public void onException(API_Result obj) {
				Log.i("AAA", "statusDesc="+obj.statusDesc);
				Toast.makeText(context, obj.statusDesc, Toast.LENGTH_SHORT).show();
			}
			
		}, R_CommonUtils.getString(context, R.string.loading_doing), true).execute();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row position, which indexes mCircles because the adapter is built
		// over that list.
		InviteCircleMemberListActivity.CIRCLE_ID = mCircles.get(arg2).circle_id;
		InviteCircleMemberListActivity.IS_FROM_CHAT_FRIEND_LIST = false;
		//跳转到，群圈人列表界面
		if(TEMP_COMMUNE_CIRCLE!=null){
			InviteCircleMemberListActivity.COMMID = TEMP_COMMUNE_CIRCLE.source_id;
		}else if(InviteCommuneMemberAcitivity.CURRENT_COMMUNE_CIRCLE!=null){
			InviteCircleMemberListActivity.COMMID = InviteCommuneMemberAcitivity.CURRENT_COMMUNE_CIRCLE.comid;
		}
		
		
		// With an empty circleId, onResult never caches a commune circle, so the tap opens the
		// activity only when CURRENT_COMMUNE_CIRCLE is set. Otherwise it returns after updating
		// the static fields.
		if(R_CommonUtils.isEmpty(circleId)){
			InviteCircleMemberListActivity.IS_FROM_COMMUNE_INVITE = true;
			if(TEMP_COMMUNE_CIRCLE==null&&InviteCommuneMemberAcitivity.CURRENT_COMMUNE_CIRCLE==null){
				return ;
			}
		}else{
			InviteCircleMemberListActivity.IS_FROM_COMMUNE_INVITE = false;
		}
		// The Intent carries no extras; the values set above on the activity class are all that is
		// passed.
		Intent intent = new Intent();
		intent.setClass(context, InviteCircleMemberListActivity.class);
		context.startActivity(intent);
	}
	
}
