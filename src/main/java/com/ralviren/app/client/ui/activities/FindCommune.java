/*
 * Lets the user look for communes. On open it clears the shared game selection and loads
 * recommended communes into a list. The user can pick games in GameList and type a name before
 * both are handed to SearchCommuneList. Tapping a row opens CommuneCircle for that commune, and
 * join requests go from the list adapter through the handler to an apply dialog, then back into
 * API_JoinCommune. GameList.tempList and the static fields of SearchCommuneList and CommuneCircle
 * are the shared state that carries choices between these screens.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetRecommendCommune;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetComnueList_Result;
import com.ralviren.app.client.ui.adapters.SearchCommuneAdapter;
import com.ralviren.app.client.ui.dialog.ApplyCommuneMsgDialog;

import java.util.ArrayList;

public class FindCommune extends ZDMBaseActivity implements View.OnClickListener {

	/**
	 * Message codes the handler reacts to; in both cases arg1 carries the row position.
	 */
	public static final int ON_APPLY_MSG_BACK = 12;
	public static final int APPLY_TO_JOIN_COMMUNE = 13;
	
	private Context context;
	private ImageButton back;
	private EditText communeName;
	private LinearLayout selectGames;
	private Button searchCommune;
	private TextView gameNames;
	private ListView listView;
	/**
	 * The adapter holds this same list object, so rows are added with addAll and
	 * notifyDataSetChanged instead of replacing the reference.
	 */
	private ArrayList<Commune> communes = null;
	private SearchCommuneAdapter adapter;
	private int communeCount = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.find_commune);
		context = this;
		init();

	}

	@SuppressWarnings("unchecked")
	private void init() {
		// Clears the game selection left from an earlier visit, so the search starts with no game
		// filter.
		GameList.tempList.clear();
		
		communes = new ArrayList<Commune>();
		back = (ImageButton) findViewById(R.id.back);
		communeName = (EditText) findViewById(R.id.commune_name);
		selectGames = (LinearLayout) findViewById(R.id.select_games);
		searchCommune = (Button) findViewById(R.id.search_commune);
		gameNames = (TextView) findViewById(R.id.game_names);
		
		listView = (ListView) findViewById(R.id.commune_list);
		listView.setDivider(null);
		// A colour of 0 is fully transparent, so tapping a row shows no highlight.
		listView.setSelector(new ColorDrawable(0));
		adapter = new SearchCommuneAdapter(context,communes, handler);
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Commune commune = communes.get(arg2);
				// The chosen commune and its applied flag reach CommuneCircle through its static
				// fields, so they must be set before startActivity.
				CommuneCircle.CURRENT_COMMUNE_CIRCLE = commune;
				CommuneCircle.IS_SIMPLE_SHOW=true;
				CommuneCircle.isapplyed=communes.get(arg2).isapplyed;
				Intent intent = new Intent();
				intent.setClass(context, CommuneCircle.class);
				context.startActivity(intent);
			}
		});
		
		back.setOnClickListener(this);
		selectGames.setOnClickListener(this);
		searchCommune.setOnClickListener(this);
		
		getRecommendCommune();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return from GameList and turns the shared selection into a label. For
		// games A and B the text becomes "A,B," and the last comma is cut to give "A,B".
		if(GameList.tempList!=null&&GameList.tempList.size()>0){
			String str = "";
			for(int i=0; i<GameList.tempList.size();i++){
				str+=GameList.tempList.get(i).game_name+",";
			}
			gameNames.setText(str.substring(0, str.length()-1));
		}else{
			gameNames.setText(getString(R.string.commune_select_games));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_games:
			gotoGameList();
			break;
		case R.id.search_commune:
			searchCommune();
			break;
		default:
			break;
		}
	}

	private void gotoGameList() {
		Intent intent  = new Intent();
		intent.setClass(context, GameList.class);
		context.startActivity(intent);
	}

	private void searchCommune() {
		
		if(communeCount>0 && communes.size()==communeCount){
			return;
		}
		
		final String name = communeName.getText().toString();
		StringBuilder gb = new StringBuilder();
		if(GameList.tempList.size()>0){
			for(int i=0; i<GameList.tempList.size(); i++){
				// Each id keeps a trailing comma, so ids 3 and 7 give "3,7,". With no games
				// selected the string is empty.
				gb.append(GameList.tempList.get(i).game_id+",");
			}
		}
		final String games = gb.toString();
		
		// The search terms reach SearchCommuneList through static fields, which are set before the
		// activity starts.
		SearchCommuneList.GAMES = games;
		SearchCommuneList.COMMUNE_NAME = name;
		
		Intent intent = new Intent();
		intent.setClass(context, SearchCommuneList.class);
		startActivity(intent);
		
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == APPLY_TO_JOIN_COMMUNE) {
				int position = msg.arg1;
				showApplyDialog(position);
			}
			if (msg.what == ON_APPLY_MSG_BACK) {
				int position = msg.arg1;
				// The join request is sent with an empty reason here.
				joinCommune(position, "");
			}
		}
	};

	private void showApplyDialog(int position) {
		ApplyCommuneMsgDialog dialog = new ApplyCommuneMsgDialog(context,
				handler, ON_APPLY_MSG_BACK, position);
		dialog.show();
	}

	private void joinCommune(final int position, String content) {
		API_JoinCommune join = new API_JoinCommune();
		// position indexes the communes list, so it must still point to the row the user tapped.
		join.comid = communes.get(position).comid;
		join.reason = content;
		
		new NetworkAsyncTask(context, 556,
				join , new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onResult(Object result) {
				// Marks the row as applied and redraws the list so the adapter can show the new
				// state.
				communes.get(position).isapplyed = true;
				adapter.notifyDataSetChanged();
				showShortToast(R.string.commune_apply_msg_has_send);
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}).execute();
		
	}
	
	private void getRecommendCommune(){
		API_GetRecommendCommune recommendCommune = new API_GetRecommendCommune();
		new NetworkAsyncTask(context, 131,
				recommendCommune, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResultNull() {

			}
			
			@Override
			public void onResult(Object result) {
				GetComnueList_Result getComnueList_Result=(GetComnueList_Result)result;
				// Empty or missing results leave the list as it is; results are appended, not
				// swapped in.
				if(getComnueList_Result.communeinfos!=null && getComnueList_Result.communeinfos.size()>0){
					communes.addAll(getComnueList_Result.communeinfos);
					adapter.notifyDataSetChanged();
				}
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, "正在加载推荐公会...").execute();
	}

}
