/*
 * Shows and manages one interest circle, taken from the static CURRENT_INTEREST_CIRCLE, which must
 * be set before this screen starts because init reads it at once. onCreate builds the views and
 * requests the circle's info. The answer replaces the static circle, fills the text rows, and
 * calls refreshView, which uses hasJoined and whether the current uid is the creator to decide
 * which rows react and whether the member list is paged in through the handler. Other screens
 * report back through the ACTION_ broadcasts and through SettingsGameList.tempList, whose picked
 * games onResume sends to the server.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddCircle;
import com.ralviren.app.client.net.request.API_ApplyJoinToCircle;
import com.ralviren.app.client.net.request.API_EditACircle;
import com.ralviren.app.client.net.request.API_GetCircleInfo;
import com.ralviren.app.client.net.request.API_GetCircleUsers;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetCircleInfo_Result;
import com.ralviren.app.client.net.respons.GetCircleUsers_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.utils.ExpressionUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

/**兴趣圈子详情
 */
public class InterestCircleDetailActivity extends ZDMBaseActivity implements View.OnClickListener {
	/**
	 * Shared with the screens this one opens. getCircleDetails swaps in a fresh server copy, so
	 * edits made through this reference are kept only until the next reload.
	 */
	public static Circle CURRENT_INTEREST_CIRCLE = null;
	/**
	 * True means the user is a member. onDestroy resets it to true, so a caller opening this
	 * screen for a non-member must set it to false before each start. addCircle sets it to true
	 * and joinCircle sets it to false.
	 */
	public static boolean hasJoined = true;
	private Context context;
	private TextView title, mumbers,circle_note,circle_subject,circle_creator,circleSetting;
	private ImageButton back;
	private Button begainChat;
	private RelativeLayout mSelectGame,circleMumber,creatorLayout,inviteMemberLayout,noteLayout,subjectLayout;
	private LinearLayout gameContainer;
	private ImageView descImageView,subjectImageView;
	private View circleDecLine;
	private ArrayList<Friend> circleUserslist;
	/**
	 * Note length shown to the creator before cutting. A 40-character note without brackets shows
	 * its first 30 characters plus "...".
	 */
	private int num = 30;
	/**
	 * Next member page to ask for. refreshView resets it to 1, so every refresh reloads the member
	 * list from the start.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Total member count reported by the server. A value of -1 means the total is not known yet,
	 * and any value of 0 or less keeps loadMumberList fetching.
	 */
	public int mumberCount = -1;

	/**
	 * Also runs right after onCreate, so the first draw uses the circle the caller set. For the
	 * creator, a note holding both "[" and "]" is rendered in full through ExpressionUtil. A
	 * longer note without both brackets is cut to num characters as plain text, and any other note
	 * is shown in full. Non-creators always see the full rendered note.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(CURRENT_INTEREST_CIRCLE.createor_uid.equals(UserCache.getUid())){
			if(CURRENT_INTEREST_CIRCLE.note.contains("[")&&CURRENT_INTEREST_CIRCLE.note.contains("]")){
				circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
			}else if(CURRENT_INTEREST_CIRCLE.note.length()>num){
				String temp =CURRENT_INTEREST_CIRCLE.note.substring(0, num);
				circle_note.setText(temp+"...");
			}else{
				circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
			}
		}else{
			circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
		}
		circle_subject.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.subject));
		// When IS_NULL is set, tempList is sent even if it is empty, which lets a selection that
		// removes every game still reach the server. The flag is cleared first so that only one
		// request is made. Otherwise a request is sent only when games were picked, and an empty
		// list just redraws the chips.
		if(SettingsGameList.IS_NULL){
			SettingsGameList.IS_NULL=false;
			chekIsGameChanged();
		}else{
			if(SettingsGameList.tempList.size()>0){
				chekIsGameChanged();
			}else{
				addGames();
			}
		}
	}

	/**
	 * Pairs with registerReceiver in onCreate. It also returns hasJoined to its member default and
	 * drops any unsent game picks, so neither carries over to the next detail screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		hasJoined = true;
		SettingsGameList.tempList.clear();
	}

	/**
	 * The quit action tells listeners which circle to drop, using the "circle_id" extra, before
	 * closing. The edit actions send the note or subject currently stored on the static circle.
	 * Removing a member reloads the whole circle.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent received) {
			if(received.getAction().equals(InterestCircleDetailActivity.ACTION_QUIT_CIRCLE)){
				Intent intent = new Intent();
				intent.setAction("interest.circle.remove.and.fresh");
				intent.putExtra("circle_id", CURRENT_INTEREST_CIRCLE.circle_id);
				sendBroadcast(intent);
				finish();
			}else if(received.getAction().equals(InterestCircleDetailActivity.ACTION_EDIT_DESC)){
				setCircleDescRequest();
			}else if(received.getAction().equals(InterestCircleDetailActivity.ACTION_EDIT_TOPIC)){
				setCircleSubjectRequest();
			}else if(received.getAction().equals(InterestCircleDetailActivity.ACTION_REMOVE_MEMBER)){
				getCircleDetails();
			}else if(received.getAction().equals(InterestCircleDetailActivity.ACTION_FINISH)){
				finish();
			}
		}
	};

	/**
	 * The receiver is registered after init, so broadcasts only arrive once every view field is
	 * set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.interest_circle_detail_layout);
		context=this;
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_QUIT_CIRCLE);
		filter.addAction(ACTION_REMOVE_MEMBER);
		filter.addAction(ACTION_EDIT_DESC);
		filter.addAction(ACTION_EDIT_TOPIC);
		filter.addAction(ACTION_FINISH);
		registerReceiver(receiver, filter);
	}

	/**
	 * tempList is cleared first so that onResume only reacts to games picked after this screen
	 * opened. Here only the back, member and creator rows get listeners; refreshView wires the
	 * rest once the circle info has arrived.
	 */
	private void init() {
		SettingsGameList.tempList.clear();
		title = (TextView)findViewById(R.id.title);

		mumbers = (TextView)findViewById(R.id.mumber_count);
		circle_note = (TextView)findViewById(R.id.desc_text);
		circle_subject= (TextView)findViewById(R.id.subject_text);
		circle_creator= (TextView)findViewById(R.id.creator_text);
		circleSetting= (TextView)findViewById(R.id.settings);

		title = (TextView)findViewById(R.id.title);
		back = (ImageButton)findViewById(R.id.back);
		begainChat = (Button)findViewById(R.id.join_to_chat);
		circleDecLine = findViewById(R.id.circle_member_line);
		descImageView = (ImageView)findViewById(R.id.desc_arrow);
		subjectImageView = (ImageView)findViewById(R.id.subject_arrow);
		mSelectGame = (RelativeLayout)findViewById(R.id.create_circle_go_game_list); 
		circleMumber = (RelativeLayout)findViewById(R.id.tab_circle_mumber);
		creatorLayout=(RelativeLayout)findViewById(R.id.creator_layout);
		inviteMemberLayout=(RelativeLayout)findViewById(R.id.invite_member_layout);
		noteLayout=(RelativeLayout)findViewById(R.id.desc_layout);
		subjectLayout=(RelativeLayout)findViewById(R.id.subject_layout);
		gameContainer = (LinearLayout)findViewById(R.id.create_circle_game_container);

		back.setOnClickListener(this);
		circleMumber.setOnClickListener(this);
		creatorLayout.setOnClickListener(this);
		title.setText(CURRENT_INTEREST_CIRCLE.circle_name);
		circleUserslist = new ArrayList<Friend>();
		getCircleDetails();
	}

	/**
	 * Called after each details load and after a join or an application. Each call clears the
	 * member list and resets paging before any new load starts.
	 */
	private void refreshView() {
		PAGE_INDEX = 1;
		mumberCount = -1;
		circleUserslist.clear();
		if(hasJoined){
			//自己是圈主
			if(CURRENT_INTEREST_CIRCLE.createor_uid.equals(UserCache.getUid())){
				// Creator branch. Every edit row is enabled, and the member list is loaded because
				// inviteMember passes it to the invite screen.
				mSelectGame.setOnClickListener(this);
				noteLayout.setOnClickListener(this);
				subjectLayout.setOnClickListener(this);
				inviteMemberLayout.setOnClickListener(this);
				descImageView.setVisibility(View.VISIBLE);
				subjectImageView.setVisibility(View.VISIBLE);
				Message message = new Message();
				message.what = START_LOAD_CIRCLE_USERS;
				handler.sendMessage(message);
			}else{
				descImageView.setVisibility(View.INVISIBLE);
				subjectImageView.setVisibility(View.INVISIBLE);
				mSelectGame.setOnClickListener(null);
				noteLayout.setOnClickListener(null);
				subjectLayout.setOnClickListener(null);
				noteLayout.setBackgroundResource(R.color.trans);
				subjectLayout.setBackgroundResource(R.color.trans);
				// A member who is not the creator can invite only when auth_opened is not "1".
				// Only in that case is the member list loaded and the invite row made clickable.
				if(CURRENT_INTEREST_CIRCLE.auth_opened.equals("1")){
					inviteMemberLayout.setOnClickListener(null);
					inviteMemberLayout.setBackgroundResource(R.color.trans);
				}else{
					Message message = new Message();
					message.what = START_LOAD_CIRCLE_USERS;
					handler.sendMessage(message);
					inviteMemberLayout.setOnClickListener(this);
					inviteMemberLayout.setBackgroundResource(R.drawable.select_bottom_item_selector);
				}
			}
			begainChat.setText(getString(R.string.join_to_chat));
			circleSetting.setVisibility(View.VISIBLE);

			// For type "2" circles the invite row and its divider are hidden from everyone except
			// the creator.
			if(CURRENT_INTEREST_CIRCLE.type.equals("2") && !CURRENT_INTEREST_CIRCLE.createor_uid.equals(UserCache.getUid())){
				inviteMemberLayout.setVisibility(View.GONE);
				circleDecLine.setVisibility(View.GONE);
			}else{
				circleDecLine.setVisibility(View.VISIBLE);
				inviteMemberLayout.setVisibility(View.VISIBLE);
			}
			circleSetting.setOnClickListener(this);
			begainChat.setOnClickListener(this);
		}else{
			//不是小区成员有关操作取消,加入关设置和成员列表隐藏
			circleDecLine.setVisibility(View.GONE);
			// Non-member branch. The button text depends on the application state: applied with
			// auth_enabled "0" shows the applying text, applied with any other value shows the
			// joined text, and not yet applied shows the apply text. The button stays clickable,
			// but onClick ignores it once isApplyed is true.
			descImageView.setVisibility(View.INVISIBLE);
			subjectImageView.setVisibility(View.INVISIBLE);
			noteLayout.setBackgroundResource(R.color.trans);
			subjectLayout.setBackgroundResource(R.color.trans);
			if(CURRENT_INTEREST_CIRCLE.isApplyed){
				if(CURRENT_INTEREST_CIRCLE.auth_enabled.equals("0")){
					begainChat.setText(getString(R.string.applying));
				}else{
					begainChat.setText(getString(R.string.joined_msg));
				}
			}else{
				begainChat.setText(getString(R.string.apply_enjoy_circle));
			}
			inviteMemberLayout.setVisibility(View.GONE);
			circleSetting.setVisibility(View.GONE);
			circleSetting.setOnClickListener(null);
			inviteMemberLayout.setOnClickListener(null);
			noteLayout.setOnClickListener(null);
			subjectLayout.setOnClickListener(null);
			begainChat.setOnClickListener(this);
		}
	}

	/**
	 * Replaces the circle's games with the picker's result and clears tempList so the next
	 * onResume does not send them again. The chips are redrawn only after the server accepts the
	 * edit.
	 */
	private void chekIsGameChanged() {
		if(CURRENT_INTEREST_CIRCLE.mGames==null){
			CURRENT_INTEREST_CIRCLE.mGames = new ArrayList<>();
		}
		CURRENT_INTEREST_CIRCLE.mGames.clear();;
		CURRENT_INTEREST_CIRCLE.mGames.addAll(SettingsGameList.tempList);
		SettingsGameList.tempList.clear();
		setCircleGamesRequest();
	}

	/**
	 * Reloads the circle from the server. A result with a null circle changes nothing, and a
	 * failure only shows the server's status text.
	 */
	private void getCircleDetails() {
		API_GetCircleInfo circleInfo = new API_GetCircleInfo();
		circleInfo.circle_id = CURRENT_INTEREST_CIRCLE.circle_id;
		NetworkAsyncTask reqFriendList = new NetworkAsyncTask(context, 
				533, circleInfo, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			@Override
			public void onResult(Object obj) {
				GetCircleInfo_Result cirleDetail = (GetCircleInfo_Result)obj;
				if(cirleDetail.circle!=null){
					CURRENT_INTEREST_CIRCLE = cirleDetail.circle;
					// Shown as members over limit; for example, user_num "12" and limit "50" give
					// "12/50".
					mumbers.setText(R_CommonUtils.getString(context, R.string.people_num, CURRENT_INTEREST_CIRCLE.user_num+"/"+CURRENT_INTEREST_CIRCLE.limit));
					// The two values are compared as strings, so "50" and "50" grey out and
					// disable the invite row, while any other pair enables it again.
					if(CURRENT_INTEREST_CIRCLE.user_num.equals(CURRENT_INTEREST_CIRCLE.limit)){
						inviteMemberLayout.setEnabled(false);
						inviteMemberLayout.setBackgroundColor(getResources().getColor(R.color.darkgrey));
					}else{
						inviteMemberLayout.setEnabled(true);
						inviteMemberLayout.setBackgroundResource(R.drawable.select_bottom_item_selector);
					}
					if(!CURRENT_INTEREST_CIRCLE.createor_uid.equals(UserCache.getUid())){
						circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
					}else{
						if(CURRENT_INTEREST_CIRCLE.note.contains("[")&&CURRENT_INTEREST_CIRCLE.note.contains("]")){
							circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
						}else if(CURRENT_INTEREST_CIRCLE.note.length()>num){
							String temp =CURRENT_INTEREST_CIRCLE.note.substring(0, num);
							circle_note.setText(temp+"...");
						}else{
							circle_note.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.note));
						}
					}
					circle_subject.setText(ExpressionUtil.getSpanableStr(context,CURRENT_INTEREST_CIRCLE.subject));
					circle_creator.setText(CURRENT_INTEREST_CIRCLE.createor_nickname);
					refreshView();
					addGames();
				}
			}
			@Override
			public void onException(API_Result obj) {
				InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		reqFriendList.execute();
	}

	/**
	 * 添加游戏
	 */
	private void addGames() {
		// All chips are removed first, so repeated calls from onResume and the request callbacks
		// never duplicate them. A null or empty game list leaves the row empty.
		gameContainer.removeAllViews();;
		if(CURRENT_INTEREST_CIRCLE.mGames!=null&&CURRENT_INTEREST_CIRCLE.mGames.size()>0){
			for (int i = 0; i < CURRENT_INTEREST_CIRCLE.mGames.size(); i++) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 5 dp margin is converted to pixels and applied on the left and right of each
				// chip.
				int mar = R_CommonUtils.dip2px(context, 5);
				params.setMargins(mar, 0, mar, 0);
				textView.setLayoutParams(params);
				textView.setBackgroundResource(R.drawable.chat_date_bg);
				textView.setText(CURRENT_INTEREST_CIRCLE.mGames.get(i).game_name);
				gameContainer.addView(textView);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:			
			finish();
			break;
		case R.id.settings:	
			startInterestCircleSettings();
			break;
		case R.id.tab_circle_mumber:	
			showMumbers();
			break;
		case R.id.join_to_chat:
			// A member may open the chat only if the cached USER_DATA.circles still lists this
			// circle id. Otherwise a toast says the user was removed. addCircle appends the circle
			// to that cache, so chat works straight after a direct join.
			if(hasJoined){
				boolean b= false;
				if(UserCache.USER_DATA.circles!=null&&UserCache.USER_DATA.circles.size()>0){
					for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
						if(UserCache.USER_DATA.circles.get(i).circle_id.equals(CURRENT_INTEREST_CIRCLE.circle_id)){
							b = true;
							break;
						}
					}
				}
				if(!b){
					showShortToast("你已被移出该圈子!");
				}else{
					startChat();
				}
			}else{
				// Acts only when no request has been sent yet. An auth_enabled of "1" joins at
				// once through addCircle, "0" sends an application through joinCircle, and any
				// other value does nothing.
				if(!CURRENT_INTEREST_CIRCLE.isApplyed){
					if(CURRENT_INTEREST_CIRCLE.auth_enabled.equals("1")){
						addCircle(CURRENT_INTEREST_CIRCLE);
					}
					if(CURRENT_INTEREST_CIRCLE.auth_enabled.equals("0")){
						joinCircle(CURRENT_INTEREST_CIRCLE);
					}
				}
			}
			break;
		case R.id.invite_member_layout:
			inviteMember();
			break;
		case R.id.create_circle_go_game_list:
			selectGame();
			break;
		case R.id.desc_layout:
			editNote();			
			break;
		case R.id.subject_layout:			
			editSubject();
			break;
		case R.id.creator_layout:
			getFriendDetail();
			break;
		default:
			break;
		}
	}


	/**
	 * Marks the current games as selected and appends them to tempList, so the picker opens with
	 * them ticked. The picker's result comes back through tempList, which onResume reads.
	 */
	private void selectGame() {
		if(CURRENT_INTEREST_CIRCLE.mGames!=null&&CURRENT_INTEREST_CIRCLE.mGames.size()>0){
			if(SettingsGameList.tempList==null){
				SettingsGameList.tempList=new ArrayList<>();
			}
			if(SettingsGameList.aLL_GAMES==null){
				SettingsGameList.aLL_GAMES = new ArrayList<>();
			}
			for (int i = 0; i < CURRENT_INTEREST_CIRCLE.mGames.size(); i++) {
				CURRENT_INTEREST_CIRCLE.mGames.get(i).isSelect=true;
				SettingsGameList.tempList.add(CURRENT_INTEREST_CIRCLE.mGames.get(i));
			}
		}
		SettingsGameList.IS_FROM_SETTINGS = false;
		Intent intent = new Intent();
		intent.setClass(context, SettingsGameList.class);
		context.startActivity(intent);
	}

	/**
	 * The static flag is set before the start, telling CircleDescActivity which screen opened it.
	 */
	private void editNote() {
		Intent intent = new Intent();
		CircleDescActivity.isFromCircleDetail = true;
		intent.setClass(context, CircleDescActivity.class);
		startActivity(intent);
	}

	/**
	 * Same pattern as editNote, for the topic screen.
	 */
	private void editSubject() {
		CircleTopicActivity.isFromCircleDetail = true;
		Intent intent = new Intent();
		intent.setClass(context, CircleTopicActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens for the creator, or for anyone when auth_opened is not "1". The member list is passed
	 * by reference, so pages that loadMumberList adds later also appear in the invite screen's
	 * list.
	 */
	private void inviteMember() {
		if(!CURRENT_INTEREST_CIRCLE.auth_opened.equals("1")||CURRENT_INTEREST_CIRCLE.createor_uid.equals(UserCache.getUid())){
			Intent intent = new Intent();
			InterestInviteMemberActivity.CIRCLE=CURRENT_INTEREST_CIRCLE;
			InterestInviteMemberActivity.circleUsersList = circleUserslist;
			intent.setClass(context, InterestInviteMemberActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Chooses the creator settings screen when the cached nickname equals the creator's nickname;
	 * otherwise the member settings screen gets only the id and name.
	 */
	private void startInterestCircleSettings() {
		if (UserCache.USER_DATA.nickname.equals(CURRENT_INTEREST_CIRCLE.createor_nickname)) {
			Intent intent = new Intent();
			InterestCircleCreatorSetActivity.circle=CURRENT_INTEREST_CIRCLE;
			intent.setClass(context, InterestCircleCreatorSetActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			InterestCircleSetActivity.CIRCLE_ID = CURRENT_INTEREST_CIRCLE.circle_id;
			InterestCircleSetActivity.CIRCLE_NAME = CURRENT_INTEREST_CIRCLE.circle_name;
			intent.setClass(context, InterestCircleSetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens no activity itself: it builds the chat item, stores it in TabChat.TEMP_CHAT_ITEM, and
	 * broadcasts it. The item id prefixes the circle id, so circle "42" gives "cirl42". isManager
	 * follows the same nickname test as the settings screen.
	 */
	private void startChat() {
		ChatItem chatItem = new ChatItem();
		chatItem.itemID = "cirl"+CURRENT_INTEREST_CIRCLE.circle_id;
		chatItem.toID = CURRENT_INTEREST_CIRCLE.circle_id;
		chatItem.cate_id = CURRENT_INTEREST_CIRCLE.cate_id;
		chatItem.belongAccount = UserCache.getUid();
		chatItem.chatList = new ArrayList<>();
		chatItem.userName = CURRENT_INTEREST_CIRCLE.circle_name;
		if (UserCache.USER_DATA.nickname.equals(CURRENT_INTEREST_CIRCLE.createor_nickname)) {
			chatItem.isManager = true;
		}else{
			chatItem.isManager = false;
		}
		Intent intent = new Intent();
		intent.putExtra("item",chatItem);
		TabChat.TEMP_CHAT_ITEM = chatItem;
		intent.setAction("com.ralviren.app.client.chat.circle");
		sendBroadcast(intent);
	}

	/**
	 * The member list screen receives only the circle id, through a static field.
	 */
	public void showMumbers(){
		InterestCircleMemberListActivity.CIRCLE_ID = CURRENT_INTEREST_CIRCLE.circle_id;
		Intent intent = new Intent();
		intent.setClass(context, InterestCircleMemberListActivity.class);
		context.startActivity(intent);
	}


	/**
	 * The only message the handler knows. Each successful page posts it again, so pages load one
	 * after another.
	 */
	private final int START_LOAD_CIRCLE_USERS = 1;
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOAD_CIRCLE_USERS:
				loadMumberList();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Fetches the next page while the total is unknown or not yet reached. With a total of 45 and
	 * pages of 20, the list holds 20, then 40, then 45, and the fourth call sends nothing. A page
	 * with no users also ends the chain.
	 */
	private void loadMumberList() {		
		if(mumberCount <= 0 || circleUserslist.size()<mumberCount){
			API_GetCircleUsers reqFriendList = new API_GetCircleUsers();
			reqFriendList.circle_id = CURRENT_INTEREST_CIRCLE.circle_id;
			reqFriendList.page = ""+PAGE_INDEX;
			NetworkAsyncTask networkTask = new NetworkAsyncTask(context, 
					534, reqFriendList, new NetworkAsyncTask.OnNetworkResult() {
				@Override
				public void onResultNull() {
				}
				@Override
				public void onResult(Object obj) {
					GetCircleUsers_Result friendList_Result = (GetCircleUsers_Result)obj;
					if(friendList_Result.users!=null && friendList_Result.users.size()!=0){
						int totalSize = 0;
						if(!R_CommonUtils.isEmpty(friendList_Result.total)){
							// An empty total leaves mumberCount at 0, so loading continues until a
							// page comes back empty. A total that is not a number throws
							// NumberFormatException inside this callback.
							totalSize = Integer.valueOf((friendList_Result.total).trim());
						}
						mumberCount = totalSize;
						PAGE_INDEX++;
						circleUserslist.addAll(friendList_Result.users);

						Message message = new Message();
						message.what = START_LOAD_CIRCLE_USERS;
						handler.sendMessage(message);
					}
				}
				@Override
				public void onException(API_Result obj) {
					InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
				}
			}, getString(R.string.loading_doing), true);

			networkTask.execute();
		}
	}

	/**
	 * Direct join. On success the user is marked as joined and applied, the view is redrawn, the
	 * profile is refreshed, and the circle is appended to the cached circle list and to
	 * InterestCircleActivity.mJoinCircles. A broadcast then asks listening screens to refresh.
	 */
	private void addCircle(final Circle circle) {
		API_AddCircle addCircle = new API_AddCircle();
		addCircle.circle_id = circle.circle_id;
		NetworkAsyncTask task = new NetworkAsyncTask(context, 
				110, addCircle, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {
			}
			@Override
			public void onResult(Object obj) {
				hasJoined=true;
				CURRENT_INTEREST_CIRCLE.isApplyed=true;
				refreshView();
				FreshUserDetails();
				if(UserCache.USER_DATA.circles==null){
					UserCache.USER_DATA.circles = new ArrayList<Circle>();
				}
				UserCache.USER_DATA.circles.add(circle);
				InterestCircleActivity.mJoinCircles.add(circle);
				Intent intent = new Intent();
				intent.setAction("interest.circle.refresh.and.fresh");
				sendBroadcast(intent);
			}
			@Override
			public void onException(API_Result obj) {
				InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);

		task.execute();
	}

	/**
	 * Sends a join application with empty content. On success hasJoined becomes false and
	 * isApplyed becomes true, so refreshView shows the applying text. The push service
	 * resubscribes and the profile is refreshed.
	 */
	private void joinCircle(final Circle circle) {
		API_ApplyJoinToCircle joinCircle = new API_ApplyJoinToCircle();
		joinCircle.circle_id = circle.circle_id;
		joinCircle.content="";
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context, 538, joinCircle, new NetworkAsyncTask.OnNetworkResult() {
			@Override
			public void onResultNull() {}

			@Override
			public void onResult(Object obj) {
				hasJoined=false;
				CURRENT_INTEREST_CIRCLE.isApplyed=true;
				refreshView();
				PushService.actionResub(UPL_Application.context);
				FreshUserDetails();
				InterestCircleDetailActivity.this.showShortToast(R.string.apply_msg_has_send1);
			}

			@Override
			public void onException(API_Result obj) {
				InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
			}
		});
		networkTask.execute();
	}

	//查看好友详细资料
	private void getFriendDetail() {
		// Fetches the creator's profile with fetch_all "0" and opens the detail screen only when a
		// profile comes back. mIsCreator is true when the returned uid matches the creator uid
		// that was asked for.
		API_GetUserInfoByUid api_user = new API_GetUserInfoByUid();
		api_user.uid = CURRENT_INTEREST_CIRCLE.createor_uid;
		api_user.fetch_all="0";
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context, 
				567, api_user,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {
					}
					@Override
					public void onResult(Object obj) {
						GetUserinfoByUid_Result result = (GetUserinfoByUid_Result)obj;
						if(result.mFriend!=null){
							if(CURRENT_INTEREST_CIRCLE.createor_uid.equals(result.mFriend.uid)){
								FriendDetailInfoActivity.mIsCreator=true;
							}else{
								FriendDetailInfoActivity.mIsCreator=false;
							}
							FriendDetailInfoActivity.mFriend=result.mFriend;
							Intent intent = new Intent();
							intent.setClass(context, FriendDetailInfoActivity.class);
							startActivity(intent);
						}
					}
					@Override
					public void onException(API_Result obj) {
						InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing) , true);
		networkTask.execute();
	}

	/**
	 * Actions handled by the receiver registered in onCreate. Another screen that sends one of
	 * these strings triggers the matching step here.
	 */
	public static final String ACTION_EDIT_DESC = "interest.circle.edit.desc";
	public static final String ACTION_EDIT_TOPIC = "interest.circle.edit.topic";
	public static final String ACTION_QUIT_CIRCLE="interest.circle.quit";
	public static final String ACTION_REMOVE_MEMBER="interest.remove.member";
	public static final String ACTION_FINISH="interest.circle.finish";
	//修改圈子亮点
	private void setCircleSubjectRequest() {
		// Sends the subject already stored on the static circle, with id, name and type, and a
		// fixed cate_id of "3". The server's status text is toasted on success and on failure. The
		// subject row is redrawn by onResume, not by this callback.
		API_EditACircle api_EditACircle = new API_EditACircle();
		api_EditACircle.circle_id = CURRENT_INTEREST_CIRCLE.circle_id;
		api_EditACircle.circle_name = CURRENT_INTEREST_CIRCLE.circle_name;
		api_EditACircle.cate_id = "3";
		api_EditACircle.type = CURRENT_INTEREST_CIRCLE.type;
		api_EditACircle.subject = CURRENT_INTEREST_CIRCLE.subject;
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context,
				530, api_EditACircle,
				new NetworkAsyncTask.OnNetworkResult() {
					API_Result result;
					@Override
					public void onResultNull() {

					}
					@Override
					public void onResult(Object obj) {
						result = (API_Result) obj;
						InterestCircleDetailActivity.this.showShortToast(result.statusDesc);
					}
					@Override
					public void onException(API_Result obj) {
						InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
		networkTask.execute();

	}

	//修改圈子公告
	private void setCircleDescRequest() {
		// Same request as setCircleSubjectRequest, but it carries the note instead of the subject.
		// onResume and a later details reload are what show the new note.
		API_EditACircle api_EditACircle = new API_EditACircle();
		api_EditACircle.circle_id = CURRENT_INTEREST_CIRCLE.circle_id;
		api_EditACircle.circle_name = CURRENT_INTEREST_CIRCLE.circle_name;
		api_EditACircle.cate_id = "3";
		api_EditACircle.type = CURRENT_INTEREST_CIRCLE.type;
		api_EditACircle.note = CURRENT_INTEREST_CIRCLE.note;
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context,
				530, api_EditACircle,
				new NetworkAsyncTask.OnNetworkResult() {
					API_Result result;
					@Override
					public void onResultNull() {

					}
					@Override
					public void onResult(Object obj) {
						result = (API_Result) obj;
						InterestCircleDetailActivity.this.showShortToast(result.statusDesc);
					}
					@Override
					public void onException(API_Result obj) {
						InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
		networkTask.execute();
	}

	//修改圈子游戏
	private void setCircleGamesRequest() {
		// Sends the circle's game ids in list order as source_id, so games with ids "7" and "9"
		// send ["7","9"]. An empty list sends a zero-length array, which clears the games. The
		// chips are redrawn on success.
		API_EditACircle api_EditACircle = new API_EditACircle();
		api_EditACircle.circle_id = CURRENT_INTEREST_CIRCLE.circle_id;
		api_EditACircle.circle_name = CURRENT_INTEREST_CIRCLE.circle_name;
		api_EditACircle.cate_id = "3";
		api_EditACircle.type = CURRENT_INTEREST_CIRCLE.type;
		String[] ids;
		if(CURRENT_INTEREST_CIRCLE.mGames.size()==0){
			ids = new String[0];
		}else{
			ids =  new String[CURRENT_INTEREST_CIRCLE.mGames.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i]=CURRENT_INTEREST_CIRCLE.mGames.get(i).game_id;
			}
		}
		api_EditACircle.source_id = ids;
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context,
				530, api_EditACircle,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}
					@Override
					public void onResult(Object obj) {
						addGames();
					}
					@Override
					public void onException(API_Result obj) {
						InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
		networkTask.execute();
	}

	/**
	 * Reloads the current user's full profile (fetch_all "1") and replaces UserCache.USER_DATA
	 * with it. The old authCode is copied into the new object first, so the cached auth code
	 * survives the swap.
	 */
	private void FreshUserDetails() {
		API_GetUserInfoByUid infoByUid = new API_GetUserInfoByUid();
		infoByUid.uid = UserCache.getUid();
		infoByUid.fetch_all = "1";
		NetworkAsyncTask networkTask = new NetworkAsyncTask(context,
				103, infoByUid,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}
					@Override
					public void onResult(Object obj) {
						Login_Result freshData = (Login_Result) obj;
						freshData.authCode=UserCache.USER_DATA.authCode;
						UserCache.USER_DATA=freshData;
					}
					@Override
					public void onException(API_Result obj) {
						InterestCircleDetailActivity.this.showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), false);
		networkTask.execute();
	}
}
