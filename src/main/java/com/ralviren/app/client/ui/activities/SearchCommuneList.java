/*
 * Searches communes by the name and game filter held in static fields, loads the results page by
 * page into a list, and lets the user open a commune or apply to join it. A Handler shared with
 * the adapter and with the apply dialog carries a row position back in arg1. APPLY_TO_JOIN_COMMUNE
 * opens the apply dialog for that row, and ON_APPLY_MSG_BACK sends the join request. A broadcast
 * receiver registered in onStart updates one commune's applied flag by id when a REFRESH_ACTION
 * intent arrives. Paging matches the coach list: reaching the end triggers loadCommunes, which
 * stops once the list reaches the server total.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetSearchCommune;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetComnueList_Result;
import com.ralviren.app.client.ui.adapters.SearchCommuneAdapter;
import com.ralviren.app.client.ui.dialog.ApplyCommuneMsgDialog;

import java.util.ArrayList;

public class SearchCommuneList extends ZDMBaseActivity implements View.OnClickListener{
	
	/**
	 * Next page to request; it is reset to 1 in onCreate and incremented only after a non-empty
	 * page.
	 */
	private  int PAGE_INDEX = 1;
	
	/**
	 * Server total, -1 until the first non-empty page, so the first load is never skipped.
	 */
	private int communeCount = -1;
	
	private ArrayList<Commune> communeList = null;
	private Context context;
	private ImageButton back;
	private ListView listView;
	private SearchCommuneAdapter adapter;
	
	/**
	 * Search inputs set from outside before launch. loadCommunes trims the name and drops the last
	 * character of GAMES, so a value like "3,5," is sent as "3,5".
	 */
	public static String COMMUNE_NAME = "";
	public static String GAMES = "";
	
	public static final int ON_APPLY_MSG_BACK = 12;
	public static final int APPLY_TO_JOIN_COMMUNE = 13;
	/**
	 * Both message kinds carry the row position in arg1, which indexes communeList. A message with
	 * any other what value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == APPLY_TO_JOIN_COMMUNE){
				int position = msg.arg1;
				showApplyDialog(position);
			}
			if(msg.what == ON_APPLY_MSG_BACK){
				int position = msg.arg1;
				// joinCommune is always called with an empty reason string here.
				joinCommune(position,"");
			}
		}
	};
	
	public static final String REFRESH_ACTION = "refresh.action";
	/**
	 * Finds the first commune whose comid matches the extra and copies the applied flag onto it,
	 * defaulting to false. An id with no match changes nothing, but the list is still redrawn.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(REFRESH_ACTION)){
				String comID = intent.getStringExtra("comid");
				boolean applied = intent.getBooleanExtra("applied", false);
				for(int i = 0; i < communeList.size(); i++){
					if(communeList.get(i).comid.equals(comID)){
						communeList.get(i).isapplyed = applied;
						break;
					}
				}
				adapter.notifyDataSetChanged();
				return;
			}
		}
	};
	
	//可见范围，用于在滚动到列表末尾时加载下一页
	private int lastItem;
	private int firstItem;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_commune_list);
		this.context = this;
		PAGE_INDEX = 1;
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();  
		filter.addAction(REFRESH_ACTION);
		// Registering here keeps applied flags in step with REFRESH_ACTION broadcasts while the
		// screen exists.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void init(){
		back = (ImageButton) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listview);
		communeList = new ArrayList<Commune>();
		
		adapter = new SearchCommuneAdapter(context,communeList,handler);
		listView.setAdapter(adapter);
		
		// A transparent selector and divider remove the default highlight and separator lines.
		listView.setSelector(new ColorDrawable(0));
        //设置默认分割线透明
        listView.setDivider(new ColorDrawable(0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The chosen commune and its applied state are passed through static fields on
				// CommuneCircle, so they must be set before startActivity.
				Commune commune = communeList.get(position);
				CommuneCircle.CURRENT_COMMUNE_CIRCLE = commune;
				CommuneCircle.IS_SIMPLE_SHOW = true;
				CommuneCircle.isapplyed = communeList.get(position).isapplyed;
				Intent intent = new Intent();
				intent.setClass(context, CommuneCircle.class);
				context.startActivity(intent);
			}
        });
        
        //滚动到底部时加载下一页
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list test as the coach list: the last visible position equals the
				// loaded count and scrolling has stopped.
				if (lastItem == communeList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadCommunes();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
				firstItem = firstVisibleItem;
			}
		});
		
		back.setOnClickListener(this);
		loadCommunes();
	}
	
	private void showApplyDialog(int position){
		// handleMessage routes a reply with ON_APPLY_MSG_BACK and arg1 set to this position into
		// joinCommune for the same row.
		ApplyCommuneMsgDialog dialog = new ApplyCommuneMsgDialog(context, handler,ON_APPLY_MSG_BACK,position);
        dialog.show();  
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	private void loadCommunes(){
		API_GetSearchCommune search = new API_GetSearchCommune();
		search.name =COMMUNE_NAME.trim();
		if(GAMES.length() > 0)
		search.game_id = GAMES.substring(0,GAMES.length()-1);
		search.page = PAGE_INDEX+"";
		// The request is built first, but nothing is sent once the loaded count has reached a
		// known positive total.
		if(communeCount > 0  && communeList.size() >= communeCount){
			return;
		}
		new NetworkAsyncTask (context, 130, search, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				GetComnueList_Result comnueList_Result = (GetComnueList_Result)result;
				// Only a non-empty page records the total, appends rows and advances the page. An
				// empty page leaves everything unchanged.
				if(comnueList_Result.communeinfos != null && comnueList_Result.communeinfos.size() > 0){
					communeCount = comnueList_Result.total;
					communeList.addAll(comnueList_Result.communeinfos);
					PAGE_INDEX++;
					adapter.notifyDataSetChanged();
				}
				// The "not found" toast appears only when nothing has been loaded at all. An empty
				// page after earlier results stays silent.
				if(communeList.size() == 0 && (comnueList_Result.communeinfos == null || comnueList_Result.communeinfos.size() == 0)){
					showShortToast("OTZ,没有找到您要寻找的内容！");
				}
			}

			@Override
			public void onException(API_Result apiResult) {
				showShortToast(apiResult.statusDesc);
			}
		},"正在加载...").execute();
	}
	
	private void joinCommune(final int position ,String content){
		API_JoinCommune join = new API_JoinCommune();
		// position indexes communeList when the request is built, and onResult marks the same
		// index as applied.
		join.comid = communeList.get(position).comid;
		join.reason = content;
		new NetworkAsyncTask (context, 556, join, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}

			@Override
			public void onResult(Object result) {
				// On success the flag is set locally without reloading, so the row redraws as
				// applied right away.
				communeList.get(position).isapplyed = true;
				adapter.notifyDataSetChanged();
				showShortToast(R.string.commune_apply_msg_has_send);
			}

			@Override
			public void onException(API_Result apiResult) {
				showShortToast(apiResult.statusDesc);
			}
		}).execute();
	}

}
