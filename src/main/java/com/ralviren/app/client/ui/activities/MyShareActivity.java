/*
 * Screen that lists the cached user's own shares in a ListView, under a header with their nickname
 * and avatar, fetched twenty at a time through API_GetMyShareList. Scrolling to the footer raises
 * mCurrentPage and calls loadShareData, while a pull refresh resets it to page one. Every
 * successful result goes through setShareData, which owns the single MyShareAdapter. That adapter
 * gets activityHandler, whose messages 1 and 2 open the comment composer for a row; the typed text
 * goes back through adapterHandler, which setAdapterHandler sets. The composer also holds a
 * two-page emoticon pager, and a tap on a grid cell appends that emoticon's code to the input.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetMyShareList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.adapters.MyShareAdapter;
import com.ralviren.app.client.ui.views.PullRefreshLayout;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles the header buttons itself and implements both PullRefreshLayout listener interfaces, so
 * the layout calls back into onPullOut, onPullIn, onSnapToTop, onShow and onHide.
 */
public class MyShareActivity extends ZDMBaseActivity implements
		View.OnClickListener, PullRefreshLayout.OnPullListener,
		PullRefreshLayout.OnPullStateListener {

	private Context context;
	private ListView mMyShareListView;
	private ImageButton mBackButton;
	private ImageView mHeadImg;
	private TextView mPlayerNickname;
	private Button mShareMessageButton;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Rows behind the adapter. Page one replaces this reference with the result's list; later
	 * pages append to it.
	 */
	private ArrayList<ShareEntity> mShareEntities = new ArrayList<ShareEntity>();
	/**
	 * List position of the last visible row, header counted, updated on every scroll and compared
	 * with adapter count + 1 to detect the footer.
	 */
	private int lastItemIndex;
	/**
	 * 1-based page to request. It rises before a next-page load and is stepped back when that load
	 * returns null or fails.
	 */
	private int mCurrentPage;
	/**
	 * Page count from the server total. It stays 0 until the first successful result, which keeps
	 * the scroll listener from paging early.
	 */
	private int mPages;
	// 选择 loadDataContinue 继续加载的列表
	private int loadSelectItem;
	private View footer;
	// 每次获取回来的数据条数
	private int size = 20;
	/**
	 * Total share count from the last result; the previous value is kept when the server sends no
	 * total.
	 */
	private int totalSize = 0;
	/**
	 * Row index received with handler message 1 or 2 and echoed back by sendMsgToAdapter, so the
	 * receiver knows which share the text belongs to.
	 */
	private int index;
	//发表评论&回复
	private View mSendView;
	private ImageView I_add;
	private EditText I_edit;
	private RelativeLayout toolsContainer;
	//表情
	private ArrayList<Expression> exp1, exp2;
	private ViewPager viewPager;  
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;
	private ImageView page0;
	private ImageView page1;
	private ImageView deleteExpress;
	
	private InputMethodManager imm;
	private MyShareAdapter myShareAdapter;
	
    private static final int MSG_LOADING = 0x65;
    private static final int MSG_LOADED = 0x66;
	
    private Animation mRotateUpAnimation;
    private Animation mRotateDownAnimation;
    
    /**
     * True from onSnapToTop until dataLoaded clears it; while it is set, pull gestures change
     * nothing in the header.
     */
    private boolean mInLoading = false;
    private PullRefreshLayout mPullLayout;
    private View mProgress;
    private View mActionImage;
    private TextView mActionText;
    private TextView mTimeText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		loadAvatar();
	}
	
	//回复
	private void sendMsgToAdapter(String commentContent){
		// With no handler set, the text is dropped, but the send button still hides the keyboard
		// and the composer.
		if(adapterHandler != null){
			Message message = new Message();
			// Code 1222 with the keys index and content is what the registered handler receives;
			// index is the value stored when the composer opened.
			message.what = 1222;
			Bundle bundle = new Bundle();
			bundle.putInt("index", index);
			bundle.putString("content", commentContent);
			message.setData(bundle);
			adapterHandler.sendMessage(message);
		}
	}
	
	/**
	 * Null until setAdapterHandler is called.
	 */
	private Handler adapterHandler;
	
	public void setAdapterHandler(Handler h){
		this.adapterHandler = h;
	}

	/**
	 * Must run first in onCreate: setContentView comes before every findViewById, and mHeadImg
	 * must exist before loadAvatar runs. The footer is bound before the first request starts,
	 * because the error callbacks hide it.
	 */
	private void init() {
        setContentView(R.layout.my_share);
        context = this;
        mCurrentPage = 1;
        asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mShareEntities = new ArrayList<ShareEntity>();
        mMyShareListView = (ListView) findViewById(R.id.my_share_list);
        View head_view = View.inflate(context,
                R.layout.my_share_listview_head, null);
        // Header and footer are added before any adapter is set, which older platforms require.
        // They shift list positions by one: position 0 is the header and position n is entity n-1.
        mMyShareListView.addHeaderView(head_view);
        // 页脚
        footer = View.inflate(context, R.layout.tabshare_listview_footer, null);
        mMyShareListView.addFooterView(footer);
        
        // Only this first load shows the progress dialog; page and refresh loads pass false.
        loadShareData(true);
        
        mHeadImg = (ImageView) findViewById(R.id.id_head_default);
        mBackButton = (ImageButton) findViewById(R.id.id_back_button);
        mShareMessageButton = (Button) findViewById(R.id.id_myshare_message_button);
        mPlayerNickname = (TextView) findViewById(R.id.id_palyer_nickname);
        mPlayerNickname.setText(UserCache.USER_DATA.nickname);
        
        mShareMessageButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        
        //发表评论&回复
        mSendView = (View)findViewById(R.id.id_send_msg_edit);
        // Composer and emoticon panel start hidden; handler messages 1 and 2 or the add button
        // reveal them.
        mSendView.setVisibility(View.GONE);
        I_add = (ImageView)findViewById(R.id.add_on_input);
        Button I_send = (Button)findViewById(R.id.btn_send);
        I_edit = (EditText)findViewById(R.id.et_sendmessage_share);
        
        toolsContainer = (RelativeLayout)findViewById(R.id.tools_container);
        toolsContainer.setVisibility(View.GONE);
        deleteExpress = (ImageView)findViewById(R.id.delete_express);
        
        page0 = (ImageView)findViewById(R.id.page0_select);  
        page1 = (ImageView)findViewById(R.id.page1_select);  
        // Expression pages 0 and 1 fill the two grids, so both lists must exist before
        // initViewPager runs.
        exp1 = ExpressionFactory.getExpressionList(0);   
        exp2 = ExpressionFactory.getExpressionList(1);  
        
        viewPager = (ViewPager)findViewById(R.id.viewpager); 
        initViewPager();  
		
        // 按下时收起输入框，抬起时刷新列表状态
		mMyShareListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A touch on the list dismisses an open composer together with the emoticon
					// panel and the keyboard.
					if (mSendView.getVisibility() == View.VISIBLE) {
						mSendView.setVisibility(View.GONE);
						toolsContainer.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					break;
				case MotionEvent.ACTION_UP:
					// NEED_TO_FRESH is static on MyShareAdapter. When it is set, every row's
					// SHOW_STH is cleared and the list is redrawn, and the flag is reset so this
					// runs once each time it is raised.
					if(MyShareAdapter.NEED_TO_FRESH){
						for(int i = 0 ;i<mShareEntities.size();i++){
							mShareEntities.get(i).SHOW_STH = false;
						}
						myShareAdapter.notifyDataSetChanged();
						MyShareAdapter.NEED_TO_FRESH = false;
					}
					break;
				}
				// Returning false leaves the event to the ListView, so scrolling and row clicks
				// still work.
				return false;
			}
		});
		// 滚动到底部时加载下一页
		mMyShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

				// 停止滚动且已到最后一条时，显示页脚并加载下一页
				if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemIndex == myShareAdapter.getCount() + 1) {
					// Worked example: with 20 entities the positions are 0 header, 1–20 rows and
					// 21 footer, so lastItemIndex 21 equals getCount()+1 and the footer is on
					// screen. With a total of 45, mPages is 3, so pages 2 and 3 are fetched and
					// then paging stops.
					if(mCurrentPage < mPages){
						footer.setVisibility(View.VISIBLE);
						loadDataContinue(loadSelectItem);
					}
				}
			}

			// firstIndex 表示滚动时第一条的index , vsibleCount 表示can见到的条目
			@Override
			public void onScroll(AbsListView v, int firstIndex, int visibleCount,
					int totalCount) {
				// For example, first index 12 with 10 rows visible gives 21.
				lastItemIndex = firstIndex + visibleCount - 1;
			}
		});
		
        I_add.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between panel and keyboard. Opening the panel hides the keyboard and
				// shows a keyboard icon; closing it refocuses the input and shows the keyboard
				// again.
				if (toolsContainer.getVisibility() == View.GONE) {
					toolsContainer.setVisibility(View.VISIBLE);
					I_add.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else if (toolsContainer.getVisibility() == View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
					I_add.setImageResource(R.drawable.expression_selector);
					I_edit.requestFocus();
					imm.showSoftInput(I_edit, 0);
				}
			}
		});
        
        I_edit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the input while the panel is open swaps back to the keyboard.
				if (toolsContainer.getVisibility() == View.VISIBLE) {
					toolsContainer.setVisibility(View.GONE);
					I_edit.requestFocus();
					imm.showSoftInput(I_edit, 0);
				}
			}
		});
        
		I_send.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = I_edit.getText().toString();

				// Input that isEmpty rejects only shows a toast, and the composer stays open.
				if (R_CommonUtils.isEmpty(str)) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.input_apply_msg),
							Toast.LENGTH_SHORT).show();
				} else {
					// The field is not cleared here; it is emptied when message 1 or 2 reopens the
					// composer.
					sendMsgToAdapter(str);
					//隐藏键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//隐藏输入框
					mSendView.setVisibility(View.GONE);
				}
			}
		});
        
		deleteExpress.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String str = I_edit.getText().toString();
						// Removes one unit from the end. If the text ends with ']' and contains
						// '[', everything from the last '[' on goes, so 'ab[xy]' becomes 'ab'.
						// Otherwise one character goes, so 'x]' becomes 'x'. Empty text is left as
						// is.
						if (str.length() > 0 && str.lastIndexOf("]") == str.length() - 1
								&& str.lastIndexOf("[") >= 0) {
							int index = str.lastIndexOf("[");
							str = str.substring(0, index);
							Log.i("AAA", "str = " + str);
							I_edit.setText(str);
							// Puts the cursor back at the end so typing continues after the
							// remaining text.
							I_edit.setSelection(str.length());
						} else if (str.length() > 0) {
							str = str.substring(0, str.length() - 1);
							Log.i("AAA", "str = " + str);
							I_edit.setText(str);
							I_edit.setSelection(str.length());
						}
					}
				});
        
        
        
        //下拉刷新
        mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
        mRotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
        
        mPullLayout = (PullRefreshLayout) findViewById(R.id.pull_container);
        mPullLayout.setOnActionPullListener(this);
        mPullLayout.setOnPullStateChangeListener(this);

        // Spinner and arrow use framework ids inside the pull header; during a refresh only the
        // spinner is shown.
        mProgress = findViewById(android.R.id.progress);
        mActionImage = findViewById(android.R.id.icon);

        mActionText = (TextView) findViewById(R.id.pull_note);
        mTimeText = (TextView) findViewById(R.id.refresh_time);
        mTimeText.setText(R.string.note_not_update);
        mActionText.setText(R.string.note_pull_down);
        
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.id_back_button:
			finish();
			break;
		case R.id.id_myshare_message_button:
			intent = new Intent();
			intent.setClass(context,ShareMesssActivity.class);
			startActivity(intent);
		break;
		case R.id.id_head_default:
			startPersonalDetail();
		break;
		}
	}

	/**
	 * Hands the current user to FriendDetailInfoActivity through its static mFriend field, which
	 * must be set before startActivity.
	 */
	private void startPersonalDetail(){
		Intent intent = new Intent();
		Friend friend = new Friend();
		friend.uid = UserCache.getUid();
		friend.nickname = UserCache.USER_DATA.nickname;
		FriendDetailInfoActivity.mFriend = friend;
		intent.setClass(context, FriendDetailInfoActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Requests page mCurrentPage with size entries. The result callback chooses between replacing
	 * (page 1) and appending (later pages), so callers set mCurrentPage first.
	 */
	private void loadShareData(boolean isShowProgress){
		API_GetMyShareList getListCircles = new API_GetMyShareList();
		getListCircles.page = String.valueOf(mCurrentPage);
		getListCircles.size = String.valueOf(size);
		NetworkAsyncTask getCirclesAsyncTask = new NetworkAsyncTask(context,
				541, getListCircles,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {
						// Undoes the increment from loadDataContinue so the same page is retried
						// on the next scroll; page 1 is never decremented.
						if (mCurrentPage > 1) {
							mCurrentPage--;
							footer.setVisibility(View.GONE);
						}
					}

					@Override
					public void onResult(Object obj) {
						GetShareListByUserId_Result result = (GetShareListByUserId_Result) obj;
						Log.i("AAA", "total="+result.total);
						// Integer.valueOf throws NumberFormatException if the trimmed total is not
						// numeric.
						if(!R_CommonUtils.isEmpty(result.total)){
							totalSize = Integer.valueOf(result.total.trim());
						}
						// Ceiling division: a total of 40 gives 2 pages, 45 gives 3 and 0 gives 0.
						mPages = (totalSize % size == 0) ? totalSize / size : totalSize / size+ 1;

						// Later pages append. Page 1 empties the old list and adopts the result's
						// list object, so a refresh replaces every row.
						if (mCurrentPage > 1) {
							mShareEntities.addAll(result.shareEntities);
						} else {
							if (mShareEntities != null) {
								mShareEntities.clear();
							}
							mShareEntities = result.shareEntities;
						}

						// Setting loadSelectItem to 1 afterwards enables the only case in
						// loadDataContinue; before the first success it stays 0.
						setShareData(mShareEntities);
						// 设置viewpager加载的view为listview
						loadSelectItem = 1;
					}

					@Override
					public void onException(API_Result obj) {
						Log.i("AAA", "statusDesc=" + obj.statusDesc);
						if (mCurrentPage > 1) {
							mCurrentPage--;
							footer.setVisibility(View.GONE);
						}
					}

				}, R_CommonUtils.getString(getApplicationContext(), R.string.loading_doing), isShowProgress);
		getCirclesAsyncTask.execute();
	}
	
	/**
	 * A sex of "1" picks the male default and any other value the female one. The default stays
	 * when avatar_big is empty.
	 */
	private void loadAvatar(){
		// 默认图像
		if (UserCache.USER_DATA.sex.equals("1")) {
			mHeadImg.setImageResource(R.drawable.default_man_icon);
		} else {
			mHeadImg.setImageResource(R.drawable.default_woman_icon);
		}
		
		// 网络图片
		if (!R_CommonUtils.isEmpty(UserCache.USER_DATA.avatar_big)) {
			Bitmap iconBitmap = null;
			// The callback sets the image when the bitmap arrives and raises
			// TabShare.need_run_tabshare_resume. A bitmap returned right away is shown at once,
			// with UserCache.USER_ICON taking precedence when it is set; a null or recycled one
			// leaves the default in place.
			iconBitmap = asyncBitmapLoader.loadHeader(mHeadImg, UserCache.USER_DATA.avatar_big, "U"
					+ UserCache.getUid(), new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
					TabShare.need_run_tabshare_resume = true;
					imageView.setImageBitmap(imageDrawable);
				}
			});

			if (iconBitmap != null && !iconBitmap.isRecycled()) {
				if(UserCache.USER_ICON != null){
					mHeadImg.setImageBitmap(UserCache.USER_ICON);
				}else{
					mHeadImg.setImageBitmap(iconBitmap);
				}
			}
		}
	}
	
	//新加载的数据拼接到listview中
	private void setShareData(ArrayList<ShareEntity> entities) {
		// The footer is hidden for every result, ending the "loading more" state.
		footer.setVisibility(View.GONE);
		// The adapter is created once, with activityHandler and this activity; later results only
		// swap its data.
		if (myShareAdapter == null) {
			myShareAdapter = new MyShareAdapter(context,entities,activityHandler,this);
			mMyShareListView.setAdapter(myShareAdapter);
		} else {
			myShareAdapter.setData(entities);
		}
		// Jumps to the first row of a newly appended page. With 40 entities, position 21 is entity
		// 20, because the header holds position 0. Page one alone never exceeds 20, so a refresh
		// does not move the list.
		if (entities != null && entities.size() > 20) {
			mMyShareListView.setSelection(entities.size() - 19);
		}
		myShareAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Builds both emoticon grids with transparent selectors. A tap appends the tapped expression's
	 * code at the end of the input.
	 */
	private void initViewPager() {  
        LayoutInflater inflater = LayoutInflater.from(context);   
        grids = new ArrayList<GridView>();  
        gView1 = (GridView)inflater.inflate(R.layout.grid1, null);  
        gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter grid1Adapter = new ExpressionAdapter(context, exp1);
        gView1.setAdapter(grid1Adapter);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				I_edit.append(exp1.get(arg2).code);
			}
		});
        grids.add(gView1);  
        
        gView2 = (GridView)inflater.inflate(R.layout.grid1, null);  
        gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter grid2Adapter = new ExpressionAdapter(context, exp2);
        gView2.setAdapter(grid2Adapter);
        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				I_edit.append(exp2.get(arg2).code);
			}
		});
        grids.add(gView2);  
        // Reuses the two prebuilt grids. instantiateItem attaches a position's grid and returns it
        // as the key, isViewFromObject matches by identity, and destroyItem detaches the grid.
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
        viewPager.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Keeps the page dots in step with the pager.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());  
    }
	
	//往上滚动实现功能 
	private void loadDataContinue(int itemIndex) {
		mCurrentPage++;
		switch (itemIndex) {
		case 1:
			loadShareData(false);
			break;
		}
	}
	
	/**
	 * Only onPageSelected changes state, swapping the focused and unfocused dots for pages 0 and
	 * 1; the scroll callbacks just print.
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
                page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));  
                page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));  
                break;  
            case 1:  
                page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));  
                page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));  
                break;  
            }  
        }  
          
    }  

	@Override
	public void onPullOut() {
		// During a refresh nothing changes. Otherwise the note switches to note_pull_refresh and
		// the arrow rotates up.
		if (mInLoading) {
        } else {
            // just update the text
            mActionText.setText(R.string.note_pull_refresh);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateUpAnimation);
        }
	}

	@Override
	public void onPullIn() {
		// Mirror of onPullOut: restores note_pull_down and rotates the arrow back down.
		if (mInLoading) {
        } else {
            // just update the text
            mActionText.setText(R.string.note_pull_down);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateDownAnimation);
        }
	}

	@Override
	public void onSnapToTop() {
		// mInLoading makes this start only one refresh. setEnableStopInActionView(true) keeps the
		// header in view, and the reload is posted as MSG_LOADING instead of running inline.
		if (mInLoading) {
        } else {
            // start loading
        	mInLoading = true;

            mPullLayout.setEnableStopInActionView(true); 
            mActionImage.clearAnimation();
            mActionImage.setVisibility(View.GONE);

            mProgress.setVisibility(View.VISIBLE);

            mActionText.setText(R.string.note_pull_loading);
            activityHandler.sendEmptyMessage(MSG_LOADING);
        }
		
	}
	
	// Handler
	private Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Bundle data = msg.getData();
        	switch (msg.what) {
        	case MSG_LOADED:
        		dataLoaded();
        		// falls through
        	case 1:
    			// 隐藏工具条
    			toolsContainer.setVisibility(View.GONE);
    			// Stored so sendMsgToAdapter can report which row the text targets.
    			index = data.getInt("index");
    			if (mSendView.getVisibility() == View.GONE) {
    				mSendView.setVisibility(View.VISIBLE);
    			}
    			I_edit.setHint("");
    			I_edit.setText("");
    			I_edit.requestFocus();
    			imm.showSoftInput(I_edit, 0);
    			// A comment scrolls to position index; a reply scrolls to index + 1.
    			mMyShareListView.setSelection(index);
    			break;
    		case 2:
    			// 隐藏工具条
    			toolsContainer.setVisibility(View.GONE);
    			index = data.getInt("index");
    			String toUser = data.getString("to_user");
    			if (mSendView.getVisibility() == View.GONE) {
    				mSendView.setVisibility(View.VISIBLE);
    			}
    			I_edit.setText("");
    			// A missing to_user key makes the hint read "回复null:".
    			I_edit.setHint("回复" + toUser + ":");
    			I_edit.requestFocus();
    			imm.showSoftInput(I_edit, 0);
    			mMyShareListView.setSelection(index + 1);
    			break;
            // Posted by onSnapToTop to run the pull refresh.
            case MSG_LOADING:
            	dataLoaded();
                break;
            default:
                break;
            }
       }
	};
	

    private void loadHistoryMsg() {
    }
    
    /**
     * Page 1 makes onResult replace the list instead of appending to it.
     */
    private void loadDataDownFresh() {
		mCurrentPage = 1;
		loadShareData(false);
	}
    
    /**
     * Starts the page-1 request. If a pull refresh is active, it then resets the header at once
     * without waiting for the response, so the update time shown is when the request was sent.
     */
    private void dataLoaded() {
    	//访问接口加载数据
    	loadDataDownFresh();
    	if (mInLoading) {
            mInLoading = false;

            mPullLayout.setEnableStopInActionView(false);
            mPullLayout.hideActionView();

            mActionImage.setVisibility(View.VISIBLE);

            mProgress.setVisibility(View.GONE);
            
            // If the user is still pulling, the header goes back to the "release to refresh" state
            // with the arrow rotated up.
            if (mPullLayout.isPullOut()) {
                mActionText.setText(R.string.note_pull_refresh);
                mActionImage.clearAnimation();
                mActionImage.startAnimation(mRotateUpAnimation);
            } else {
                mActionText.setText(R.string.note_pull_down);
            }

            mTimeText.setText(getString(R.string.note_update_at,
                    DateFormat.getTimeFormat(this)
                            .format(new Date(System.currentTimeMillis()))));
        }
    }

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}
	 
}
