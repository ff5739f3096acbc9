/*
 * Shows a user's profile screen with three tabs (private info, circles and shares) and loads that
 * user from the server by uid when created. The caller must set the static mFriend first. initView
 * reads it and starts the user-detail request. The result fills mTempFriend and records shared
 * circles in mIsSameCircle and tempCircleId, then opens the private tab and the avatar. The share
 * tab pages server results into mShareEntities using PAGE_INDEX and mumberCount. A share-item
 * adapter opens the comment input through groupHandler and gets typed comments back through
 * adapterHandler. The "more" dialog posts to handler to confirm removing the friend or changing
 * the blacklist.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_AddBlackList;
import com.ralviren.app.client.net.request.API_DeleteFriend;
import com.ralviren.app.client.net.request.API_GetMyShareList;
import com.ralviren.app.client.net.request.API_GetNoFriendShareList;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_RemoveBlackList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.adapters.FriendShareItemAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.FriendMoreDialog;
import com.ralviren.app.client.ui.views.CircleInfoView;
import com.ralviren.app.client.ui.views.PrivateInfoView;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class FriendDetailInfoActivity extends ZDMBaseActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action that makes any running instance of this screen finish itself through the
	 * receiver below.
	 */
	public static final String FINISH_ACTIVITY = "finish";

	/**
	 * Last tab chosen in selectTab (0 private, 1 circles, 2 shares); -1 before any tab has been
	 * selected.
	 */
	private static int CURRENT_TAB = -1;

	private ImageButton back;
	private ImageButton more;

	private ImageView mHead;
	private ImageView mShareSignIcon;

	private RelativeLayout mPrivateLayout;
	private RelativeLayout mCircleLayout;
	private RelativeLayout mShareLayout;

	private TextView mTitle;
	private TextView mPrivateTextView;
	private TextView mCircleTextView;
	private TextView mShareTextView;

	private LinearLayout mContainer;
	private Button btn_more;

	private Context context;
	/**
	 * Static and read by initView as soon as the screen is created, so the caller must assign it
	 * before starting the activity; its uid drives every request made here.
	 */
	public static Friend mFriend;
    /**
     * Server copy of the viewed user, filled when the user-detail request returns and cleared in
     * onDestroy; tab loading, the avatar and the friend and blacklist flags are read from it.
     */
    public static Friend mTempFriend;
    /**
     * Passed to the private info view on every switch to tab 0, and reset to false in onDestroy.
     */
    public static boolean mIsCreator = false;

    /**
     * Set when the logged-in user and the viewed user have at least one circle id in common; it
     * lets the scroll listener keep paging shares for a user who is not a friend.
     */
    public static boolean mIsSameCircle = false;

    public static String[] mTempCircleId = null;

	/**
	 * Circle ids common to both users, rebuilt in the user-detail result whenever both circle
	 * lists are non-empty.
	 */
	public static ArrayList<String> tempCircleId;

	private PrivateInfoView inforView;
	private CircleInfoView circleView;
	private View mShareView;
	public ListView mShareListView;
	/**
	 * Every share page loaded so far, in arrival order; the share adapter is built on this same
	 * list, so appending to it and notifying is enough to show a new page.
	 */
	private ArrayList<ShareEntity> mShareEntities;
	private FriendShareItemAdapter friendShareItemAdapter;

	private AsyncBitmapLoader asyncBitmapLoader;

	/**
	 * One past the last visible list position, taken from onScroll and compared with the loaded
	 * count to detect the end of the list.
	 */
	private int lastItem;
	private int firstItem;
	private int loadSelectItem;
	
	private LinearLayout biaoqingArea;

	/**
	 * UI Components
	 */
	private View mSendView;
	private RelativeLayout toolsContainer;
	private ImageView I_add;
	private ImageView deleteExpress;
	private EditText I_edit;
	private InputMethodManager imm;
	/**
	 * List position of the share item the user is commenting on; set by groupHandler and sent back
	 * with the typed comment.
	 */
	private int index;
	/**
	 * Static handler that the share adapter registers through setAdapterHandler to receive
	 * finished comments.
	 */
	public static Handler adapterHandler;

	private ImageView page0;
	private ImageView page1;
	private GridView gView1;
	private GridView gView2;
	private ArrayList<GridView> grids;
	private ArrayList<Expression> exp1;
	private ArrayList<Expression> exp2;
	private ViewPager viewPager;
	
	private final String TAG = FriendDetailInfoActivity.class.getSimpleName();
	
	/**
	 * Sends the comment text and the item position as a what=1222 message; if no adapter handler
	 * has been registered, the comment goes nowhere.
	 */
	private void sendMsgToAdapter(String commentContent){
		if (adapterHandler!=null) {
			Message message = new Message();
			message.what = 1222;
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			Log.i("SSS", "content="+commentContent);
			bundle.putString("content", commentContent);
			message.setData(bundle);
			adapterHandler.sendMessage(message);
		}
	}
	
	public void setAdapterHandler(Handler h){
		adapterHandler = h;
	}

	/**
	 * initInput and initShareView run before initView, so the views that resetTabsBG changes exist
	 * when the user-detail request started by initView returns and selects a tab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddetail_info_layout);
		context = this;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();

		initInput();
		initShareView();
		initView();
	}
	

	/**
	 * Listens for the finish action and for the three circle-removal actions; unregistering
	 * happens in onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ACTIVITY);
		filter.addAction("com.hyhd.game.circle.remove.and.fresh");
		filter.addAction("com.hyhd.commune.circle.remove.and.fresh");
		filter.addAction("com.hyhd.interest.circle.remove.and.fresh");
		registerReceiver(receiver, filter);
	}

	/**
	 * The flags here are static and would carry over to the next profile opened, so they are put
	 * back to their defaults; the circle view's page counter is also reset.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		mIsCreator = false;
		if (circleView != null) {
			circleView.PAGE_INDEX = 0;
		}
		mShareEntities = null;
		mTempFriend = null;

		mIsSameCircle = false;

	}

	/**
	 * Init views
	 */
	private void initView() {
		back = (ImageButton) findViewById(R.id.friend_detail_info_back_button);
		more = (ImageButton) findViewById(R.id.more_button);
		mHead = (ImageView) findViewById(R.id.friend_detail_head_image);
		mShareSignIcon = (ImageView) findViewById(R.id.friend_detail_share_icon);
		mPrivateLayout = (RelativeLayout) findViewById(R.id.friend_detail_private_button);
		mCircleLayout = (RelativeLayout) findViewById(R.id.friend_detail_circle_button);
		mShareLayout = (RelativeLayout) findViewById(R.id.friend_detail_share_button);
		mTitle= (TextView) findViewById(R.id.friend_detail_info_title);
		mPrivateTextView = (TextView) findViewById(R.id.friend_detail_private_text);
		mCircleTextView = (TextView) findViewById(R.id.friend_detail_circle_text);
		mShareTextView = (TextView) findViewById(R.id.friend_detail_share_text);
		mContainer = (LinearLayout) findViewById(R.id.friend_detail_container);


		back.setOnClickListener(this);
		more.setOnClickListener(this);
		mPrivateLayout.setOnClickListener(this);
		mCircleLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		// Throws if mFriend was not assigned before the activity started.
		mTitle.setText(mFriend.nickname);

		// Nothing else loads on creation; the tab selection and the avatar wait for this request's
		// result.
		GetUserDetails(mFriend.uid);
	}

	/**
	 * Init share view
	 */
	private void initShareView() {
		mShareView = (View) findViewById(R.id.share_container);
		mShareView.setVisibility(View.GONE);
		mShareListView = (ListView) mShareView.findViewById(R.id.private_share_list);
		mShareEntities = new ArrayList<ShareEntity>();
		// On touch down, closes the comment panel, expression tools and keyboard if they are open.
		// On touch up, if the adapter has set NEED_TO_FRESH, clears SHOW_STH on every item and
		// redraws. Returning false lets the list still scroll and handle item clicks.
		mShareListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN: {
	            	if (mSendView.getVisibility()==View.VISIBLE) {
						mSendView.setVisibility(View.GONE);
						toolsContainer.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}				
	                break;
	            }
	            case MotionEvent.ACTION_MOVE:
	                break;
	            case MotionEvent.ACTION_UP:
	            	if (FriendShareItemAdapter.NEED_TO_FRESH) {
	            		for (int i = 0; i < mShareEntities.size(); i++) {
	    					mShareEntities.get(i).SHOW_STH = false;
	    				}
	            		friendShareItemAdapter.notifyDataSetChanged();
	            		FriendShareItemAdapter.NEED_TO_FRESH = false;
					}
	            	
	            	break;
	            default:
	                break;
	            }
				return false;
			}
		});
		// Load the next page once the list is scrolled to the end and comes to rest
		mShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 20 items loaded and positions 12 to 19 visible, onScroll sets
				// lastItem to 12+8=20, which equals the size, so the next page is requested once
				// scrolling stops. Your own profile uses loadMyShareData. A friend or a
				// same-circle user uses loadShareData. Anyone else gets no further pages.
				if (lastItem == mShareEntities.size()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mTempFriend.uid.equals(UserCache.getUid())) {
						loadMyShareData();
					} else if (mTempFriend.is_my_friend){
						loadShareData();
					} else if (mIsSameCircle) {
						loadShareData();
					}
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount ;
				firstItem  =firstVisibleItem;
			}
		});
	}
	
	/**
	 * Init inputs
	 */
	private void initInput(){
		// Wires the comment panel: expression toggle, text field, send and delete-expression
		// buttons. The panel and the tool area both start hidden.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    mSendView = findViewById(R.id.id_send_msg_edit);
		mSendView.setVisibility(View.GONE);
		I_add = (ImageView) findViewById(R.id.add_on_input);
		Button I_send = (Button) findViewById(R.id.btn_send);
		I_edit = (EditText) findViewById(R.id.et_sendmessage_share); 
		toolsContainer = (RelativeLayout) findViewById(R.id.tools_container);
		biaoqingArea = (LinearLayout) findViewById(R.id.biaoqing_area);
		toolsContainer.setVisibility(View.GONE);
		deleteExpress = (ImageView)findViewById(R.id.delete_express);
		page0 = (ImageView)findViewById(R.id.page0_select);
		page1 = (ImageView)findViewById(R.id.page1_select);
		exp1 = ExpressionFactory.getExpressionList(0);
		exp2 = ExpressionFactory.getExpressionList(1);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		initViewPager();
		I_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between the expression grid and the soft keyboard, swapping the toggle
				// icon so it shows the mode the next tap will open.
				if (toolsContainer.getVisibility()==View.GONE) {
					toolsContainer.setVisibility(View.VISIBLE);
					I_add.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}else if (toolsContainer.getVisibility()==View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
					I_add.setImageResource(R.drawable.expression_selector);
					I_edit.requestFocus();
					imm.showSoftInput(I_edit, 0);
				}
			}
		});
		// Tapping the text field while the expression grid is open closes the grid and brings back
		// the keyboard.
		I_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (toolsContainer.getVisibility()==View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
					I_edit.requestFocus();
					imm.showSoftInput(I_edit, 0);
				}
			}
		});
		I_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = I_edit.getText().toString();
				// Blank input only shows a toast and leaves the panel open with its text
				// unchanged.
				if (R_CommonUtils.isEmpty(str)) {
					Toast.makeText(context, context.getResources().getString(R.string.input_apply_msg), Toast.LENGTH_SHORT).show();
				}else {
					// After handing the text to the adapter, hides the keyboard and panel and
					// clears the field for the next comment.
					sendMsgToAdapter(str);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mSendView.setVisibility(View.GONE);
					I_edit.setText("");
				}
			}
		});
		deleteExpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = I_edit.getText().toString();
				// When the text ends with "]", everything from the last "[" onward is removed as
				// one expression: "ab[x]" becomes "ab". If there is no "[", only the final
				// character is dropped. Other text loses one character, and the cursor is moved to
				// the end.
				if (str.length() > 0 && str.lastIndexOf("]")==str.length()-1) {
					int index = str.lastIndexOf("[");
					str = index >= 0 ? str.substring(0, index) : str.substring(0, str.length()-1);
					Log.i("AAA", "str = "+str);
					I_edit.setText(str);
					I_edit.setSelection(str.length());
				}else if (str.length() > 0) {
					str = str.substring(0,str.length()-1);
					Log.i("AAA", "str = "+str);
					I_edit.setText(str);
					I_edit.setSelection(str.length());
				}
			}
		});
	}

	
	/**
	 * Builds the two expression pages of the pager
	 */
	private void initViewPager() {
		// Builds two grids from the same layout, one per expression list; tapping a cell appends
		// that expression's code to the text field.
		LayoutInflater inflater = LayoutInflater.from(context);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ExpressionAdapter simpleAdapter = new ExpressionAdapter(context,exp1);
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				I_edit.append(exp1.get(arg2).code);
			}
		});
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
		gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ExpressionAdapter simpleAdapter2 = new ExpressionAdapter(context,exp2);
		gView2.setAdapter(simpleAdapter2);
		gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				I_edit.append(exp2.get(arg2).code);
			}
		});
		grids.add(gView2);
		// Each page object is the grid view itself, so isViewFromObject is a plain identity check
		// and add and remove work on the grids list by position.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}

		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Only onPageSelected matters for the UI. It marks whichever of the two dots matches the
	 * selected page as focused; positions other than 0 and 1 change nothing.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Init data
	 */
	private void initData() {
		// Uids "3" and "4" get fixed bundled icons. Other users get their big avatar through the
		// loader, cached under "U"+uid. A bitmap returned at once is shown directly, and one
		// fetched later arrives through the callback. Otherwise a default icon is chosen by sex.
		if (mTempFriend.uid.equals("3")) {
			mHead.setImageResource(R.drawable.ol_service);
			mHead.setBackgroundResource(R.drawable.ol_service);
		} else if (mTempFriend.uid.equals("4")) {
			mHead.setImageResource(R.drawable.public_account_icon);
			mHead.setBackgroundResource(R.drawable.public_account_icon);
		} else {
			Bitmap bitmap = asyncBitmapLoader.loadHeader(mHead,
					mTempFriend.avatar_big, "U" + mTempFriend.uid,
					new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							imageView.setImageBitmap(imageDrawable);
						}
					});
			if (bitmap != null && !bitmap.isRecycled()) {
				mHead.setImageBitmap(bitmap);
			} else {
				// Any sex value other than "1" gets the woman default icon.
				if (mTempFriend.sex.equals("1")) {
					mHead.setImageResource(R.drawable.default_man_icon);
					mHead.setBackgroundResource(R.drawable.default_man_icon);
				} else {
					mHead.setImageResource(R.drawable.default_woman_icon);
					mHead.setBackgroundResource(R.drawable.default_woman_icon);
				}
			}
		}
	}

	/**
	 * Greys out all three tabs first, then highlights only the chosen one. Tabs 0 and 1 show the
	 * shared container and hide the share list, and tab 2 does the reverse. Each chosen tab closes
	 * the comment panel. Any other value leaves every tab grey.
	 */
	private void resetTabsBG(int whichTab) {
		mPrivateLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		mCircleLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		mShareLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		mShareSignIcon.setBackgroundResource(R.drawable.share_sign_icon_normal);
		mPrivateTextView.setTextColor(R_CommonUtils.getColor(context,R.color.light_grey));
		mCircleTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		mShareTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		switch (whichTab) {
		case 0:
			mContainer.setVisibility(View.VISIBLE);
			mShareView.setVisibility(View.GONE);
			mPrivateLayout.setBackgroundResource(R.drawable.private_red_pressed);
			mPrivateTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			mSendView.setVisibility(View.GONE);
			break;
		case 1:
			mContainer.setVisibility(View.VISIBLE);
			mShareView.setVisibility(View.GONE);
			mCircleLayout.setBackgroundResource(R.drawable.circle_blue_pressed);
			mCircleTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			mSendView.setVisibility(View.GONE);
			break;
		case 2:
			mContainer.setVisibility(View.GONE);
			mShareView.setVisibility(View.VISIBLE);
			mShareLayout.setBackgroundResource(R.drawable.share_yellow_pressed);
			mShareSignIcon.setBackgroundResource(R.drawable.share_sign_icon_pressed);
			mShareTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			mSendView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Tabs 0 and 1 clear the container and add a view that is inflated only once and reused on
	 * later switches. Tab 2 leaves the container alone and asks for share data.
	 */
	private void selectTab(int which) {
		switch (which) {
		case 0:
			mContainer.removeAllViews();
			resetTabsBG(0);
			CURRENT_TAB = 0;
			if (inforView == null) {
				inforView = (PrivateInfoView) LayoutInflater.from(context)
						.inflate(R.layout.private_info_layout, null);
			}
			if (circleView != null) {
				// Leaving the circle tab resets its page counter, so the next visit to tab 1
				// starts from the first page.
				circleView.PAGE_INDEX = 0;
			}
			inforView.isCreator = mIsCreator;
			inforView.setData();
			mContainer.addView(inforView);
			break;
		case 1:
			mContainer.removeAllViews();
			resetTabsBG(1);
			CURRENT_TAB = 1;
			if (circleView == null) {
				circleView = (CircleInfoView) LayoutInflater.from(context)
						.inflate(R.layout.private_circle_layout, null);
			}
			circleView.setData(mFriend.uid);
			mContainer.addView(circleView);
			break;
		case 2:
			resetTabsBG(2);
			CURRENT_TAB = 2;
			// Every branch requests shares here, even for users the scroll listener would not page
			// further. Your own uid uses the own-share request, and all other users use
			// loadShareData.
			if (mTempFriend.uid.equals(UserCache.getUid())) {
				loadMyShareData();
			} else if (mTempFriend.is_my_friend){
				loadShareData();
			} else if (mIsSameCircle) {
				loadShareData();
			}else {
				loadShareData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_detail_info_back_button:
			// Hides the keyboard before closing so it does not stay up over the previous screen.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(I_edit.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.more_button:
			// The dialog gets the current blacklist and friend flags and reports the chosen action
			// to handler as what 0, 1 or 2.
			FriendMoreDialog dialog=new FriendMoreDialog(context,handler,mTempFriend.in_my_blacklist,mTempFriend.is_my_friend);
		    dialog.getWindow().setGravity(Gravity.TOP);
		    dialog.show();
			break;
		case R.id.friend_detail_private_button:
			selectTab(0);
			break;
		case R.id.friend_detail_circle_button:
			selectTab(1);
			break;
		case R.id.friend_detail_share_button:
			selectTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * The finish action closes the screen. Circle-removal actions are only handled when you are
	 * viewing your own profile and the circle view exists. The removed circle id is forwarded to
	 * its handler as what 1 for the game action, 0 for commune and 2 for interest.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(FINISH_ACTIVITY)) {
				FriendDetailInfoActivity.this.finish();
			}
			if (mFriend.uid.equals(UserCache.USER_DATA.uid)) {

				if (intent.getAction().equals("com.hyhd.game.circle.remove.and.fresh")) {
					String circle_id = intent.getStringExtra("circle_id");
					if (circleView != null) {
						Message msg = circleView.circleHandler.obtainMessage();
						msg.what = 1;
						msg.obj = circle_id;
						circleView.circleHandler.sendMessage(msg);
					}
				}
				if (intent.getAction().equals("com.hyhd.commune.circle.remove.and.fresh")) {
					String circle_id = intent.getStringExtra("circle_id");
					if (circleView != null) {
						Message msg = circleView.circleHandler.obtainMessage();
						msg.what = 0;
						msg.obj = circle_id;
						circleView.circleHandler.sendMessage(msg);
					}
				}
				if (intent.getAction().equals("com.hyhd.interest.circle.remove.and.fresh")) {
					String circle_id = intent.getStringExtra("circle_id");
					if (circleView != null) {
						Message msg = circleView.circleHandler.obtainMessage();
						msg.what = 2;
						msg.obj = circle_id;
						circleView.circleHandler.sendMessage(msg);
					}
				}
			}

		}
	};
    
    /**
     * Requests the next 20 of your own shares while the total is unknown or not yet reached.
     * mumberCount of -1 (before the first reply) or 0 always passes. With a total of 45, pages of
     * 20, 20 and 5 bring the size to 45 and requests stop.
     */
    private void loadMyShareData(){
    	
			if (mumberCount<=0 || mShareEntities.size()<mumberCount) {
				API_GetMyShareList getListCircles = new API_GetMyShareList();
				getListCircles.page = PAGE_INDEX + "";
				getListCircles.size = "20";
				new NetworkAsyncTask(context, 541, getListCircles,
						new NetworkAsyncTask.OnNetworkResult() {
							@Override
							public void onResult(Object result) {
								GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) result;
								if (shareListByUserId_Result.shareEntities!=null) {
									int totalSize = 0;
							    	if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
							    		// A blank total gives 0, which keeps the guard above open
							    		// for later scrolls.
							    		totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
									}

									// The page number advances only when the reply carries a list,
									// so a failed or empty reply asks for the same page again.
									PAGE_INDEX ++;
									mumberCount = totalSize;
									mShareEntities.addAll(shareListByUserId_Result.shareEntities);
									// The adapter is created once, on the first page; later pages
									// only notify it, because it holds the same list object.
									if (friendShareItemAdapter == null) {
										
										friendShareItemAdapter = new FriendShareItemAdapter(context, mShareEntities,mTempFriend.is_my_friend, groupHandler,FriendDetailInfoActivity.this);
										mShareListView.setAdapter(friendShareItemAdapter);
									}
									friendShareItemAdapter.notifyDataSetChanged();
								}
								
							}

							@Override
							public void onResultNull() {

							}

							@Override
							public void onException(API_Result obj) {
								Log.i("AAA", "statusDesc="+obj.statusDesc);
							}
						}, R_CommonUtils.getString(context,R.string.loading_doing),true).execute();
			}
		
	}

	/**
	 * Next page number to request, starting at 1 and shared by both share loaders.
	 */
	public int PAGE_INDEX = 1;
	/**
	 * Total share count reported by the server; -1 until the first reply arrives.
	 */
	public int mumberCount = -1;
	/**
	 * Loads the viewed user's shares with the same guard and paging as loadMyShareData. Friends
	 * get pages of 20 items, and anyone else, in the same circle or not, gets pages of 10.
	 */
	private void loadShareData() {
		if (mumberCount<=0 || mShareEntities.size()<mumberCount) {
			API_GetNoFriendShareList getListCircles = new API_GetNoFriendShareList();
			getListCircles.uid = mFriend.uid;
			Log.i("AAA", "mTempFriend.is_my_friend="+mTempFriend.is_my_friend);
			Log.i("AAA", "mIsSameCircle="+mIsSameCircle);

			if (mTempFriend.is_my_friend) {
				getListCircles.page = PAGE_INDEX + "";
				getListCircles.size = "20";
			}else if (!mIsSameCircle) {
				getListCircles.page = PAGE_INDEX + "";
				getListCircles.size = "10";
			}else {
				getListCircles.page = PAGE_INDEX + "";
				getListCircles.size = "10";
			}

			new NetworkAsyncTask(context, 575, getListCircles,
					new NetworkAsyncTask.OnNetworkResult() {
						@Override
						public void onResult(Object result) {
							GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) result;
							if (shareListByUserId_Result.shareEntities!=null) {
								Log.i("AAA", "total="+shareListByUserId_Result.total);
								int totalSize = 0;
						    	if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
						    		totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
								}

								PAGE_INDEX ++;
								mumberCount = totalSize;
								mShareEntities.addAll(shareListByUserId_Result.shareEntities);
								if (friendShareItemAdapter == null) {
									
									friendShareItemAdapter = new FriendShareItemAdapter(context, mShareEntities,mTempFriend.is_my_friend, groupHandler,FriendDetailInfoActivity.this);
									mShareListView.setAdapter(friendShareItemAdapter);
								} else {
									// Hands the same accumulated list back to the existing adapter
									// before notifying it.
									friendShareItemAdapter.setData(mShareEntities);
								}
								friendShareItemAdapter.notifyDataSetChanged();
							}
							
						}

						@Override
						public void onResultNull() {

						}

						@Override
						public void onException(API_Result obj) {
							Log.i("AAA", "statusDesc="+obj.statusDesc);
						}
					}, R_CommonUtils.getString(context,
							R.string.loading_doing),true).execute();
		
		
		}
	}
	
	/**
	 * Fetches the viewed user with fetch_all set to 0 and replaces mTempFriend with the result.
	 * The "more" button is hidden for your own profile and for uids "3" and "4", and shown for
	 * everyone else.
	 */
	private void GetUserDetails(String uid){

		API_GetUserInfoByUid infoByUid=new API_GetUserInfoByUid();
		infoByUid.uid=uid;
		infoByUid.fetch_all = 0+"";
		new NetworkAsyncTask(context, 567, infoByUid, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				GetUserinfoByUid_Result byUid_Result =(GetUserinfoByUid_Result) result;
				mTempFriend = byUid_Result.mFriend;
				if (!mTempFriend.uid.equals(UserCache.USER_DATA.uid)) {
					if (mTempFriend.uid.equals("3") || mTempFriend.uid.equals("4")) {
						more.setVisibility(View.GONE);
					}else {
						more.setVisibility(View.VISIBLE);
					}
					
				}else {
					more.setVisibility(View.GONE);
				}
				

				// Compares every circle id of the logged-in user with every circle id of the
				// viewed user. For example, mine A,B and theirs B,C gives mIsSameCircle true and
				// tempCircleId [B]. If either list is null or empty, neither value is touched.
				if(UserCache.USER_DATA.circles!=null&&UserCache.USER_DATA.circles.size()>0&&

                        mTempFriend.circles!=null&&mTempFriend.circles.size()>0)

                {
                    tempCircleId = new ArrayList<String>();
                    for(int i=0;i<UserCache.USER_DATA.circles.size();i++)

                    {



                        for(int j=0;j<mTempFriend.circles.size();j++)

                        {



                            if(UserCache.USER_DATA.circles.get(i).circle_id.equals(mTempFriend.circles.get(j).circle_id))

                            {

                                mIsSameCircle = true;

                                tempCircleId.add(mTempFriend.circles.get(j).circle_id);

                                Log.i("MMM", "circle_id = "+mTempFriend.circles.get(j).circle_id);
                                Log.i("MMM", "circle_name = "+mTempFriend.circles.get(j).circle_name);
                            }
                        }
                    }



                }

				// Runs only after mTempFriend has been set, because both the tab code and the
				// avatar code read it.
				selectTab(0);
				initData();
			}
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}
	
	/**
	 * Messages from the share adapter. what 1 opens the panel for a plain comment on the item at
	 * "index". what 2 does the same with a reply hint naming "to_user". what 1224 closes the panel
	 * and keyboard. Both open cases scroll the list to the item 200 ms after asking for the
	 * keyboard.
	 */
	public Handler groupHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Bundle bundle = msg.getData();
    		switch (msg.what) {
    		case 1:
    			toolsContainer.setVisibility(View.GONE);
    			index = bundle.getInt("index");
    			if (mSendView.getVisibility()==View.GONE) {
					mSendView.setVisibility(View.VISIBLE);
				}
				I_edit.setHint("");
				I_edit.setText("");
				I_edit.requestFocus();
				imm.showSoftInput(I_edit, 0);
				mShareListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mShareListView.setSelection(index);
					}
				}, 200);
    			break;
    			
    		case 2:
    			toolsContainer.setVisibility(View.GONE);
    			index = bundle.getInt("index");
    			String toUser = bundle.getString("to_user");
    			if (mSendView.getVisibility()==View.GONE) {
					mSendView.setVisibility(View.VISIBLE);
				}
				I_edit.setText("");
				I_edit.setHint("回复"+toUser+":");
				I_edit.requestFocus();
				imm.showSoftInput(I_edit, 0);
				mShareListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mShareListView.setSelection(index);
					}
				}, 200);
    			break;
    	     case 1224:
    	    	 if (mSendView.getVisibility()==View.VISIBLE) {
    					mSendView.setVisibility(View.GONE);
    					toolsContainer.setVisibility(View.GONE);
    					imm.hideSoftInputFromWindow(mShareListView.getWindowToken(), 0);
    				}
     	    	 break;
    		}
    	}
    };
    
    /**
     * Receives the FriendMoreDialog choice: 0 removes the friend, 1 adds to the blacklist, 2
     * removes from the blacklist. Each goes through a confirmation dialog first.
     */
    private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0){
				showRemoveDialog(getString(R.string.sure_remove_friend_tip));
			}
			
			if (msg.what==1){
				showAddBlackDialog(getString(R.string.sure_add_black_tip));
			}
			if (msg.what==2) {
				showRemoveBlackDialog(getString(R.string.sure_remove_black_tip));
			}
		}
		
	};
	
	/**
	 * removeFriend runs only when the confirm button is pressed; dismissing the dialog does
	 * nothing.
	 */
	private void showRemoveDialog(String str){
		new AlertCustomDialog(context, str, new AlertCustomDialog.PositiveListener() {
			
			@Override
			public void onSureClick() {
				removeFriend();
			}
		}).show();
	}
	
	private void showAddBlackDialog(String str){
		new AlertCustomDialog(context, str, new AlertCustomDialog.PositiveListener() {
			
			@Override
			public void onSureClick() {
				addBlack();
			}
		}).show();
	}
	
	private void showRemoveBlackDialog(String str){
		new AlertCustomDialog(context, str, new AlertCustomDialog.PositiveListener() {
			
			@Override
			public void onSureClick() {
				removeBlackList();
			}
		}).show();
	}
	
	
	/**
	 * On server success, deletes the local friend row, clears is_my_friend on both friend objects
	 * and redraws the private view. It also drops the chat item "usr"+uid from memory and the
	 * database. It then broadcasts list refreshes, closes the screen and reloads the logged-in
	 * user's data.
	 */
	private void removeFriend(){
		API_DeleteFriend api_DeleteFriend=new API_DeleteFriend();
		api_DeleteFriend.fuid=mFriend.uid;
		new NetworkAsyncTask(context, 565, api_DeleteFriend, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				//删除本地好友
				DBManager.getInstance().deleteFriend(mFriend.uid, UserCache.getUid());
				mFriend.is_my_friend=false;
				mTempFriend.is_my_friend=false;
				if (inforView != null) {
					
					inforView.setData();
				}
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					if (TabChat.chatItems.get(i).itemID.equals("usr"+mFriend.uid)) {
						TabChat.chatItems.remove(i);
						DBManager.getInstance().removeChatItem("usr"+mFriend.uid, UserCache.getUid());
						DBManager.getInstance().delChatListByItemID("usr"+mFriend.uid, UserCache.getUid());
					    // Stepping i back after remove(i) keeps the element that shifted into slot
					    // i from being skipped; with items [x, usrN, usrN], both usrN entries are
					    // removed.
					    i--;
					}
				}
				sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
				sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));
				sendBroadcast(new Intent("friends.refresh"));
				finish();
				FreshUserDetails();
				showShortToast(((API_Result)result).statusDesc);
				
			}
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing),true).execute();
	}
	
	/**
	 * Blacklists a single uid, passed as the only value in the buids string.
	 */
	private void addBlack(){
		API_AddBlackList api_AddBlackList = new API_AddBlackList();
		StringBuffer sb = new StringBuffer();
		sb.append(mFriend.uid);
		api_AddBlackList.buids = sb.toString();
		new NetworkAsyncTask(context, 517, api_AddBlackList, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				showShortToast(((API_Result)result).statusDesc);
				
				//删除记录与会话item显示信息
				for (int i = 0; i < TabChat.chatItems.size(); i++) {
					// Same backward-stepping removal as in removeFriend, clearing the chat item
					// and its stored messages before the friend row is deleted below.
					if (TabChat.chatItems.get(i).itemID.equals("usr"+mFriend.uid)) {
						TabChat.chatItems.remove(i);
						DBManager.getInstance().removeChatItem("usr"+mFriend.uid, UserCache.getUid());
						DBManager.getInstance().delChatListByItemID("usr"+mFriend.uid, UserCache.getUid());
					    i--;
					}
				}
				sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
				sendBroadcast(new Intent("com.ralviren.app.client.chatdetails.close"));

				//然后再删除本地好友，再把黑名单置为true
				DBManager.getInstance().deleteFriend(mFriend.uid, UserCache.getUid());
				// Both friend objects are updated so the private view and the "more" dialog see
				// the new state without another fetch.
				mFriend.is_my_friend=false;
				mFriend.in_my_blacklist=true;
				mTempFriend.is_my_friend=false;
				mTempFriend.in_my_blacklist=true;
				sendBroadcast(new Intent("friends.refresh"));
				if (inforView != null) {
					inforView.setData();
				}
				
				
			}
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing),true).execute();
	}
	
	/**
	 * On success, sets both is_my_friend and in_my_blacklist to false on both objects, so
	 * unblocking does not restore the friendship. It then redraws the private view and reloads the
	 * logged-in user.
	 */
	private void removeBlackList(){
		API_RemoveBlackList api_RemoveBlackList=new API_RemoveBlackList();
		api_RemoveBlackList.buid=mFriend.uid;
		new NetworkAsyncTask(context, 518, api_RemoveBlackList, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				
				mFriend.is_my_friend=false;
				mFriend.in_my_blacklist=false;
				mTempFriend.is_my_friend=false;
				mTempFriend.in_my_blacklist=false;
				if (inforView != null) {
					inforView.setData();
				}
				FreshUserDetails();
				showShortToast(((API_Result)result).statusDesc);
			}
			
			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, R_CommonUtils.getString(context, R.string.loading_doing),true).execute();
	}
	
	/**
	 * Reloads the logged-in user's own profile with fetch_all set to 1 and stores the reply as the
	 * whole UserCache.USER_DATA object.
	 */
	private void FreshUserDetails(){

		API_GetUserInfoByUid infoByUid=new API_GetUserInfoByUid();
		infoByUid.uid=UserCache.USER_DATA.uid;
		infoByUid.fetch_all = 1+"";
		new NetworkAsyncTask(context, 103, infoByUid, new NetworkAsyncTask.OnNetworkResult() {
			
			@Override
			public void onResult(Object result) {
				Login_Result byUid_Result =(Login_Result) result;
				// The reply replaces the cached object outright, so the session's current authCode
				// is copied onto it first to keep it in the cache.
				byUid_Result.authCode = UserCache.USER_DATA.authCode;
				UserCache.USER_DATA = byUid_Result;
			}

			@Override
			public void onResultNull() {
				
			}
			
			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true).execute();
	}

	
}
