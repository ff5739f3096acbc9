/*
 * Shows a three-page swipe screen. The pages are a conversation list drawn from the shared static
 * chatItems list, a friend list and a circle list, and the last two have a letter side bar for
 * jumping. onCreate registers a broadcast receiver; when a user is cached it also builds the
 * pages, loads conversations from DBManager, restarts PushService and checks the installed version
 * against the server. Taps, long presses, the operation dialog's Handler messages and received
 * broadcasts all edit chatItems and then call notifyDataSetChanged on ChatListAdapter. Opening a
 * conversation hands the item to the target activity through that activity's static field before
 * starting it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.NetworkAsyncTask.OnNetworkResult;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_CheckVersion;
import com.ralviren.app.client.net.request.API_GetFriendList;
import com.ralviren.app.client.net.request.API_GetMyAllCircles;
import com.ralviren.app.client.net.request.API_RemoveGroup;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CheckVersion_Result;
import com.ralviren.app.client.net.respons.GetFriendList_Result;
import com.ralviren.app.client.net.respons.GetMyAllCircles_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.adapters.FriendCircleItemAdapter;
import com.ralviren.app.client.ui.adapters.InterestCircleAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog.PositiveListener;
import com.ralviren.app.client.ui.dialog.ChatListItemOperationDialog;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.MySideBar;
import com.ralviren.app.client.utils.PinYinUtils;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TabChat extends ZDMBaseActivity implements OnClickListener,OnItemClickListener,
		OnItemLongClickListener,MySideBar.OnTouchingLetterChangedListener {
	/**
	 * The four actions below are the ones added to the filter in onCreate. All three CREATE_
	 * actions take their item from TEMP_CHAT_ITEM, so a sender sets that field before
	 * broadcasting. Only the simple-chat branch checks it for null and returns.
	 */
	public static final String CREATE_SIMPLE_CHAT="com.ralviren.app.client.chat.simple";
	public static final String CREATE_CIRCLE_CHAT="com.ralviren.app.client.chat.circle";
	public static final String CREATE_GROUP_CHAT="com.ralviren.app.client.chat.group";
	public static final String FRESH_CHAT_ITEM_LIST="com.ralviren.app.client.chat.list.fresh";
	public final static String ACTION_REFRESH_INTEREST_CIRCLE ="interest.circle.refresh.and.fresh";
	public final static String ACTION_REMOVE_INTEREST_CIRCLE ="interest.circle.remove.and.fresh";
	/**
	 * Used as msg.what for messages the operation dialog sends back to handler. handler reads arg1
	 * as the list position and arg2 as the chosen action.
	 */
	public static final int ON_ITEM_OPERATION_BACK=291;

	/**
	 * Static, so it outlives this activity and other classes can reach it. initChat clears and
	 * refills it each time the screen is built. Every list position used by the handler, the click
	 * listeners and ChatListAdapter indexes straight into this list.
	 */
	public static ArrayList<ChatItem> chatItems = new ArrayList<ChatItem>();// 显示在chat列表上对象
	/**
	 * Replaced by a fresh list in initCircle. alphaIndexer searches it whenever the side bar is
	 * touched on any page other than the friend page.
	 */
	public static ArrayList<Circle> circleList = new ArrayList<Circle>();
	private ListView chatListView = null;
	public static int CURRENT_SET_TOP_ITEM_COUNT=0;

	public ChatListAdapter chatAdapter;

	/**
	 * Pending conversation passed in by whoever broadcasts a CREATE_ action. receiver either opens
	 * the existing entry with the same itemID or inserts this very instance at the top of
	 * chatItems.
	 */
	public static ChatItem TEMP_CHAT_ITEM = null;
	public static boolean NotifyDataSetChanged = false;
	public static boolean needFresh = false;
	

    private ViewPager chatViewPager;
    private View chatView;									// chat 显示的view
    private View friendView;							    // friend显示的view
    private View circleView;								//加入的圈子显示的view
    private ChatPagerAdapter pagerAdapter;					 								//pager的适配器
    /**
     * Page views in pager order: 0 is conversations, 1 is friends, 2 is circles. ChatPagerAdapter
     * indexes it by position, and the header buttons and onPageSelected use the same numbers.
     */
    private List<View> vessel = new ArrayList<View>();
    private TextView chatButton;							 								//chat的按钮
    private TextView friendButton;							 								//friend的按钮
    private TextView groupButton;							 								//Group的按钮
    
    private LinearLayout chatButtonLayout;					 								//chat的水平布局
    private ImageView cursor;										 			//图片插件
    /**
     * Set in InitImageView from the decoded tab-underline drawable. Together with offset it places
     * the cursor image inside the first third of the screen.
     */
    private int bmpW;												 			//图片的宽度
    private int offset = 0;										 				//偏移量
    /**
     * Last page reported by onPageSelected. onTouchingLetterChanged, alphaIndexer and
     * OverlayThread treat 1 as the friend page and any other value as the circle page.
     */
    private int currIndex = 0;									 				//当前的页数
    private ImageButton button_lt;					 										//好友列表按钮
    private ChatListItemOperationDialog itemOperationDialog;								//会话列表项操作对话框
	
    //好友列表
	private int listViewCount = 0;
	private ListView friendListView;
	private com.ralviren.app.client.ui.adapters.FriendCircleItemAdapter friendAdapter;
	private ArrayList<Friend> friendList;
	private ArrayList<Friend> publicList;
	private ArrayList<Friend> normalList;
	private MySideBar friendViewSideBar;
	private TextView overlay;
	/**
	 * One shared Runnable, so onTouchingLetterChanged can cancel a pending hide with
	 * removeCallbacks before posting a new one.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private ArrayList<Friend> allList;
	private Context context;
	// cirlie圈子列表
	private ListView circleListView;
	private com.ralviren.app.client.ui.adapters.InterestCircleAdapter circleAdapter;
	private MySideBar circleViewSideBar;
	private TextView circleOverlay;
	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * Runs on the main thread. It receives the choice made in ChatListItemOperationDialog and also
	 * runs overlayThread's delayed hide. The position in arg1 was captured when the dialog opened,
	 * so it indexes chatItems as the list stood at that moment.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==ON_ITEM_OPERATION_BACK){
				int position=msg.arg1;
				switch (msg.arg2) {
				case ChatListItemOperationDialog.ON_GOTO_TOP_CLICKED://置顶
					// Pin to top: the flag is saved to the database first, then the item moves to
					// index 0. Example: pinning position 3 of [a,b,c,d] gives [d,a,b,c].
					ChatItem tempItem=chatItems.get(position);
					//更新会话的SetTop状态
					DBManager.getInstance().setSetTopStatus(tempItem.itemID,true,UserCache.getUid());
					tempItem.SET_TOP=true;
					//改变list的顺序
					chatItems.remove(position);
					chatItems.add(0, tempItem);
					chatAdapter.notifyDataSetChanged();
					break;
				case ChatListItemOperationDialog.ON_REMOVE_ITEM_CLICKED://退出群组
					// Leaving a group only starts the server request here. The row is removed
					// later in removeGroup's success callback, so nothing changes if the request
					// fails.
					removeGroup(chatItems.get(position).toID);
					break;
				

				case ChatListItemOperationDialog.ON_DELETE_ITEM_CLICKED://删除
					// The database row is removed by itemID before the in-memory entry at the same
					// position, which keeps the stored list and the shown list in step.
					DBManager.getInstance().removeChatItem(chatItems.get(position).itemID,UserCache.getUid());
					chatItems.remove(position);
					chatAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载动态注册的广播
		IntentFilter filter=new IntentFilter();
		filter.addAction(CREATE_CIRCLE_CHAT);
		filter.addAction(CREATE_GROUP_CHAT);
		filter.addAction(CREATE_SIMPLE_CHAT);
		filter.addAction(FRESH_CHAT_ITEM_LIST);
		registerReceiver(receiver, filter);
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without a cached user none of the steps below run, and the activity stays without a
		// content view.
		if(null != UserCache.USER_DATA){
		setContentView(R.layout.tab_chat_main_page);
		context=this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Order matters here. initMain inflates chatView, friendView and circleView and finds
		// cursor. initChat, initFriend, initCircle and InitImageView then look up their widgets
		// inside those views.
		initMain();
		initChat();
		initFriend();
		initCircle();
		InitImageView();
		// checkVersion throws NameNotFoundException when the package lookup fails. The exception
		// is only printed, so the screen still opens.
		try {
			checkVersion();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		}
	}

	public void initMain(){
		// Inflated with no parent. ChatPagerAdapter attaches each view to the pager when its page
		// is instantiated and detaches it when the page is destroyed.
		chatView=getLayoutInflater().inflate(R.layout.list_item, null);
		friendView=getLayoutInflater().inflate(R.layout.list_item_slider, null);
		circleView=getLayoutInflater().inflate(R.layout.interest_circle_layout, null);
		vessel.add(chatView);
		vessel.add(friendView);
		vessel.add(circleView);
		chatViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		pagerAdapter = new ChatPagerAdapter();
		chatViewPager.setAdapter(pagerAdapter);
		chatViewPager.setCurrentItem(0);
		chatViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); //当页面切换时改变按钮的状态

		cursor = (ImageView) findViewById(R.id.chatButtonLine);
		chatButton = (TextView) findViewById(R.id.chatButton);
		friendButton = (TextView) findViewById(R.id.friendButton);
		groupButton = (TextView) findViewById(R.id.groupButton);
		chatButtonLayout = (LinearLayout)findViewById(R.id.chatButtonLayout);
		// The three header buttons only switch pages. Their colors are changed in onPageSelected,
		// which the pager fires for both taps and swipes.
		chatButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatViewPager.setCurrentItem(0);
			}
		});
		friendButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatViewPager.setCurrentItem(1);
			}
		});
		
		groupButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chatViewPager.setCurrentItem(2);
			}
		});
		
		button_lt = (ImageButton) findViewById(R.id.right_btn);
		button_lt.setOnClickListener(this);
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		// This on-screen back button finishes the activity. The hardware back key is handled in
		// onKeyDown and sends the user to the home screen instead.
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	//Chat
	private void initChat(){
		// Cleared first because chatItems is static and may still hold entries left by an earlier
		// instance.
		chatItems.clear();
		if(UserCache.USER_DATA==null){
			finish();
		}
		
		chatItems.addAll(DBManager.getInstance().getAllChatItems(UserCache.USER_DATA.uid));
		
		for (int i = 0; i < chatItems.size(); i++) {
			// Unread counts are not kept on the stored item. They are counted in the database per
			// itemID and belongAccount and copied onto each entry.
			chatItems.get(i).unReadMsgCount = DBManager.getInstance().getChatItemMsgCount(
											chatItems.get(i).itemID,
											chatItems.get(i).belongAccount);
		}
	
		//把没有名字的chatItem设置name
		for(int i=0;i<chatItems.size();i++){
			//设置圈子名
			if(chatItems.get(i).itemID.startsWith("cirl")
					&&R_CommonUtils.isEmpty(chatItems.get(i).userName)){
				// A "cirl" item with no name takes circle_name from the cached circle whose
				// circle_id equals its toID. If several circles match, the last one wins; if none
				// match, the name stays empty.
				for(int j=0;j<UserCache.USER_DATA.circles.size();j++){
					if(UserCache.USER_DATA.circles.get(j).circle_id.equals(chatItems.get(i).toID)){
						chatItems.get(i).userName=UserCache.USER_DATA.circles.get(j).circle_name;
					}
				}
			}
			if(chatItems.get(i).itemID.startsWith("cht")
					&&R_CommonUtils.isEmpty(chatItems.get(i).userName)){
				// Same rule for "cht" items: the name of the cached ChatGroup whose group_id
				// equals toID is copied over, and the last match wins.
				for (int j = 0; j < UserCache.getCacheGroups().size(); j++) {
					if(((ChatGroup) UserCache.getCacheGroups().get(j)).group_id
							.equals(chatItems.get(i).toID)){
						chatItems.get(i).userName=((ChatGroup) UserCache.getCacheGroups().get(j)).name;
					}
				}
			}
			}
		
		// Must be set before chatListView gets its adapter, because getView's circle branch loads
		// covers through this loader.
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		// addGroups runs after the database items are loaded, so groups that already have an entry
		// are skipped. The new group entries are appended at the end of the list.
		addGroups();
		chatListView = (ListView) chatView.findViewById(R.id.listview);
		chatAdapter = new ChatListAdapter();
		chatListView.setAdapter(chatAdapter);
		chatListView.setOnItemClickListener(this);
		chatListView.setOnItemLongClickListener(this);
		chatListView.setSelector(R.drawable.select_middle_item_selector);

		// 重启推送服务
		if (!R_CommonUtils.isServiceRunning(this,
				"com.ralviren.app.client.service.PushService")) {
			Log.i("AAA", "service is not running");
			PushService.actionStart(UPL_Application.context);
		} else {
			PushService.actionStop(UPL_Application.context);
			PushService.actionStart(UPL_Application.context);
			Log.i("AAA", "service is running");
		}
	}

	//init Friend list
	private void initFriend(){
		friendListView=(ListView)friendView.findViewById(R.id.listView);
		friendList = new ArrayList<Friend>();	
		publicList=new ArrayList<Friend>();
		normalList=new ArrayList<Friend>();
		allList = new ArrayList<Friend>();
		friendAdapter = new FriendCircleItemAdapter(context,friendList);
		
		friendListView.setAdapter(friendAdapter);
		friendViewSideBar=(MySideBar)friendView.findViewById(R.id.myView);
		overlay=(TextView)friendView.findViewById(R.id.tvLetter);
		friendListView.setTextFilterEnabled(true);
		overlay.setVisibility(View.INVISIBLE);
		friendViewSideBar.setOnTouchingLetterChangedListener(this);
		// The cached friends for the current uid decide the path. A non-empty cache is shown
		// directly. An empty cache triggers a server fetch, whose result is also written back with
		// saveFriends.
		ArrayList<Friend> ff=DBManager.getInstance().getCacheFriends(UserCache.getUid());
		

		Log.i("AAA", "ff.size()="+ff.size());
		if(ff.size()!=0){
			for(int i=0;i<ff.size();i++){
				Log.i("AAA", "ff.geti="+ff.get(i).nickname);
				Log.i("AAA", "ff.getiuid="+ff.get(i).uid);
			}
			// Resulting order: public accounts (headerChar "0") first, in input order, then normal
			// friends sorted by DataUtil.friendComparator. getPublicList drops uids "1" and "2"
			// entirely.
			getPublicList(ff);
			allList.addAll(publicList);
			//对normalList进行排序
			Collections.sort(normalList, DataUtil.friendComparator);
			allList.addAll(normalList);
			friendList.addAll(allList);
			friendAdapter.notifyDataSetChanged();
		}else{
			//本地没有缓存时从服务器获取数据
			API_GetFriendList reqFriendList = new API_GetFriendList();
			new NetworkAsyncTask(context, 516, reqFriendList,
						new OnNetworkResult() {

							@Override
							public void onResultNull() {

							}

							@Override
							public void onResult(Object result) {
								GetFriendList_Result friendList_Result = (GetFriendList_Result) result;
								// total is compared as a string. "0" only shows a toast and leaves
								// the list empty.
								if (friendList_Result.total.equals("0")) {
									showShortToast(R_CommonUtils.getString(context, R.string.no_friends));
								} else {
									getPublicList(friendList_Result.friends);
									allList.addAll(publicList);
									// 对normalList进行排序
									Collections.sort(normalList, DataUtil.friendComparator);
									allList.addAll(normalList);
									friendList.addAll(allList);
									DBManager.getInstance().saveFriends(friendList, UserCache.getUid());
									friendAdapter.notifyDataSetChanged();
								}

							}

							@Override
							public void onException(API_Result obj) {
								showShortToast(obj.statusDesc);
							}
						},
						getString(R.string.loading_doing),true
					).execute();
		}		
	}

	private void initCircle() {
		circleListView = (ListView) circleView.findViewById(R.id.interest_circle_listview);
		// A new list replaces the static circleList, so the adapter and alphaIndexer share the
		// same instance. It starts as a copy of USER_DATA.circles sorted by
		// DataUtil.circleComparator.
		circleList = new ArrayList<Circle>();
		circleAdapter = new InterestCircleAdapter(context, circleList);
		API_GetMyAllCircles getMyAllCircles = new API_GetMyAllCircles();
		getMyAllCircles.cate_id = 3;
		circleList.addAll(UserCache.USER_DATA.circles);
		//将圈子进行排序
		Collections.sort(circleList, DataUtil.circleComparator);
		circleListView.setAdapter(circleAdapter);
		circleViewSideBar = (MySideBar) circleView.findViewById(R.id.myView);
		circleOverlay = (TextView) circleView.findViewById(R.id.tvLetter);
		circleListView.setTextFilterEnabled(true);
		circleOverlay.setVisibility(View.INVISIBLE);
		circleViewSideBar.setOnTouchingLetterChangedListener(this);

		// 该任务只创建，不执行
		new NetworkAsyncTask(context, 539, getMyAllCircles,
						new OnNetworkResult() {

							@Override
							public void onResultNull() {

							}

							@Override
							public void onResult(Object result) {
								GetMyAllCircles_Result lisCircles_Result = (GetMyAllCircles_Result) result;
								if (lisCircles_Result.circles != null) {
									circleList.clear();
									for (int i = 0; i < lisCircles_Result.circles.size(); i++) {
										// 自己创建的圈子排在最前
										if (lisCircles_Result.circles.get(i).createor_uid
												.equals(UserCache.getUid())) {
											// Circles whose createor_uid is the current uid get
											// headerChar "0". Every other circle gets the
											// upper-cased first pinyin letter of its name, passed
											// through getHasLetterToHeadChar. Each returned circle
											// is also appended to USER_DATA.circles.
											lisCircles_Result.circles.get(i).headerChar = "0";
											circleList.add(lisCircles_Result.circles.get(i));
											UserCache.USER_DATA.circles.add(lisCircles_Result.circles
													.get(i));
										//其他圈子取圈子名拼音的第一个字母大写
										} else {
											lisCircles_Result.circles.get(i).headerChar = PinYinUtils.getPinYinHeadChar(lisCircles_Result.circles.get(i).circle_name)
															.substring(0, 1).toUpperCase().toString();
											lisCircles_Result.circles.get(i).headerChar = PinYinUtils
															.getHasLetterToHeadChar(lisCircles_Result.circles
																	.get(i).headerChar);
											UserCache.USER_DATA.circles.add(lisCircles_Result.circles
															.get(i));
										}
									}
									circleAdapter.notifyDataSetChanged();
								} else {
									showShortToast(R.string.no_interest_circle);
								}

							}

							@Override
							public void onException(API_Result obj) {
								showShortToast(obj.statusDesc);
							}
						});
	}
	
	
	/**
	 * Splits friends between the publicList and normalList fields, appending to whatever they
	 * already hold, and skips null entries. uid "3" and "4" become public accounts (is_pubaccount
	 * 1, headerChar "0"). uid "1" and "2" are dropped. Everyone else gets is_pubaccount 0 and a
	 * headerChar normalised by getHasLetterToHeadChar.
	 */
	private void getPublicList(ArrayList<Friend> list) {

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				if (list.get(i).uid.equals("3")) {
					list.get(i).is_pubaccount = 1;// 发现大公报
					list.get(i).headerChar = "0";
					publicList.add(list.get(i));
				} else if (list.get(i).uid.equals("4")) {
					list.get(i).is_pubaccount = 1;// 活动通知大公报
					list.get(i).headerChar = "0";
					publicList.add(list.get(i));
				} else if (list.get(i).uid.equals("2")|| list.get(i).uid.equals("1")) {//去掉系统通知
				} else {
					 list.get(i).is_pubaccount = 0;//普通好友
					 list.get(i).headerChar = PinYinUtils.getHasLetterToHeadChar(list.get(i).headerChar);
					 normalList.add(list.get(i));
				}
			}
		}
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView(){

		// The cursor width is taken from the decoded drawable, not from the ImageView, so the
		// result does not depend on layout having run.
		bmpW=BitmapFactory.decodeResource(getResources(), R.drawable.chat_button_line).getWidth();

		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW=dm.widthPixels;
		System.out.println("bmpw:"+bmpW+"screenW:"+screenW);
		// Integer arithmetic that centers the cursor in the first third of the screen. Example:
		// screen width 1080 and bitmap width 120 give (360 - 120) / 2 = 120 pixels of left offset.
		offset=(screenW/3-bmpW)/2;

		Matrix matrix=new Matrix();
		matrix.postTranslate(offset, 0);
		System.out.println("offset:"+offset);
		cursor.setImageMatrix(matrix);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Removes every entry whose itemID contains "COMMUE_NOTICIcomm". The i-- after each
		// removal makes sure the element that shifts into slot i is checked too.
		for(int i=0;i<chatItems.size();i++){
			if(chatItems.get(i).itemID.contains("COMMUE_NOTICIcomm")){
				chatItems.remove(i);
				i--;
			}
		}
		// Scrolls back to the first row and redraws. Unread counts zeroed by the start methods
		// then show as cleared when the user returns.
		if (chatItems != null && chatItems.size() > 0 && chatListView != null) {
			chatListView.setSelection(0);
			chatAdapter.notifyDataSetChanged();
		}
		
	}
	
	//为chat集合添加数据
	private void addGroups(){
		if(UserCache.getCacheGroups()!=null){
			// Works on a copy so removals don't touch the cached list. A group is dropped when
			// some chatItems entry has its group_id as toID. Example: groups A and B with an
			// existing entry whose toID is B leaves only A, which is appended as itemID "chtA".
			List<ChatGroup> groups=new ArrayList<ChatGroup>(UserCache.getCacheGroups());
			for(int i=0;i<groups.size();i++){
				for(int j=0;j<chatItems.size();j++){
					if(groups.get(i).group_id.equals(chatItems.get(j).toID)){
						groups.remove(i);
						i--;
						break;
					}
				}
			}
		for(int i=0;i<groups.size();i++){
			// Entries built here carry only itemID, toID, userName and an empty chatList. They are
			// not written to DBManager at this point.
			ChatItem item=new ChatItem();
			item.itemID="cht"+groups.get(i).group_id;
			item.toID=groups.get(i).group_id;
			item.userName=groups.get(i).name;
			item.chatList=new ArrayList<>();
			chatItems.add(item);
			}
		}
	}
	
	//下载圈子头像
	private Bitmap downLoadAvater(final ImageView header, String urlString,
			String circleId) {
		// Cover images are cached under "C" plus the circle id. The call returns what the loader
		// has right away, which may be null; the callback sets the image later, but only when a
		// non-recycled bitmap arrives.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(header, urlString, "C"
				+ circleId, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if (imageDrawable != null && !imageDrawable.isRecycled()) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		return bitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // Fixed item ids are compared exactly first. After that, the "usr", "cht" and "cirl"
		 // prefixes pick the send method handed to ChatDetails. Any other id does nothing on tap.
		 if(chatItems.get(position).itemID.equals("INVATE_MSG")){//验证消息
			 startInvateMsg(chatItems.get(position));
		 }else if(chatItems.get(position).itemID.equals("PUB_ACCOUNT")){//政务号
			 this.startChat(chatItems.get(position),"chat.sendMessageToFriend");
		 }else if(chatItems.get(position).itemID.equals("SYSTEM_MSG")){//系统消息
			 startSystemMsg(chatItems.get(position));
		 }else if (chatItems.get(position).itemID.equals("HOT_RECOMMEND")) {// 热门推荐
				startHotRecommend(chatItems.get(position));
		 }else if (chatItems.get(position).itemID.equals("COMMUE_NOTICI")) {//小区通知
				startCommuneNotice(chatItems.get(position));
		 }else if(chatItems.get(position).itemID.equals("OL_SERVICE")){//技术客服
			 // SHOW_RIGHT_BTN is set true only on this path, before the chat screen opens.
			 ChatDetails.SHOW_RIGHT_BTN = true;
			 this.startChat(chatItems.get(position),"chat.sendMessageToFriend");
		 }else if(chatItems.get(position).itemID.equals("GAME_NEWS")){//游戏新闻
			 // Zeroed here because startGameNews, unlike the other start methods, does not reset
			 // the count itself.
			 chatItems.get(position).unReadMsgCount=0;
			 startGameNews(chatItems.get(position));
		 }else if(chatItems.get(position).itemID.startsWith("usr")){// 好友
			 startChat(chatItems.get(position), "chat.sendMessageToFriend");
		 }else if(chatItems.get(position).itemID.startsWith("cht")){
			 startChat(chatItems.get(position), "chat.sendMessageToGroup");
		 }else if(chatItems.get(position).itemID.startsWith("cirl")){
			 startChat(chatItems.get(position), "chat.sendMessageToCirlce");
		 }
	}
	
	private void startChat(ChatItem chatItem, String method){
		// The item and the send method reach ChatDetails through its static fields. They, and the
		// zeroed unread count, are set before the activity starts.
		ChatDetails.CHAT_ITEM = chatItem;
		ChatDetails.SEND_MSG_METHOD = method;
		chatItem.unReadMsgCount=0;
		
		// The database update and mark-as-read run on a daemon thread. It reads
		// ChatDetails.CHAT_ITEM at the moment it runs, not the chatItem argument.
		Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				DBManager.getInstance().updateChatMsgCount(ChatDetails.CHAT_ITEM);
				ChatDetails.CHAT_ITEM.setALLMsgHasReaded();
			}
		});
		t.setDaemon(true);
		t.start();
		
		Intent intent = new Intent();
		intent.setClass(context, ChatDetails.class);
		context.startActivity(intent);
	}

	
	private void startInvateMsg(ChatItem chatItem){
		// The other start methods follow the same pattern on the UI thread: static handoff, zero
		// the unread count, save it, mark all messages read, then start the screen.
		InvateMsg.INVATE_CHAT_ITEM = chatItem;
		chatItem.unReadMsgCount = 0;
		DBManager.getInstance().updateChatMsgCount(chatItem);
		chatItem.setALLMsgHasReaded();
		
		Intent intent = new Intent();
		intent.setClass(context, InvateMsg.class);
		context.startActivity(intent);
	}
	
	private void startCommuneNotice(ChatItem chatItem){
		CommuneNotice.COMMUNE_NOTICE_CHATITEM = chatItem;
		chatItem.unReadMsgCount=0;
		DBManager.getInstance().updateChatMsgCount(chatItem);
		chatItem.setALLMsgHasReaded();
		Intent intent = new Intent();
		intent.setClass(context, CommuneNotice.class);
		context.startActivity(intent);
	}
	private void startSystemMsg(ChatItem chatItem){
		SystemMsg.SYS_CHAT_ITEM = chatItem;
		chatItem.unReadMsgCount=0;
		DBManager.getInstance().updateChatMsgCount(chatItem);
		chatItem.setALLMsgHasReaded();
		Intent intent = new Intent();
		intent.setClass(context, SystemMsg.class);
		context.startActivity(intent);
	}
	private void startGameNews(ChatItem chatItem){
		
		// Only the stored count is updated here; the target screen gets no item through a static
		// field.
		DBManager.getInstance().updateChatMsgCount(chatItem);
		
		// 游戏新闻列表
		Intent intent = new Intent();
		intent.setClass(context, GameNewsListActivity.class);
		context.startActivity(intent);
		
		
	}
	
	private void startHotRecommend(ChatItem chatItem){
		HotRecommend.HOT_CHAT_ITEM = chatItem;
		chatItem.unReadMsgCount=0;
		DBManager.getInstance().updateChatMsgCount(chatItem);
		chatItem.setALLMsgHasReaded();
		Intent intent = new Intent();
		intent.setClass(context, HotRecommend.class);
		context.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			showFriendsList();
			break;
        default:break;
		}
	}
	
	private void showFriendsList(){
		//跳到好友列表页面
		Intent intent =new Intent();
		intent.setClass(context, FriendList.class);
		startActivity(intent);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the top of onCreate.
		this.unregisterReceiver(receiver);
		needFresh=false;
	}
	/**
	 * 获得会话时间的文本
	 * @param position
	 * @return
	 */
	private String getDate(int position){
		// time holds seconds as a decimal string and is scaled to milliseconds; "90" becomes 90000
		// ms. A negative result gives "". A value that is not a number makes Long.parseLong throw
		// NumberFormatException.
		if(!R_CommonUtils.isEmpty(chatItems.get(position).time)){
			long l = Long.parseLong(chatItems.get(position).time);
		    l*=1000;
		    if(l<0){
		    	return "";
		    }
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
			return sdf.format(new Date(l));
		    }
		    return "";
	}
	
	/**
	 * 会话列表项长按监听事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// "cht" items get the second config flag set only when isManager says the current user
		// created the group. "usr", "cirl" and the fixed ids get (false, false, true). Any other
		// id gets no dialog. The method returns true in every case, so the long press never also
		// fires a tap.
		if(chatItems.get(position).itemID.startsWith("cht")){
		if (isManager(position)) {
			itemOperationDialog = new ChatListItemOperationDialog(context,
					handler, ON_ITEM_OPERATION_BACK, position,
					new ChatListItemOperationDialog.DialogConfig(false, true, true));
		} else {
			itemOperationDialog = new ChatListItemOperationDialog(context, 
					handler, ON_ITEM_OPERATION_BACK, position,
					new ChatListItemOperationDialog.DialogConfig(false, false, true));
		}
		itemOperationDialog.show();
		}
		
		if(chatItems.get(position).itemID.startsWith("usr")){
			itemOperationDialog = new ChatListItemOperationDialog(context, 
					handler, ON_ITEM_OPERATION_BACK, position,
					new ChatListItemOperationDialog.DialogConfig(false, false, true));
			itemOperationDialog.show();
		}
		if(chatItems.get(position).itemID.startsWith("cirl")){
			itemOperationDialog = new ChatListItemOperationDialog(context,
					handler, ON_ITEM_OPERATION_BACK, position,
					new ChatListItemOperationDialog.DialogConfig(false, false, true));
			itemOperationDialog.show();
		}
		if(chatItems.get(position).itemID.equals("INVATE_MSG")||chatItems.get(position).itemID.equals("SYSTEM_MSG")
		||chatItems.get(position).itemID.equals("COMMUE_NOTICI")||chatItems.get(position).itemID.equals("GAME_NEWS")
		||chatItems.get(position).itemID.equals("HOT_RECOMMEND")||chatItems.get(position).itemID.equals("OL_SERVICE")
		||chatItems.get(position).itemID.equals("PUB_ACCOUNT")){
			itemOperationDialog = new ChatListItemOperationDialog(context, 
					handler, ON_ITEM_OPERATION_BACK, position,
					new ChatListItemOperationDialog.DialogConfig(false, false, true));
			itemOperationDialog.show();
		}
		return true;
	}
	/**
	 * 此群是否是我创建的
	 * @param position 
	 */
	
	private boolean isManager(int position){
		// True only when a cached group has group_id equal to the item's toID and creator_uid
		// equal to the current user's uid.
		if (UserCache.getCacheGroups() != null&&UserCache.getCacheGroups().size()>0) {
			for (int i=0;i<UserCache.getCacheGroups().size();i++ ){
				if(((ChatGroup) UserCache.getCacheGroups().get(i)).group_id.equals(chatItems.get(position).toID)&&((ChatGroup) UserCache.getCacheGroups().get(i)).creator_uid.equals(UserCache.USER_DATA.uid)){
					return true;
				}
			}
		}
		return false;
	}
	
	private void removeGroup(final String groupID) {
		API_RemoveGroup removeGroup = new API_RemoveGroup();
		removeGroup.group_id = groupID;
		new NetworkAsyncTask(context, 119, removeGroup,
				new OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						
						// On success, only the first "cht" entry whose toID equals groupID is
						// removed, from both the database and chatItems. A failure shows the
						// server's statusDesc and changes nothing.
						for(int i=0;i<chatItems.size();i++){
							if(chatItems.get(i).itemID.startsWith("cht")
									&&chatItems.get(i).toID.equals(groupID)){
								DBManager.getInstance().removeChatItem(
										chatItems.get(i).itemID,UserCache.getUid());
								chatItems.remove(i);
								break;
							}
						}
						chatAdapter.notifyDataSetChanged();
					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true).execute();
	}
	
	class ChatListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the static chatItems directly, so any change to that list must be followed by
			// notifyDataSetChanged on this adapter.
			return chatItems.size();
		}
		@Override
		public Object getItem(int position) {
			return chatItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.chat_list_item, null);
				holder.badgeView = (TextView)convertView.findViewById(R.id.item_badge);
				holder.header = (ImageView)convertView.findViewById(R.id.item_header);
				holder.userName = (TextView)convertView.findViewById(R.id.item_name);
				holder.time = (TextView)convertView.findViewById(R.id.item_time);
				holder.msg = (TextView)convertView.findViewById(R.id.item_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//防止holder中的数据混乱
			holder.header.setOnClickListener(null);
			holder.header.setImageBitmap(null);
			
			final ChatItem ci = chatItems.get(position);
			// A positive unread count shows the badge with the number. Zero or less hides it,
			// toggling visibility only when it actually changes.
			if(ci.unReadMsgCount>0){
				holder.badgeView.setText(""+ci.unReadMsgCount);
				if (holder.badgeView.getVisibility() == View.GONE) {
					holder.badgeView.setVisibility(View.VISIBLE);
					holder.badgeView.setText("" + ci.unReadMsgCount);
				}
			}
			else
			{
				if (holder.badgeView.getVisibility() == View.VISIBLE) {
					holder.badgeView.setVisibility(View.GONE);
				}
			}
			
			if(ci.itemID.equals("INVATE_MSG")){
				// The fixed ids overwrite ci.userName with a localized string on every draw and
				// use a built-in icon. Their avatar is also made non-clickable, since the row
				// might have been reused from a friend row.
				ci.userName=context.getString(R.string.invate_msg_item_name);
				holder.header.setImageResource(R.drawable.invate_msg_icon);
				holder.header.setOnClickListener(null);
				holder.header.setClickable(false);
				holder.header.setFocusable(false);
			}
			else if(ci.itemID.equals("SYSTEM_MSG")){
				 ci.userName = context.getString(R.string.system_msg);
				 holder.header.setImageResource(R.drawable.system_msg_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			 }else if (ci.itemID.equals("COMMUE_NOTICI")) {
				 ci.userName = context.getString(R.string.commune_msg);
				 holder.header.setImageResource(R.drawable.commune_msg_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			}else if (ci.itemID.equals("GAME_NEWS")) {
				 ci.userName = context.getString(R.string.game_news);
				 holder.header.setImageResource(R.drawable.game_news_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			
			 }else if (ci.itemID.equals("HOT_RECOMMEND")) {
				 ci.userName = context.getString(R.string.hot_recommend);
				 holder.header.setImageResource(R.drawable.hot_recommend_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			}else if(ci.itemID.equals("OL_SERVICE")){
				 ci.userName = context.getString(R.string.q_client);
				 holder.header.setImageResource(R.drawable.ol_service);
			 }
			 else if(ci.itemID.equals("PUB_ACCOUNT")){
				 ci.userName = context.getString(R.string.q_goverment);
				 holder.header.setImageResource(R.drawable.public_account_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			 }
			 else if(ci.itemID.equals("CommuneCirl")){//小区号
				 holder.header.setImageResource(R.drawable.commune_circle_chat_icon);
				 holder.header.setOnClickListener(null);
				 holder.header.setClickable(false);
				 holder.header.setFocusable(false);
			 }else if(ci.itemID.startsWith("usr")){//好友的itemID
				 	//以下代码，首先显示默认头像，然后线程里下载正式图片，
					//之所以要先显示默认头像，是因为，当列表项滑动的时候，因下载图片速度慢，同时一个ivAvatar控件会重复使用，从而导致头像显示错误
					//必须先填充默认头像。当图片下载完成后，会更新UI,显示头像
					holder.header.setImageResource(R.drawable.default_woman_icon);
					// The default avatar is drawn first. loadCacheHeader uses the key "U" plus
					// toID; any bitmap it returns immediately replaces the default, and the
					// callback fills it in later otherwise.
					String urlStr=ci.header;
					Bitmap bitmap = AsyncBitmapLoader.getInstance().loadCacheHeader(holder.header,
							urlStr, "U"+ci.toID,
							new AsyncBitmapLoader.ImageCallBack() {
									public void imageLoad(ImageView imageView,
													Bitmap imageDrawable) {
								
										if (imageDrawable != null&&!imageDrawable.isRecycled()) {
											imageView.setImageBitmap(imageDrawable);
										}
								}
						});
					if (bitmap != null&&!bitmap.isRecycled()) {
						holder.header.setImageBitmap(bitmap);
					}	
					
					// 点击头像查看好友详情
					holder.header.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Builds a Friend holding only uid and nickname and hands it over
							// through FriendDetailInfoActivity's static mFriend before starting
							// that screen.
							Friend friend = new Friend();
							friend.uid=ci.toID;
							friend.nickname=ci.userName;
							FriendDetailInfoActivity.mFriend=friend;
							Intent intent=new Intent();
							intent.setClass(context,FriendDetailInfoActivity.class);
							startActivity(intent);		
						}
					});
					
			}else if(ci.itemID.startsWith("cirl")){// 圈子的 itemId
				// With cached circles, the icon comes from the first circle whose circle_id equals
				// toID. cate_id "2" gets the game icon plus a downloaded cover, "1" the commune
				// icon and "3" the interest icon. Without cached circles the group icon is used.
				// Afterwards, an item whose own cate_id is "1" always ends with the commune icon.
				if(UserCache.USER_DATA!=null&&UserCache.USER_DATA.circles!=null
						&&UserCache.USER_DATA.circles.size()>0){
						if(R_CommonUtils.isEmpty(ci.toID)){
							holder.header.setImageResource(R.drawable.game_icon);
						}
					
					for(int i=0;i<UserCache.USER_DATA.circles.size();i++){
					if(ci.toID.equals
							(UserCache.USER_DATA.circles.get(i).circle_id)){
						//如果是游戏圈子
						if(UserCache.USER_DATA.circles.
								get(i).cate_id.equals("2")){
							//设置圈子图片默认图片
							holder.header.setImageResource(R.drawable.game_icon);
							//fresh header image
							Bitmap bitmap=downLoadAvater(holder.header, 
								UserCache.USER_DATA.circles.get(i).cover_large,
										UserCache.USER_DATA.
										circles.get(i).circle_id);
							if (bitmap != null&&!bitmap.isRecycled()) {
									holder.header.setImageBitmap(bitmap);
								}	
							break;
						}else if(UserCache.USER_DATA.circles.
								get(i).cate_id.equals("1")){
							//小区
							holder.header.setImageResource(R.drawable.commune_icon);
							Log.i("AAA", "header = cate1");
							break;
						}else if(UserCache.USER_DATA.circles.
								get(i).cate_id.equals("3")){
							// 兴趣圈子的icon
							holder.header.setImageResource(R.drawable.interest_icon);
							break;
						}
						break;
					}
					}
				}
				else{//圈子的默认icon
					holder.header.setImageResource(R.drawable.group_icon);
				}
				//小区圈子
				 if(ci.cate_id.equals("1")){
					// 默认图片小区
					 holder.header.setImageResource(R.drawable.commune_icon);
				 }
			}else if(ci.itemID.startsWith("cht")){//群组
				//显示群组图片
				holder.header.setImageResource(R.drawable.group_chat_icon);
			}
			 
			//设置时间
			if(!R_CommonUtils.isEmpty(chatItems.get(position).time)){
				// Same seconds-to-milliseconds scaling as getDate, but the text is formatted by
				// R_CommonUtils.getTimeFormatText.
				holder.time.setText(R_CommonUtils.getTimeFormatText(new Date(Long.parseLong(chatItems.get(position).time)*1000)));
			}else{
				holder.time.setText("");
			}
			String str=chatItems.get(position).msg;
			// Previews longer than 15 characters are cut to 15 and followed by "...". A
			// 20-character message shows as 18 characters.
			if(str.length()>15){
				str=str.substring(0, 15)+"...";
			}
			holder.msg.setText(str);
			holder.userName.setText(ci.userName);
			
			return convertView;
		}
	}
	public class ViewHolder {
		TextView badgeView;
		ImageView header;
		TextView userName;
		TextView time;
		TextView msg;    
	}
	
	/**
	 * Serves the fixed views in vessel instead of creating new ones. saveState returns null, so
	 * the pager keeps no page state of its own.
	 */
	class ChatPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("k", "destroyItem");
			((ViewPager) container).removeView(vessel.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			Log.d("k", "finishUpdate");
		}

		@Override
		public int getCount() {
			Log.d("k", "getCount");
			return vessel.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(vessel.get(position),0);
			return vessel.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.d("k", "restoreState");
		}

		@Override
		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		@Override
		public void startUpdate(View container) {
			Log.d("k", "startUpdate");
		}

	}
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			
			System.out.println(arg0+"currenIndex:"+currIndex);
			

			// The selected tab gets a red background and white text; the other two get a white
			// background and red text.
			Resources resource = (Resources) getBaseContext().getResources();
			ColorStateList cslRed = resource.getColorStateList(R.color.red);
			ColorStateList cslWhite = resource.getColorStateList(R.color.white);
			
			switch (arg0) {
			case 0:
				chatButton.setBackgroundResource(R.color.red);
				chatButton.setTextColor(cslWhite);
				friendButton.setBackgroundResource(R.color.white);
				friendButton.setTextColor(cslRed);
				groupButton.setBackgroundResource(R.color.white);
				groupButton.setTextColor(cslRed);
				break;
			case 1:
				chatButton.setBackgroundResource(R.color.white);
				chatButton.setTextColor(cslRed);
				friendButton.setBackgroundResource(R.color.red);
				friendButton.setTextColor(cslWhite);
				groupButton.setBackgroundResource(R.color.white);
				groupButton.setTextColor(cslRed);
				break;
			case 2:
				chatButton.setBackgroundResource(R.color.white);
				chatButton.setTextColor(cslRed);
				friendButton.setBackgroundResource(R.color.white);
				friendButton.setTextColor(cslRed);
				groupButton.setBackgroundResource(R.color.red);
				groupButton.setTextColor(cslWhite);
				break;
			default:
				break;
			
			}
			
			chatButtonLayout.setBackgroundResource(R.drawable.setbar_bg);
			// Stored after the colors change. The side bar and the overlay hide read it to choose
			// between the friend and circle lists.
			currIndex = arg0;

		}
	}
	
	@Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        boolean returnValue= false;  
	       
	        // Back starts the home screen with FLAG_ACTIVITY_NEW_TASK and returns true, so the
	        // activity is not finished and keeps its state.
	        if (keyCode== KeyEvent.KEYCODE_BACK) {  
	            //返回键回到桌面
	            Intent intent=new Intent(Intent.ACTION_MAIN); 
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	            intent.addCategory(Intent.CATEGORY_HOME); 
	            startActivity(intent);
	            returnValue= true;  
	        } 
	        else{
	            returnValue=super.onKeyDown(keyCode, event);  
	        }

	        return returnValue;  
	    }

	private BroadcastReceiver receiver=new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  	// One receiver serves all four actions; each if block tests the action string on
			  	// its own.
			  	if(intent.getAction().equals(CREATE_SIMPLE_CHAT)){
			  	if (TEMP_CHAT_ITEM == null) {
					return;
			  	}

			  	ChatItem item = TEMP_CHAT_ITEM;
			  	Log.i("AAA", "item.itemID = " + item.itemID);
			  	Log.i("AAA", "item.userName = " + item.userName);
			  	Log.i("EEE", "item.itemID=" + item.itemID);
			  	/* 所有都是添加在缓存中  加入会话列表 */
			  	item.belongAccount = UserCache.USER_DATA.uid;

			  	// If chatItems already holds an entry with the same itemID, that entry is opened
			  	// and the pending item is neither stored nor added.
			  	for (int i = 0; i < chatItems.size(); i++) {
				if (chatItems.get(i).itemID.equals(item.itemID)) {
					startChat(chatItems.get(i), "chat.sendMessageToFriend");
					return;
				}
			  	}

			  	// A new item is saved and its count stored, then it is put at the top of the list,
			  	// redrawn and opened.
			  	DBManager.getInstance().addChatItem(item);
			  	DBManager.getInstance().updateChatMsgCount(item);
			  	chatItems.add(0, item);
			  	chatAdapter.notifyDataSetChanged();
			  	startChat(item, "chat.sendMessageToFriend");
			  	
			  	
			  }
			  if(intent.getAction().equals(CREATE_GROUP_CHAT)){
				  //群组
				  	ChatItem item = TEMP_CHAT_ITEM;
				  	item.belongAccount = UserCache.USER_DATA.uid;
				  	
				  	for (int i = 0; i < chatItems.size(); i++) {
						if (chatItems.get(i).itemID.equals(item.itemID)) {
							startChat(chatItems.get(i),
									"chat.sendMessageToGroup");
							return;
						}
					}
				  	chatItems.add(0, item);
					DBManager.getInstance().addChatItem(item);
					DBManager.getInstance().updateChatMsgCount(item);
					//重新订阅
					PushService.actionResub(context);
					chatAdapter.notifyDataSetChanged();
					startChat(item, "chat.sendMessageToGroup");
				}
			  if(intent.getAction().equals(CREATE_CIRCLE_CHAT)){
				  ChatItem item = TEMP_CHAT_ITEM;
				  item.belongAccount = UserCache.USER_DATA.uid;
				  // Sent before the lookup below, so it goes out whether or not the item already
				  // exists. It carries type 3 and the unread count of the current first entry, or
				  // 0 when the list is empty.
				  Intent it = new Intent();
				  it.putExtra("type", 3);
				  it.putExtra("unReadMsgCount", chatItems.isEmpty() ? 0 : chatItems.get(0).unReadMsgCount);
				  it.setAction("com.ralviren.app.client.module.tabchat.chatBadgeNum");
				  sendBroadcast(it);	
				  for (int i = 0; i < chatItems.size(); i++) {
									if (chatItems.get(i).itemID.equals(item.itemID)) {
										startChat(chatItems.get(i), "chat.sendMessageToCirlce");
										return;
									}
								}
								chatItems.add(0, item);
								DBManager.getInstance().updateChatMsgCount(item);
								DBManager.getInstance().addChatItem(item);
								PushService.actionResub(context);
								chatAdapter.notifyDataSetChanged();
								startChat(item, "chat.sendMessageToCirlce");
				  
			  }
			  if(intent.getAction().equals(FRESH_CHAT_ITEM_LIST)){
				  // Redraws the list, then passes the refresh on to the chat details screen
				  // through its own broadcast.
				  chatAdapter.notifyDataSetChanged();
				  //通知聊天详情的列表进行刷新
				  sendBroadcast(new Intent("com.ralviren.app.client.fresh.chatdetails"));
			  }
			 
		  }
  };

  /**
   * Posted by onTouchingLetterChanged with a one-second delay. When it runs it hides the friend
   * overlay if page 1 is showing at that moment, and the circle overlay otherwise.
   */
  private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if(currIndex==1){
			overlay.setVisibility(View.GONE);
			}else{
			circleOverlay.setVisibility(View.GONE);
			}
		}
	}
 //版本更新提示对话框
 private void showRemoveDialog(String str,final String url){
  // Confirming starts an ACTION_VIEW intent on the given URL, so whatever app handles that URL
  // opens it.
  AlertCustomDialog dialog = new AlertCustomDialog(context, str,

				new PositiveListener() {

					@Override
					public void onSureClick() {
                        
                         Intent intent=new Intent();        
                         intent.setAction("android.intent.action.VIEW");    
                         Uri content_url = Uri.parse(url);   
                         intent.setData(content_url);  
                         startActivity(intent);
					}
				});
		dialog.show();

 
}
 

/**
 * Installed version parsed as a float. The server callback reads it to decide whether a newer
 * version exists.
 */
float versionCode = 0;
private void checkVersion() throws NameNotFoundException {
// versionName has to parse as a float. Otherwise Float.parseFloat throws NumberFormatException,
// which onCreate's catch for NameNotFoundException does not handle.
PackageInfo pinfo = getPackageManager().getPackageInfo("com.ralviren.app.client", PackageManager.GET_CONFIGURATIONS);  
String versionName = pinfo.versionName;
versionCode = Float.parseFloat(versionName);
UrlPool.version=versionName;
API_CheckVersion cv = new API_CheckVersion(versionCode+"");

new NetworkAsyncTask(context, 136, cv,
						new OnNetworkResult() {

							@Override
							public void onResultNull() {

							}

							@Override
							public void onResult(Object result) {
								CheckVersion_Result version_Result = (CheckVersion_Result) result;
								float lastestVersionFloat = Float.parseFloat(version_Result.lastestVersion);
								// Versions are compared as floats. For example, installed "1.2"
								// against a server "1.3" shows the update dialog with the download
								// URL.
								if (lastestVersionFloat > versionCode) {
									showRemoveDialog("当前最新版本为"+version_Result.lastestVersion+",是否现在进行更新?",version_Result.downloadURL);
								}
						}
				    			@Override
				    			public void onException(API_Result obj) {
				    			showShortToast(obj.statusDesc);
				    			}
			}, getString(R.string.loading_doing), true).execute();

	}

	@Override
	public void onTouchingLetterChanged(String s) {
		Log.i("coder", "touched latter:"+s);
		TextView toverlay;
		ListView tlistView;
		// Page 1 searches the friend list and its overlay; any other page searches the circle list
		// and its overlay.
		if(currIndex==1){
			toverlay=overlay;
			tlistView=friendListView;
		}else{
			toverlay=circleOverlay;
			tlistView=circleListView;
		}
		toverlay.setText(s);
		toverlay.setVisibility(View.VISIBLE);
		// Cancelling the pending hide before posting a new one restarts the one-second timer on
		// each touch, so the letter stays visible while the finger moves.
		handler.removeCallbacks(overlayThread);
		//延迟一秒后隐藏字母提示
		handler.postDelayed(overlayThread, 1000);
		// alphaIndexer returns 0 both when nothing matches and when the match is the first row.
		// The list therefore moves only for matches past row 0.
		if(alphaIndexer(s)>0){
			int position = alphaIndexer(s);
			Log.i("coder", "position:"+position);
			tlistView.setSelection(position);
		}
		
		
	}
	
	public int alphaIndexer(String s){
		// Returns the index of the first entry whose headerChar starts with s, or 0 when none
		// does. For headerChar values ["0","0","A","B"] and s "B" it returns 3.
		int position=0;
		if(currIndex==1){
			for(int i=0;i<friendList.size();i++){
				if(friendList.get(i).headerChar.startsWith(s)){
					position=i;
					break;
				}
			}
			if(!friendList.isEmpty()){
				Log.i("coder", "i"+position+String.valueOf(friendList.get(position)));
			}
		}else{
			for(int i=0;i<circleList.size();i++){
				if(circleList.get(i).headerChar.startsWith(s)){
					position=i;
					break;
				}
			}
			if(!circleList.isEmpty()){
				Log.i("coder", "i"+position+String.valueOf(circleList.get(position)));
			}
		}

	return position;
	}

  
}
