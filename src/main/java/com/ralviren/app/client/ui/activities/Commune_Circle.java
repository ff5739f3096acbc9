/*
 * Shows one commune's details and decides which actions the user may take there, based on how the
 * screen was opened and the user's role. Callers pass state in through public static fields,
 * mainly CURRENT_COMMUNE_CIRCLE, IS_SIMPLE_SHOW, FROM_FRIEND_DETAIL, FRIEND_HAS_COMMUNE and
 * friendUid, which must be set before the activity starts. Each onResume fetches the commune
 * details from the server, replaces CURRENT_COMMUNE_CIRCLE with the server copy, then runs
 * refreshView and showCommuneNotice to set button visibility and click listeners. Management
 * dialogs report the user's choice back through handler messages. Quitting clears the related chat
 * items, reloads the user's data and then closes the screen; onDestroy resets the static flags.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetCommuneDetails;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.request.API_RemoveUserFromCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCommuneDetails_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.dialog.ApplyCommuneMsgDialog;
import com.ralviren.app.client.ui.dialog.CommonCommuneManageDialog;
import com.ralviren.app.client.ui.dialog.CommonTwoBtnDialog;
import com.ralviren.app.client.ui.dialog.CommuneManageDialog;
import com.ralviren.app.client.ui.dialog.ViceCommuneManageDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class Commune_Circle extends ZDMBaseActivity implements View.OnClickListener{
	
	public static final String ACTION_QUIT_COMMUNE = "com.hyhd.circle.commune.quit";
	
	/**
	 * Shared commune object, read by nearly every method and replaced by the server copy in
	 * getCommuneDetails. It is also handed to other screens through their own static fields.
	 * isChairman, isViceChairman, hasSoundJurisdiction and joinCommune dereference it without a
	 * null check, so it must be set before they run.
	 */
	public static Commune CURRENT_COMMUNE_CIRCLE = null;
    
    /**
     * Any broadcast with this action makes the receiver below finish this activity.
     */
    public static  final String ACTION_CLOSE="com.hyhd.circle.commune.close";
	/**
	 * Message what-code sent by the management dialogs; msg.arg1 carries the index of the chosen
	 * item.
	 */
	public static final int ON_DIALOG_BACK = 333;
	public static final int ON_NOTICE_DIALOG_BACK = 334;
	public static final int ON_QUIT_DIALOG_BACK = 337;
	public static final int ON_APPLY_MSG_BACK = 338;
	
	/**
	 * Only read when FROM_FRIEND_DETAIL is false. When true, it hides settings, chat and notice
	 * and offers only the join button, and getCommuneDetails queries CURRENT_COMMUNE_CIRCLE.comid
	 * instead of the user's own commune.
	 */
	public static boolean IS_SIMPLE_SHOW = false;
	/**
	 * Selects the friend-profile branch of refreshView and makes getCommuneDetails query
	 * CURRENT_COMMUNE_CIRCLE.comid.
	 */
	public static boolean FROM_FRIEND_DETAIL = false;
	
	/**
	 * Only read on the friend-profile path; false there means only the join button is offered.
	 */
	public static boolean FRIEND_HAS_COMMUNE = false;
	
	/*
	 * 
	 * 从好友信息界面跳转过来时使用
	 */
	public static String friendUid = "";

	/**
	 * Overwritten by the manager loop in getCommuneDetails and copied into the notice chat item.
	 */
	public static String groupid = "";
	
	private Context context;
	
	/**
	 * Controls whether refreshView labels the join button with the applying text and leaves it
	 * without a listener. This flag is separate from CURRENT_COMMUNE_CIRCLE.isapplyed, which is
	 * the one joinCommune checks.
	 */
	public static boolean isapplyed = false;
	
	private TextView playedGames;
	
	/**
	 * Receives callbacks from the dialogs created on this screen. Each branch tests msg.what
	 * separately.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ON_DIALOG_BACK) {
				// Maps dialog item indexes to actions: 0 opens management, 1 opens member
				// confirmation, 2 opens settings, and 3 asks for quit confirmation.
				switch (msg.arg1) {
				case 0:
					startCommuneManagement();
					break;
				case 1:
					srartConfirmPage();
					break;
				case 2:
					startSettingsPage();
					break;
				case 3:
					// The confirmation dialog gets ON_QUIT_DIALOG_BACK as its callback code; a
					// message with that code reaching this handler calls quitCommune.
					CommonTwoBtnDialog twoBtnDialog = new CommonTwoBtnDialog(context,handler,ON_QUIT_DIALOG_BACK,"您确定要退出"+CURRENT_COMMUNE_CIRCLE.commune+"吗?");
					twoBtnDialog.show();
					break;
				}

			}
			
			if(msg.what == ON_QUIT_DIALOG_BACK){
				quitCommune();
			}
			
			if(msg.what == ON_APPLY_MSG_BACK){
				// The apply dialog returns the reason text in the Bundle under the "content" key,
				// and it is sent as the join reason.
				Bundle bundle = msg.getData();
				String content = bundle.getString("content");
				joinCommune(content);
			}

		}
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored.
			if (intent.getAction().equals(ACTION_CLOSE)) {
				finish();
				
			}
		}

	};
	
    @Override
    protected void onStart() {
    	super.onStart();
    	// Registered in onStart and unregistered in onDestroy.
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(ACTION_CLOSE);
    	registerReceiver(receiver, filter);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the defaults so the next launch does not inherit this screen's mode; callers
		// must set the flags again before every start.
		IS_SIMPLE_SHOW = false;
		FROM_FRIEND_DETAIL = false;
		FRIEND_HAS_COMMUNE = false;
		isapplyed = false;
		unregisterReceiver(receiver);
	}

	private void startCommuneManagement() {
		// The target screen reads the commune from its static field, so the field must be set
		// before startActivity.
		CommuneManagement.COMMUNE = CURRENT_COMMUNE_CIRCLE;
		Intent intent = new Intent();
		intent.setClass(context, CommuneManagement.class);
		startActivity(intent);
	}
	
	private void srartConfirmPage() {
		ConfirmCommuneMumbers.COMMUNE = CURRENT_COMMUNE_CIRCLE;
		Intent intent = new Intent();
		intent.setClass(context, ConfirmCommuneMumbers.class);
		startActivity(intent);
	}

	private void startSettingsPage() {
		CommuneCircleSettings.S_COMMUNE = CURRENT_COMMUNE_CIRCLE;
		// Settings screen gets the commune circle id from TabCircle as well as the commune itself.
		CommuneCircleSettings.CIRCLE_ID = TabCircle.COMMUNE_CIRCLE_ID;
		// The chairman is never offered the quit option in settings; everyone else is.
		if(isChairman()){
			CommuneCircleSettings.SHOW_QUIT = false;
		}else{
			CommuneCircleSettings.SHOW_QUIT = true;
		}
		Intent intent = new Intent();
		intent.setClass(context, CommuneCircleSettings.class);
		startActivity(intent);
	}


	private TextView mumbers, leaderName, title;

	private ImageButton back;

	private RelativeLayout setting;

	private RelativeLayout circleMumber;

	private Button begainChat, communeNote;

	private Button sendJoinMsg;

	private ImageView rBtnLogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.commune_circle_details2);
		context = this;
		init();
	}

	private void init() {
		Toast.makeText(context, "公会进入倒计时解散状态", 100).show();
		mumbers = (TextView) findViewById(R.id.mumber_count);
		leaderName = (TextView) findViewById(R.id.leader_name);
		title = (TextView) findViewById(R.id.title);
		circleMumber = (RelativeLayout) findViewById(R.id.tab_circle_mumber);
		begainChat = (Button) findViewById(R.id.join_to_chat);
		communeNote = (Button) findViewById(R.id.commune_note);
		sendJoinMsg = (Button) findViewById(R.id.send_join_commune);
		// Both buttons stay hidden until refreshView runs after the details load. Only the back
		// button gets a listener here; all other listeners are wired in refreshView.
		communeNote.setVisibility(View.GONE);
		sendJoinMsg.setVisibility(View.GONE);
		setting = (RelativeLayout) findViewById(R.id.settings);
		rBtnLogo = (ImageView) findViewById(R.id.ddd);
		back = (ImageButton) findViewById(R.id.back);
		playedGames = (TextView) findViewById(R.id.played_games);
		
		back.setOnClickListener(this);
		
	}
	
	/**
	 * Chooses visibility and listeners from the static flags. Outside friend mode, simple mode
	 * shows only the join button and full mode shows chat, notice and settings. In friend mode,
	 * the result depends on whether the friend has a commune, whether the user has one, and
	 * whether it is the same one.
	 */
	private void refreshView() {
		if(!FROM_FRIEND_DETAIL){
			if (IS_SIMPLE_SHOW) {
				setting.setVisibility(View.GONE);
				begainChat.setVisibility(View.GONE);
				communeNote.setVisibility(View.GONE);
				sendJoinMsg.setVisibility(View.VISIBLE);
				if(isapplyed){
					sendJoinMsg.setText(getString(R.string.applying));
				}else{
					sendJoinMsg.setText("申请入会");
					sendJoinMsg.setOnClickListener(this);
				}
			} else {
				sendJoinMsg.setVisibility(View.GONE);
				begainChat.setVisibility(View.VISIBLE);
				communeNote.setVisibility(View.VISIBLE);
				circleMumber.setOnClickListener(this);
				begainChat.setOnClickListener(this);
				communeNote.setOnClickListener(this);
				setting.setOnClickListener(this);
			}
		}else{
			if(FRIEND_HAS_COMMUNE){
				// The user belongs to no commune, so the only action offered is applying to the
				// friend's commune.
				if(UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() <= 0){
					sendJoinMsg.setVisibility(View.VISIBLE);
					begainChat.setVisibility(View.GONE);
					communeNote.setVisibility(View.GONE);
					setting.setVisibility(View.GONE);
					circleMumber.setOnClickListener(null);
					begainChat.setOnClickListener(null);
					communeNote.setOnClickListener(null);
					setting.setOnClickListener(null);
					if(isapplyed){
						sendJoinMsg.setText(getString(R.string.applying));
					}else{
						sendJoinMsg.setText("申请入会");
						sendJoinMsg.setOnClickListener(this);
					}
				}else{
					// Compares the shown commune with the first entry in the user's commune list,
					// meaning only that first commune counts as the user's own.
					if(CURRENT_COMMUNE_CIRCLE.comid.equals(UserCache.USER_DATA.communeinfos.get(0).comid)){
						// If friendUid matches the chairman, chat, notice and settings all get
						// listeners; otherwise the notice button is hidden and unwired.
						if(friendUid.equals(CURRENT_COMMUNE_CIRCLE.chairmanUid)){
							sendJoinMsg.setVisibility(View.GONE);
							begainChat.setVisibility(View.VISIBLE);
							communeNote.setVisibility(View.VISIBLE);
							setting.setVisibility(View.VISIBLE);
							sendJoinMsg.setOnClickListener(null);
							circleMumber.setOnClickListener(this);
							begainChat.setOnClickListener(this);
							communeNote.setOnClickListener(this);
							setting.setOnClickListener(this);
						}else{
							sendJoinMsg.setVisibility(View.GONE);
							begainChat.setVisibility(View.VISIBLE);
							communeNote.setVisibility(View.GONE);
							setting.setVisibility(View.VISIBLE);
							sendJoinMsg.setOnClickListener(null);
							circleMumber.setOnClickListener(this);
							begainChat.setOnClickListener(this);
							communeNote.setOnClickListener(null);
							setting.setOnClickListener(this);
						}
					}else{
						// The user already belongs to a different commune, so every action is
						// hidden and every listener cleared.
						sendJoinMsg.setVisibility(View.GONE);
						begainChat.setVisibility(View.GONE);
						communeNote.setVisibility(View.GONE);
						setting.setVisibility(View.GONE);
						sendJoinMsg.setOnClickListener(null);
						circleMumber.setOnClickListener(null);
						begainChat.setOnClickListener(null);
						communeNote.setOnClickListener(null);
						setting.setOnClickListener(null);
					}
				}
			}else{
				// The friend has no commune recorded, so only the join button is shown, with the
				// same applying and not-applying labels as above.
				sendJoinMsg.setVisibility(View.VISIBLE);
				begainChat.setVisibility(View.GONE);
				communeNote.setVisibility(View.GONE);
				setting.setVisibility(View.GONE);
				circleMumber.setOnClickListener(null);
				begainChat.setOnClickListener(null);
				communeNote.setOnClickListener(null);
				setting.setOnClickListener(null);
				if(isapplyed){
					sendJoinMsg.setText(getString(R.string.applying));
				}else{
					sendJoinMsg.setText("申请入会");
					sendJoinMsg.setOnClickListener(this);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so role or membership changes made in the
		// sub-screens show up after the reload.
		getCommuneDetails();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.settings:

			// Chairman and vice-chairman first get a role-specific management dialog; other
			// members go straight to the settings page.
			if (isChairman() || isViceChairman()) {
				showSettingsDialog();
			} else {

				startSettingsPage();
			}
			break;
		case R.id.tab_circle_mumber:
			showMumbers();
			break;
		case R.id.commune_note:
			sendCommuneNotice();
			break;
		case R.id.join_to_chat:
			startChat();
			break;
		case R.id.send_join_commune:
			// The join button sends the request directly with an empty reason.
			joinCommune("");
			break;
		}
	}

	private void showApplyDialog(int position) {
		ApplyCommuneMsgDialog dialog = new ApplyCommuneMsgDialog(context, handler, ON_APPLY_MSG_BACK, position);
		dialog.show();
	}
	
	/**
	 * Because this is static, it is built on the first call and then reused by later calls and
	 * later instances of this activity. Its itemID and comid come from the commune that was
	 * current on that first call.
	 */
	private static ChatItem chatItem;

	private void sendCommuneNotice() {

		if (chatItem == null) {
			chatItem = new ChatItem();
			// Example: a comid of "42" gives the itemID "COMMUE_NOTICIcomm42".
			chatItem.itemID = "COMMUE_NOTICI" + "comm" + CURRENT_COMMUNE_CIRCLE.comid;
			chatItem.userName = "公会通知";
			chatItem.groupid = groupid;
			chatItem.comid = "111";
			chatItem.chatList = new ArrayList<>();
			// 删除内容为空的文本消息（type为1）
			for (int i = 0; i < chatItem.chatList.size(); i++) {
				if (R_CommonUtils.isEmpty(chatItem.chatList.get(i).content)
						&& chatItem.chatList.get(i).msgType == 1) {
					Log.i("DDD", "type="+chatItem.chatList.get(i)._tp);
					Log.i("DDD", "chatItemID="+chatItem.chatList.get(i).chatItemID);
					// Removing an item shifts later items left, so i-- makes the loop check the
					// same index again.
					chatItem.chatList.remove(i);
					i--;
				}
			}
			chatItem.comid = CURRENT_COMMUNE_CIRCLE.comid;
		}
		// ChatDetails takes its chat item and send method from static fields, which must be set
		// before it starts. The method name here routes sent messages as commune notices.
		ChatDetails.CHAT_ITEM = chatItem;
		ChatDetails.SHOW_RIGHT_BTN = false;
		ChatDetails.SEND_MSG_METHOD = "commune.sendNoticeToCommune";
		Intent intent = new Intent();
		intent.setClass(context, ChatDetails.class);
		startActivity(intent);
	}

	private void showSettingsDialog() {
		// Each of the three dialogs gets the same handler and ON_DIALOG_BACK, and each is pinned
		// to the top of the screen.
		if(isChairman()){
			CommuneManageDialog dialog = new CommuneManageDialog(context,handler,ON_DIALOG_BACK);
			Window window = dialog.getWindow();	
			window.setGravity(Gravity.TOP);
			dialog.show();
		}else{
			if(isViceChairman()){
				ViceCommuneManageDialog vDidlog = new ViceCommuneManageDialog(context, handler, ON_DIALOG_BACK);
				Window window = vDidlog.getWindow();	
				window.setGravity(Gravity.TOP);
				vDidlog.show();
			}else{
				CommonCommuneManageDialog cDialog = new CommonCommuneManageDialog(context,handler,ON_DIALOG_BACK);
				Window window = cDialog.getWindow();	
				window.setGravity(Gravity.TOP);
				cDialog.show();
			}
			
		}
	}
	
	/**
	 * Runs after refreshView and overrides its notice-button visibility: shown only to chairman or
	 * vice-chairman. It changes visibility but not the click listener.
	 */
	private void showCommuneNotice(){
		if(CURRENT_COMMUNE_CIRCLE != null){
			
				if(isChairman() || isViceChairman()){
					communeNote.setVisibility(View.VISIBLE);
				}else{
						communeNote.setVisibility(View.GONE);
					
				}
		}
	}
	
	/**
	 * Returns true when the logged-in uid appears in the commune's soundmanagers list. Returns
	 * false when the list is null or empty.
	 */
	private boolean hasSoundJurisdiction(){
		if(CURRENT_COMMUNE_CIRCLE.soundmanagers == null)
			Log.i("AAA",	"CURRENT_COMMUNE_CIRCLE.soundmanagers == null");
		
		if(CURRENT_COMMUNE_CIRCLE.managers != null && CURRENT_COMMUNE_CIRCLE.managers.size() == 0)
			Log.i("AAA",	"CURRENT_COMMUNE_CIRCLE.soundmanagers.size()==0");
		
		if(CURRENT_COMMUNE_CIRCLE.soundmanagers != null && CURRENT_COMMUNE_CIRCLE.soundmanagers.size()>0){
			for(int i=0; i< CURRENT_COMMUNE_CIRCLE.soundmanagers.size(); i++){
				Log.i("AAAD",	"isChairman() friend.group_id = "+ CURRENT_COMMUNE_CIRCLE.soundmanagers.get(i).group_id
						+ ", friend.uid = " + CURRENT_COMMUNE_CIRCLE.soundmanagers.get(i).uid + ",myUID = " + UserCache.USER_DATA.uid);
				
				if(CURRENT_COMMUNE_CIRCLE.soundmanagers.get(i).uid.equals(UserCache.getUid())){
					return true;
				}
			}
		}
		 return false;
	}
	
	/**
	 * True only if some manager has group_id "6" and the user's uid. For example, managers [("5",
	 * me), ("6", other)] gives false, while ("6", me) gives true. A null or empty managers list
	 * yields false.
	 */
	private boolean isChairman(){
		if(CURRENT_COMMUNE_CIRCLE.managers == null)
			Log.i("AAA",	"CURRENT_COMMUNE_CIRCLE.managers == null");
		
		if(CURRENT_COMMUNE_CIRCLE.managers != null && CURRENT_COMMUNE_CIRCLE.managers.size() == 0)
			Log.i("AAA",	"CURRENT_COMMUNE_CIRCLE.managers.size()==0");
		
		if(CURRENT_COMMUNE_CIRCLE.managers != null && CURRENT_COMMUNE_CIRCLE.managers.size()>0){
			for(int i=0; i< CURRENT_COMMUNE_CIRCLE.managers.size(); i++){
				Log.i("AAA",	"isChairman() friend.group_id = "+ CURRENT_COMMUNE_CIRCLE.managers.get(i).group_id
						+ ", friend.uid = " + CURRENT_COMMUNE_CIRCLE.managers.get(i).uid + ",myUID = " + UserCache.USER_DATA.uid);
				
				if(CURRENT_COMMUNE_CIRCLE.managers.get(i).group_id.equals("6") 
						&& CURRENT_COMMUNE_CIRCLE.managers.get(i).uid.equals(UserCache.USER_DATA.uid)){
					return true;
				}
			}
		}
		 return false;
	}
	
	/**
	 * Same scan as isChairman, but it matches group_id "5".
	 */
	private boolean isViceChairman(){
		if(CURRENT_COMMUNE_CIRCLE.managers != null && CURRENT_COMMUNE_CIRCLE.managers.size()>0){
			for(int i=0; i< CURRENT_COMMUNE_CIRCLE.managers.size(); i++){
				Log.i("AAA",	"isViceChairman() friend.group_id = "+ CURRENT_COMMUNE_CIRCLE.managers.get(i).group_id
						+ ", friend.uid = " + CURRENT_COMMUNE_CIRCLE.managers.get(i).uid + ",myUID = " + UserCache.USER_DATA.uid);
				
				if(CURRENT_COMMUNE_CIRCLE.managers.get(i).group_id.equals("5") 
						&& CURRENT_COMMUNE_CIRCLE.managers.get(i).uid.equals(UserCache.USER_DATA.uid)){
					return true;
				}
			}
		}
		 return false;
	}
	
	private void getCommuneDetails() {
		API_GetCommuneDetails communeInfo = new API_GetCommuneDetails();
		// Picks which commune to load: the user's first own commune in full mode, otherwise the
		// commune already in CURRENT_COMMUNE_CIRCLE. Full mode therefore needs a non-empty
		// communeinfos list.
		if(!FROM_FRIEND_DETAIL){
			if(IS_SIMPLE_SHOW){
				communeInfo.comid = CURRENT_COMMUNE_CIRCLE.comid;
			}else{
				communeInfo.comid = UserCache.USER_DATA.communeinfos.get(0).comid;
			}
		}else{	
			communeInfo.comid = CURRENT_COMMUNE_CIRCLE.comid;
		}
		new NetworkAsyncTask(context, 550, communeInfo,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object t) {
						GetCommuneDetails_Result details_Result = (GetCommuneDetails_Result) t;
						
						// Shows the member count against the limit; for example, 12 of 50 displays
						// as "12/50人".
						mumbers.setText(details_Result.commune.memberNum + "/"
								+ details_Result.commune.limit + "人");
						
						playedGames.setText(details_Result.commune.inGame);
						
						Log.i("AAA", "details_Result.commune.memberNum = "+details_Result.commune.memberNum);
						Log.i("AAA", "details_Result.commune.inGame = "+details_Result.commune.inGame);
						Log.i("AAA", "details_Result.commune.managers.size() = "+(details_Result.commune.managers == null ? "null" : details_Result.commune.managers.size()));
						
						
						// From here on, every role check reads the freshly loaded commune rather
						// than the one the caller passed in.
						CURRENT_COMMUNE_CIRCLE = details_Result.commune;
						
						if(CURRENT_COMMUNE_CIRCLE != null){
							title.setText(CURRENT_COMMUNE_CIRCLE.commune);	
							leaderName.setText(CURRENT_COMMUNE_CIRCLE.chairmanNickname);
						}
						
						// groupid takes each manager's group_id in turn until a group_id of "6"
						// stops the loop. For managers ["5","6","5"], the loop stops at the second
						// entry, leaving groupid "6" and the chairman fields set from it. With no
						// "6" entry, groupid ends as the last manager's group_id.
						if(details_Result.commune.managers != null && details_Result.commune.managers.size()>0){
							for(int i=0; i<details_Result.commune.managers.size(); i++){
								Friend friend = details_Result.commune.managers.get(i);
								groupid = friend.group_id;
								if (friend.group_id.equals("6")) { // 6 == 会长， 5 == 副会长
									CURRENT_COMMUNE_CIRCLE.chairmanNickname = friend.nickname;
									CURRENT_COMMUNE_CIRCLE.chairmanUid = friend.uid;
									leaderName.setText(CURRENT_COMMUNE_CIRCLE.chairmanNickname);
									break;
								}
							}
						}
						
						// Non-managers get the plain settings background, and the image at
						// R.id.ddd is hidden.
						if(!isChairman() && !isViceChairman()){
							setting.setBackgroundResource(R.drawable.setting_btn_selector);
							rBtnLogo.setVisibility(View.GONE);
						}
						
						// This order matters: showCommuneNotice runs last, so its role-based
						// notice visibility wins over refreshView.
						refreshView();
						
						showCommuneNotice();

					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Asks the server to remove the user's own uid from the current commune, with flag "1". It
	 * does nothing if no commune is loaded.
	 */
	private void quitCommune(){
		if(CURRENT_COMMUNE_CIRCLE != null){
			API_RemoveUserFromCommune quit = new API_RemoveUserFromCommune();
			quit.comId = CURRENT_COMMUNE_CIRCLE.comid;
			quit.delId = UserCache.USER_DATA.uid;
			quit.flag = "1";
			new NetworkAsyncTask(context,129,quit,new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object t) {
							Log.i("QQQ", "quit commune success!");
							
							// Drops chat items with itemID exactly "COMMUE_NOTICI" from the
							// in-memory list and deletes their item and messages from the
							// database. i-- rechecks the shifted index.
							for(int i=0 ; i<TabChat.chatItems.size() ; i++){
								if(TabChat.chatItems.get(i).itemID.equals("COMMUE_NOTICI")){
									TabChat.chatItems.remove(i);
									DBManager.getInstance().removeChatItem("COMMUE_NOTICI", UserCache.getUid());
									DBManager.getInstance().delChatListByItemID("COMMUE_NOTICI",UserCache.getUid());
									Log.i("QQQ", "COMMUNE_NOTICE has been removed");
									i--;
								}
							}
							for(int i=0 ; i<TabChat.chatItems.size() ; i++){
								// Does the same for the commune circle chat, whose itemID is
								// "cirl" followed by TabCircle.COMMUNE_CIRCLE_ID.
								if(TabChat.chatItems.get(i).itemID.equals("cirl"+TabCircle.COMMUNE_CIRCLE_ID)){
									TabChat.chatItems.remove(i);
									DBManager.getInstance().removeChatItem("cirl"+TabCircle.COMMUNE_CIRCLE_ID, UserCache.getUid());
									DBManager.getInstance().delChatListByItemID("cirl"+TabCircle.COMMUNE_CIRCLE_ID,UserCache.getUid());
									Log.i("QQQ", "chatitem "+"cirl"+TabCircle.COMMUNE_CIRCLE_ID+" has been removed");
									i--;
								}
							}
							
							// Tells the chat list to redraw without the removed items.
							sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
							Log.i("QQQ", "has fresh tabchat list");
							// The activity closes only after the user data reload succeeds; if
							// that reload fails, a toast is shown and the screen stays open.
							FreshUserDetails();
							
						}
						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
			}, getString(R.string.loading_doing), true).execute();
		}
		
	}
	
	private void FreshUserDetails(){
		
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.USER_DATA.uid;
		// fetch_all "1" is sent so the response can replace the whole cached user record.
		infoByUid.fetch_all="1";
		new NetworkAsyncTask(context, 103,infoByUid,new NetworkAsyncTask.OnNetworkResult(){

			@Override
			public void onResultNull() {
				
			}

			@Override
			public void onResult(Object t) {
				Login_Result freshData = (Login_Result) t;
				// The response replaces USER_DATA entirely, so the existing authCode is copied
				// over first to keep the session.
				freshData.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA=freshData;
				finish();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}
	
	private void startChat(){
		String circleID = "";
		// The commune's chat channel is the user's first circle with cate_id "1"; if there is
		// none, circleID stays empty and nothing happens.
		for(int i=0 ; i<UserCache.USER_DATA.circles.size() ; i++){
			if(UserCache.USER_DATA.circles.get(i).cate_id.equals("1")){
				circleID = UserCache.USER_DATA.circles.get(i).circle_id;
				break;
			}
		}
		if(!R_CommonUtils.isEmpty(circleID)) {

			// Subscription keys have the form "cirl" plus the circle id. If the key is missing,
			// the push service is asked to resubscribe before chatting.
			boolean b = false;//检测自己是否订阅了此频道
			if (UserCache.getInstance(context).getCurrentKeys() != null) {
				for (int i = 0; i < UserCache.getInstance(context).getCurrentKeys().size(); i++) {
					if (UserCache.getInstance(context).getCurrentKeys().get(i).equals("cirl" + circleID)) {
						b = true;
						break;
					}
				}
			}
			if (!b) {
				PushService.actionResub(context);
			}

			if (R_CommonUtils.isEmpty(circleID)) {
				Log.i("AAA", "circleID == null");
			}

			if (CURRENT_COMMUNE_CIRCLE == null) {
				Log.i("AAA", "CURRENT_COMMUNE_CIRCLE == null");
			}

			if (!R_CommonUtils.isEmpty(circleID) && CURRENT_COMMUNE_CIRCLE != null) {
				// An existing chat item for the channel is reused and opened with the commune
				// message method, and the method returns there.
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					if (TabChat.chatItems.get(i).itemID.equals("cirl" + circleID)) {
						begainChat(TabChat.chatItems.get(i), "chat.sendMessageToCommune");
						return;
					}
				}
				// No chat item exists yet, so a new one is built and parked in
				// TabChat.TEMP_CHAT_ITEM. SEND_MSG_METHOD is not assigned on this path, so
				// ChatDetails sees whatever that static field already holds.
				ChatItem chatItem = new ChatItem();
				chatItem.itemID = "cirl" + circleID;
				chatItem.comid = CURRENT_COMMUNE_CIRCLE.comid;
				chatItem.toID = circleID;
				chatItem.cate_id = "1";
				chatItem.belongAccount = UserCache.USER_DATA.uid;
				chatItem.chatList = new ArrayList<>();
				chatItem.userName = CURRENT_COMMUNE_CIRCLE.commune;
				TabChat.TEMP_CHAT_ITEM = chatItem;

				// groupid is set only for chairman ("6") or vice-chairman ("5"); for other members
				// it keeps the ChatItem default.
				if (isChairman()) {
					chatItem.groupid = "6";
				} else if (isViceChairman()) {
					chatItem.groupid = "5";
				}

				// The chairman always gets sound permission; other members get it only if listed
				// in soundmanagers.
				if (hasSoundJurisdiction() || isChairman()) {
					chatItem.comSoundJurisdiction = true;
				} else {
					chatItem.comSoundJurisdiction = false;
				}
				ChatDetails.CHAT_ITEM = chatItem;
				Intent intent = new Intent();
				intent.setClass(context, ChatDetails.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Prepares an existing chat item with the commune id, role and sound permission, zeroes its
	 * unread count and opens ChatDetails.
	 */
	private void begainChat(ChatItem chatItem,String method){
		
		
		ChatDetails.CHAT_ITEM = chatItem;
		
		ChatDetails.SEND_MSG_METHOD = method;
		
		chatItem.comid = CURRENT_COMMUNE_CIRCLE.comid;
		
		//进入聊天界面，则将跟头像上的未读消息数清为零
		chatItem.unReadMsgCount = 0;
		
		if(isChairman()){
			chatItem.groupid = "6";
		}else if(isViceChairman()){
			chatItem.groupid = "5";
		}
		
		if(hasSoundJurisdiction() || isChairman()){
			chatItem.comSoundJurisdiction = true;
		}else{
			chatItem.comSoundJurisdiction = false;
		}
		
		// Runs after unReadMsgCount is set to 0, so the stored count matches the cleared value
		// before the messages are marked read.
		DBManager.getInstance().updateChatMsgCount(chatItem);
		chatItem.setALLMsgHasReaded();
		
		Intent intent = new Intent();
		intent.setClass(context, ChatDetails.class);
		context.startActivity(intent);
	}
	
	public void showMumbers(){
		// CommuneMemberList reads the commune from its static field.
		CommuneMemberList.C_COMMUNE = CURRENT_COMMUNE_CIRCLE;
		Intent intent = new Intent();
		intent.setClass(context, CommuneMemberList.class);
		context.startActivity(intent);
	}
	
	private void joinCommune(String content){
		// Skips the request when the commune already records a pending application. The static
		// isapplyed flag is not consulted here.
		if(!CURRENT_COMMUNE_CIRCLE.isapplyed){
			API_JoinCommune join = new API_JoinCommune();
			join.comid = CURRENT_COMMUNE_CIRCLE.comid;
			join.reason = content;
			new NetworkAsyncTask(context,556, join,new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResultNull() {
						}

						@Override
						public void onResult(Object t) {
							// On success, the button shows the applying text and the commune is
							// marked applied, so a second tap sends nothing.
							sendJoinMsg.setText(getString(R.string.applying));
							sendJoinMsg.setBackgroundResource(R.drawable.main_botton);
							CURRENT_COMMUNE_CIRCLE.isapplyed = true;
							// Broadcasts "refresh.action" with "applied" and "comid" extras so
							// receivers elsewhere can update the matching commune.
							Intent intent = new Intent("refresh.action");
							intent.putExtra("applied", true);
							intent.putExtra("comid", CURRENT_COMMUNE_CIRCLE.comid);
							sendBroadcast(intent);
							showShortToast("公会申请已成功发送，请耐心等待创建者审核！");
						}

						@Override
						public void onException(API_Result obj) {
							showShortToast(obj.statusDesc);
						}
					}).execute();
		}
	}


}
