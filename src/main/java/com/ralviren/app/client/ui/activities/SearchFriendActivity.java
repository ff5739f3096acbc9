/*
 * Collects coach-search criteria on one screen. Sex, place, commune and game choices are each made
 * in a separate picker activity that leaves its result in static fields, and this screen reads
 * those fields back in onResume to fill its text views. On search it builds a SearchCoach that
 * carries only the city. It stores that object in SearchCoachResultListActivity.coachSearch and
 * then starts that activity. clearData resets the shared static selections and the views on close,
 * on back and in onDestroy, so the next visit starts empty.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.SearchCoach;
import com.ralviren.app.client.utils.R_CommonUtils;

public class SearchFriendActivity extends ZDMBaseActivity implements View.OnClickListener{
	
	private LinearLayout mSexSetLayout,
						 mPlaceSetLayout,
						 mCommuneLayout,
						 mPlayGameSetLayout,
						 gameContainer;//显示游戏的容器布局
	
	private TextView mSexTextView,
					 mPlaceTextView,
					 mCommnuesTextView,
					 mGamesSelectTextView;//显示游戏的框
	
	private Button mSearchButton, 
				   close;
	
	private ImageButton back;
	
	private EditText editName;
	
	/**
	 * The chosen commune. checkCommune reads it on each resume, it is handed to CommuneList as its
	 * current selection, and clearData nulls it.
	 */
	public static Commune COMMUNE_OBJ = null;
	
	private Context context;
	
	/**
	 * Filled by getSearchParams from the name field and the pickers' static selections.
	 */
	public String nickname = "";
	public String sex = "";
	public String resideprovince = "";
	public String residecity = "";
	
	public String[] game_ids = null;
	public String[] game_names = null;
	
	public String[] comids = null;
	public String[] commue_names = null;
	
	/**
	 * Reused by each picker branch in onClick.
	 */
	private  Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_coach_layout);
		this.context = this;
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after every return from a picker, so the shared static selections are shown again
		// in these views.
		refreshData();
		checkGames();
		checkCommune();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearData();
	}
	
	private void init(){
		
		// Empties the shared game selection on entry, so a list left over from an earlier visit is
		// not shown.
		SettingsGameList.tempList.clear();
		
		
		mSearchButton = (Button)findViewById(R.id.search_friend_button);
		
		back = (ImageButton) findViewById(R.id.search_friend_back_button);
		close = (Button) findViewById(R.id.close_button);
		
		editName = (EditText) findViewById(R.id.edt_nick_name);
		
		mSexTextView = (TextView)findViewById(R.id.input_sex);
		mPlaceTextView = (TextView)findViewById(R.id.input_place_in);
		mCommnuesTextView = (TextView)findViewById(R.id.input_commnue_in);
		mGamesSelectTextView = (TextView)findViewById(R.id.input_play_game);
		
		mSexSetLayout = (LinearLayout)findViewById(R.id.select_sex_layout);
		mPlaceSetLayout = (LinearLayout)findViewById(R.id.select_place_layout);
		mCommuneLayout = (LinearLayout)findViewById(R.id.select_commune_layout);
		mPlayGameSetLayout = (LinearLayout)findViewById(R.id.select_game_layout);
		gameContainer = (LinearLayout) findViewById(R.id.game_container);
		
		mSexSetLayout.setOnClickListener(this);
		mPlaceSetLayout.setOnClickListener(this);
		mCommuneLayout.setOnClickListener(this);
		mPlayGameSetLayout.setOnClickListener(this);
		
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
	}
	
	private void refreshData(){
		// Maps the sex picker's code to a string resource: "0", "1" and "2" each pick a resource,
		// and any other value, including "", blanks the field.
		if(SettingsSexActivity.mSelect.equals("0"))
			mSexTextView.setText(R_CommonUtils.getString(context, R.string.settings_no_male));
		else if(SettingsSexActivity.mSelect.equals("1"))
			mSexTextView.setText(R_CommonUtils.getString(context, R.string.settings_male));
		else if(SettingsSexActivity.mSelect.equals("2"))
			mSexTextView.setText(R_CommonUtils.getString(context, R.string.settings_female));
		else {
			mSexTextView.setText("");
		}
		// With both strings empty, as after clearData, the text becomes a single space.
		mPlaceTextView.setText(CityChooseActivity.provinceString+" "+CityChooseActivity.cityString);
	}
	
	private void clearData(){
		// The selections live in static fields of the picker activities, so they outlast this
		// activity unless reset here.
		SettingsSexActivity.mSelect = "";
		CityChooseActivity.provinceString = "";
		CityChooseActivity.cityString = "";
		SettingsGameList.tempList.clear();
		SettingsGameList.clearSelect();
		
		game_ids = null;
		game_names = null;
		
		comids = null;
		commue_names = null;
		COMMUNE_OBJ = null;
		
		editName.setText("");
		editName.setHint(R_CommonUtils.getString(context, R.string.input_user_name_hint));
		mSexTextView.setText("");
		mPlaceTextView.setHint(R_CommonUtils.getString(context, R.string.place_in_hint));
		mPlaceTextView.setText("");
		mCommnuesTextView.setHint(R_CommonUtils.getString(context, R.string.commnue_in_hint));
		mCommnuesTextView.setText("");
		mGamesSelectTextView.setHint(R_CommonUtils.getString(context, R.string.game_play_hint));
		mGamesSelectTextView.setText("");
	}
	

	//以"/"分隔显示所有选中的游戏
	public void checkGames(){
		
		// Only 1 to 5 selected games are shown. With 6 or more, nothing changes, and the earlier
		// arrays and text stay. An empty list clears them.
		if(SettingsGameList.tempList != null && SettingsGameList.tempList.size() < 6){
			if(SettingsGameList.tempList.size() > 0){
				game_ids = new String[SettingsGameList.tempList.size()];
				game_names = new String[SettingsGameList.tempList.size()];
				for(int i = 0;i < SettingsGameList.tempList.size();i++){
					game_ids[i] = SettingsGameList.tempList.get(i).game_id;
				}
				
				StringBuffer sb = new StringBuffer();
				int i=0;
				// The loop stops one short, so the last name is appended without a trailing slash;
				// for example, [A, B, C] becomes "A/B/C".
				for(;i < SettingsGameList.tempList.size()-1;i++){
					game_names[i] = SettingsGameList.tempList.get(i).game_name;
					sb.append(SettingsGameList.tempList.get(i).game_name+"/");
				}
				game_names[SettingsGameList.tempList.size()-1] = SettingsGameList.tempList.get(SettingsGameList.tempList.size()-1).game_name;
				sb.append(SettingsGameList.tempList.get(SettingsGameList.tempList.size()-1).game_name);
				mGamesSelectTextView.setText(sb.toString());
				
			}else{
				game_ids = null;
				game_names = null;
				
				mGamesSelectTextView.setText("");
			}
		}
	}
	
	public void checkCommune(){
		// When no commune is chosen, the previous arrays and text are left as they are.
		if(COMMUNE_OBJ != null){
			commue_names = new String[1];
			comids = new String[1];
			commue_names[0] = COMMUNE_OBJ.commune;
			comids[0] = COMMUNE_OBJ.comid;
			
			mCommnuesTextView.setText(COMMUNE_OBJ.commune);
		}
	}
	
	//读取查找参数并打开结果列表
		private void getSearchParams(){
			nickname = editName.getText().toString();
			sex = SettingsSexActivity.mSelect;
			Log.i("AAA", "getSearchParams sex="+SettingsSexActivity.mSelect);
			resideprovince = CityChooseActivity.provinceString;
			residecity = CityChooseActivity.cityString;
			SearchCoach search = new SearchCoach();
			search.city_code = residecity;
			SearchCoachResultListActivity.coachSearch = search;
			
			Intent intent = new Intent();
			intent.setClass(context, SearchCoachResultListActivity.class);
			context.startActivity(intent);
			

		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			// Sends both broadcasts before closing, so receivers registered for those actions can
			// react, then resets the shared selections.
			sendBroadcast(new Intent("FriendCircleActivity.close"));
			sendBroadcast(new Intent(FindFriendActivity.FINISH_ACTION));
			clearData();
			finish();
			break;
		case R.id.search_friend_back_button:
			// 点击返回时清空存储的数据
			clearData();
			finish();
			break;
			
		case R.id.select_sex_layout:
			// Each picker's flag is set to false before launch; the same is done for place and
			// games below.
			SettingsSexActivity.isFromSet = false;
			intent = new Intent();
			intent.setClass(context, SettingsSexActivity.class);
			context.startActivity(intent);
			break;
			
		case R.id.select_place_layout:
			CityChooseActivity.isFromSet = false;
			intent = new Intent();
			// The flag is set on CityChooseActivity, but PlaceChooseActivity is the activity
			// started.
			intent.setClass(context, PlaceChooseActivity.class);
			context.startActivity(intent);
			break;
			
		case R.id.select_commune_layout:
			CommuneList.selectedCommune = COMMUNE_OBJ;
			intent = new Intent();
			intent.setClass(context, CommuneList.class);
			context.startActivity(intent);
			break;
			
		case R.id.select_game_layout:
			SettingsGameList.IS_FROM_SETTINGS = false;
			intent = new Intent();
			intent.setClass(context, SettingsGameList.class);
			context.startActivity(intent);
			break;
			
		case R.id.search_friend_button:
			// Reads the current criteria and opens the result list.
			getSearchParams();
			break;
		
		
		}
	}
}
