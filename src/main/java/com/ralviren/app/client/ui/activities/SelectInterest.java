/*
 * Lets a user in the registration flow pick a commune and a set of games, then sends the
 * registration request. The selections live in static fields shared with other screens:
 * GameList.tempList holds the chosen games, Regist.COMMUNE_OBJ the chosen commune, and REGIST_DATA
 * is the request object, which this class reads and fills but never assigns. onCreate clears the
 * selections, each onResume redraws them after the picker screens close, and the next button
 * copies them into the request and sends it. On success the returned login data is cached, the
 * account name is stored, the recommendation screen opens and a close broadcast goes out.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.AccountSaveUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

public class SelectInterest extends ZDMBaseActivity implements View.OnClickListener{
	
	private Context context ;
	
	private ImageButton back ;
	private Button next ;
	private LinearLayout selectCommune ;
	private LinearLayout selectGames ;
	private LinearLayout gameContainer ;
	private TextView communeName ;
	
	public static API_Regist REGIST_DATA = null ;

	private AccountSaveUtils accountSaveUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_commune_and_games);
		this.context = this ;
		
		// Clearing the shared game picks and the commune here makes each new pass through this
		// screen start empty instead of showing choices from an earlier visit.
		GameList.tempList.clear();
		if(GameList.aLL_GAMES != null){
			GameList.aLL_GAMES.clear() ;
		}
		Regist.COMMUNE_OBJ = null ;
		
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again when GameList or CommuneList closes, so rebuilding here shows the
		// picks made on those screens.
		addGames();
		
		if(Regist.COMMUNE_OBJ != null ){
			communeName.setText(Regist.COMMUNE_OBJ.commune);
		}
	}
	//初始化数据
	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		selectCommune = (LinearLayout) findViewById(R.id.show_select_commune);
		selectGames = (LinearLayout) findViewById(R.id.show_select_game);
		gameContainer = (LinearLayout) findViewById(R.id.game_container);
		communeName = (TextView) findViewById(R.id.select_commune);
		
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		selectCommune.setOnClickListener(this);
		selectGames.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.back:
				this.finish() ;
				break ;
			case R.id.next:
				this.startRegist() ;
				break ;
			case R.id.show_select_commune: 
				showCommunes() ;
				break ;
			case R.id.show_select_game:
				showGames() ;
				break ;
		}
	}
	
	private void addGames(){
		// Old labels are removed first; without this, each resume would append a second copy of
		// every game.
		gameContainer.removeAllViews() ;
		for(int i = 0 ; i <GameList.tempList.size();i++){
			TextView textView = new TextView(context) ;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT) ;
			// 5 dip is converted to pixels for the screen density and used as the left and right
			// margin, so two neighbouring labels sit 10 dip apart.
			int mar = R_CommonUtils.dip2px(context, 5f) ;
			params.setMargins(mar, 0, mar, 0) ;
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.chat_date_bg);
			textView.setText(GameList.tempList.get(i).game_name);
			gameContainer.addView(textView) ;
		}
	}
	
	//显示游戏
	private void showGames(){
		// Only aLL_GAMES is cleared; tempList is kept, so earlier picks carry over into GameList.
		if(GameList.aLL_GAMES != null){
			GameList.aLL_GAMES.clear() ;
		}
		Intent intent = new Intent() ;
		intent.setClass(context, GameList.class) ;
		context.startActivity(intent) ;
	}
		
	//显示公社
	private void showCommunes(){
		// Hands the current commune to CommuneList through its static field before opening it.
		CommuneList.selectedCommune = Regist.COMMUNE_OBJ ;
		Intent intent = new Intent() ;
		intent.setClass(context, CommuneList.class) ;
		context.startActivity(intent) ;
	}
	
	//开始注册

	private void startRegist() {
		// game_ids is set only when at least one game was picked, in list order; for example, two
		// picks give a two-element array. With no picks, the field keeps whatever it already held.
		if(GameList.tempList.size() > 0){
			String[] games = new String[GameList.tempList.size()] ;
			for(int i = 0 ; i <GameList.tempList.size();i++){
				games[i] = GameList.tempList.get(i).game_id ;
			}
			REGIST_DATA.game_ids = games ;
		}
		
		// In the same way, commune_ids is written only when a commune has been chosen.
		if(Regist.COMMUNE_OBJ != null ){
			REGIST_DATA.commune_ids = Regist.COMMUNE_OBJ.comid;
		}

		new NetworkAsyncTask(context,103,REGIST_DATA,new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
						
					}
					@Override
					public void onResult(Object result) {
						// The result is cast to Login_Result, kept in memory and saved through
						// UserCache.
						UserCache.USER_DATA = (Login_Result) result ;
						UserCache.saveUser(context);
						UserInfo.loadUserInfoFromLoginResult(UserCache.USER_DATA).saveUserInfoToCache(); // 之后的请求用它的authCode
						
						accountSaveUtils = AccountSaveUtils.getInstance(context);
						// Stores the registered user name under the "account" key.
						accountSaveUtils.writeSharedPreference("account", REGIST_DATA.userName);
						
						Intent intent = new Intent();
						intent.setClass(context, RelationRecommend.class);
						context.startActivity(intent);
						
						//退出对应的页面
						Intent broadCast = new Intent("com.ralviren.app.client.page.close");
						// Any screen registered for this action can close itself, so the
						// registration screens do not stay on the back stack.
						context.sendBroadcast(broadCast);
							
						finish();
					}
					@Override
					public void onException(API_Result obj) {
						// On failure only the server's status text is shown; the user stays here
						// with the selections intact.
						showShortToast(obj.statusDesc);
					}
				},getString(R.string.loadings_regist), true).execute();
	}
	
	
}
