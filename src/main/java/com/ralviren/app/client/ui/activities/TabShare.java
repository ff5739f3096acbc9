/*
 * Shows a paged list of shared posts under four circle tabs (friend, commune, game and favor),
 * lets the user reply to a post from an inline input bar with an expression picker, and supports
 * pull-to-refresh and scroll-to-load-more. Selecting a tab first shows any list cached in
 * DBManager for that tab, then fetches a page through NetworkAsyncTask when that cache is empty or
 * the static isRequestNet flag forces it; both paths end in setShareData or setHistoryShareData,
 * which feed TabShareAdapter. The adapter talks back through tabHandler messages to open the reply
 * bar, and receives the typed reply through the Handler it registers with setAdapterHandler.
 * Paging state lives in mCurrentPage, mPages, loadSelectItem and mTempCircleId, which
 * downLoadContinue reuses to request the next page from the same source. Broadcasts for new
 * comments, new shares and a chosen sub-circle trigger reloads and per-tab frame animations whose
 * on/off flags are kept in the "selectcircle" preferences.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Expression;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_GetShareListFromCircleId;
import com.ralviren.app.client.net.request.API_GetShareListMyFriend;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.adapters.TabShareAdapter;
import com.ralviren.app.client.ui.dialog.GameFavSelectDialog;
import com.ralviren.app.client.ui.views.PullRefreshLayout;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.ImageUtil;
import com.ralviren.app.client.utils.R_CommonUtils;
import com.ralviren.app.client.utils.ShareHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener for the tab icons, publish button, avatar, arrow and new-message
 * bar, and as the pull and pull-state listener of PullRefreshLayout.
 */
public class TabShare extends ZDMBaseActivity implements View.OnClickListener, PullRefreshLayout.OnPullListener,
        PullRefreshLayout.OnPullStateListener {
    /**
     * Action handled by receiver; the intent carries "circle_id" and "circle_name", and the id
     * "all" means every circle of the current game or favor tab.
     */
    public static final String ACTION_SHARE_GAME_CIRCLE = "com.hyhd.game.circle.share.fresh";
    /**
     * Index of the current tab, static so it outlives one instance; onPause saves it to
     * preferences and initData reads it back. selectTab also uses the value it holds on entry as
     * the start position of the arrow animation before overwriting it.
     */
    public static int selectedCircle = 0;// 0为朋友圈、1为公会圈、2为游戏圈、3为兴趣圈
    /**
     * Names returned by the publish screen in onActivityResult; only the first name is used to
     * choose the tab to open.
     */
    public ArrayList<String> selectedCircleName = null;// 选择分享地点后，选取的圈子名称
    /**
     * Page number of the last list request; onPause sets it back to -1.
     */
    public static int saveTablePage = -1;// 保存当前朋友圈、公会圈、游戏圈 或者兴趣圈的页数
    /**
     * When true, selectTab skips the cached list and fetches from the network; setShareData clears
     * it after each successful network load.
     */
    public static boolean isRequestNet = false;// 是否去获取网络数据
    /**
     * Message codes for tabHandler: MSG_LOADING runs downPullRefresh and MSG_LOADEDCLOSE collapses
     * the pull header through statusClose.
     */
    private static final int MSG_LOADING = 101;
    private static final int MSG_LOADEDCLOSE = 102;
    /**
     * Handler supplied by TabShareAdapter through setAdapterHandler; sendMsgToAdapter posts the
     * typed reply text to it.
     */
    private Handler adapterHandler;
    private TabShareAdapter tabShareAdapter;
    private TextView titleName;
    private ListView mTabShareListView;
    private RelativeLayout mRelNewComment;
    private TextView newCommentNums;
    private ImageView mFriendImg;
    private ImageView mCommuneImg;
    private ImageView mGameImg;
    private ImageView mFavorImg;
    private ImageView mArrowsUpImg;
    private ImageView mArrowsDownImg;
    private ImageView mHeadImg;
    private TextView mPlayerNickname;
    private ImageView mSharePubButton;
    private GameFavSelectDialog mDialog;
    /**
     * True while the adapter shows data read from the local cache rather than from the network;
     * initData uses it to choose between the stored avatar and a fresh download.
     */
    public static boolean isLoadHistoryDataToAdapter = false;// 判断当前列表数据，是否为历史数据
    /**
     * Per-tab flags, 1 when a new share arrived for that tab, copied from preferences by
     * getAnimRunningStatus. While a tab's flag is 1, selectTab leaves that tab's animated
     * background in place instead of resetting it.
     */
    private int mAnimationFriendIsRunning = 0;
    private int mAnimationCommuneIsRunning = 0;
    private int mAnimationGameIsRunning = 0;
    private int mAnimationFavIsRunning = 0;
    /**
     * mCurrentPage is 1-based; mPages is the ceiling of totalSize / size computed after each load.
     */
    private int mCurrentPage;// 当前页数
    private int mPages;// 共有页数
    /**
     * Backing list for the adapter; a page-1 load replaces it and later pages append to it.
     */
    private ArrayList<ShareEntity> mShareEntities = new ArrayList<ShareEntity>();

    private Context context;
    private InputMethodManager imm;
    /**
     * When other code sets this, the next onResume runs initData once and clears it again.
     */
    public static boolean need_run_tabshare_resume = false;

    /**
     * Circle id sent for the commune tab; getCircleId overwrites it from the user's circles, and
     * the value "-9999" makes setShareData report that the user has no commune circle.
     */
    public String COMMUNE_CIRCLE_ID = "-9999";
    private AsyncBitmapLoader asyncBitmapLoader;// 异步加载图片
    /**
     * Page size sent with friend-tab requests and used as the divisor when counting pages.
     */
    private int size = 20;// 分页加载大小
    /**
     * Total number of posts reported by the last response; the friend loader leaves it unchanged
     * when the response total is empty.
     */
    private int totalSize = 0;// 共有的数据量
    private Intent intent = null;

    /**
     * Both lists are refilled by getCircleId from the cached user's circles, category id "2" going
     * to gameCircle and "3" to favorCircle.
     */
    private ArrayList<Circle> gameCircle = null;// 游戏圈子
    private ArrayList<Circle> favorCircle = null;// 兴趣圈子

    private View mSendView;
    private TextView mTimeText;
    private TextView mActionText;
    private View mActionImage;
    private View mProgress;
    private PullRefreshLayout mPullLayout;
    private Animation mRotateUpAnimation;
    private Animation mRotateDownAnimation;
    /**
     * mInLoading is true from onSnapToTop until statusClose and blocks a second refresh;
     * mLoadingMore is true while a next-page request runs and blocks further load-more requests.
     */
    private boolean mInLoading = false;
    private boolean mLoadingMore = false;// 是否正在加载更多
    private View footer;
    /**
     * List position, header included, of the last visible row, updated on every scroll callback.
     */
    private int lastItemIndex;
    /**
     * Static flag set by downPullRefresh and cleared when the pull header hides.
     */
    public static boolean isReFresh = false;// 是否为下拉刷新
    /**
     * Circle ids of the last circle-based request, reused by downLoadContinue so the next page
     * comes from the same circles.
     */
    private String[] mTempCircleId;
    /**
     * Which loader the last successful network load used: 1 for the friend list, 2 for a circle
     * list; while it is still 0 downLoadContinue issues no request.
     */
    private int loadSelectItem;
    /**
     * Sub-circle id and name last chosen for the game and favor tabs, read from preferences by
     * initSelectCircleData; the id "all" means every circle of that category.
     */
    private String historyGameCircleId, historyGameCircleName;// 保存历史游戏圈子Id
    private String historyFavCircleId, histotyFavCircleName;// 保存历史兴趣圈子Id

    public static Handler groupHandler;
    /**
     * Unread share message count passed in the starting intent under "shareBadgeNum".
     */
    private int shareBadgeNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化读取选择分享圈子本地数据
     */
    private void initSelectData() {
        // Reads the tab index saved by onPause in the "selectcircle" preferences.
        selectedCircle = DataUtil.getIntXmlData(context, "selectcircle", "selectedCircle");
    }

    /**
     * 初始化读取历史数据
     */
    private void initSelectCircleData() {
        // selectTab and downPullRefresh call equals on these values, so DataUtil must return
        // non-null strings for them.
        historyGameCircleId = DataUtil.getStringXmlData(context, "selectcircle", "gamecircleid");
        historyGameCircleName = DataUtil.getStringXmlData(context, "selectcircle", "gamecircleName");
        historyFavCircleId = DataUtil.getStringXmlData(context, "selectcircle", "favcircleid");
        histotyFavCircleName = DataUtil.getStringXmlData(context, "selectcircle", "favcircleName");
    }

    /**
     * 发送分享模块状态变化的广播
     * 
     * @param position
     * @param what
     */
    private void sendMsgToGroup(int position, int what) {
        // The broadcast carries only "type": callers in this class pass 1 when the reply bar opens
        // and 2 when it closes.
        Intent it = new Intent();
        it.putExtra("type", what);
        it.setAction("com.ralviren.app.client.module.tabshare");
        sendBroadcast(it);
    }

    /**
     * 向adapter发送msg更新textview
     * 
     * @param commentContent
     */
    private void sendMsgToAdapter(String commentContent) {
        // Message 1222 carries the adapter position of the post being answered, which tabHandler
        // stored in index, plus the reply text; nothing is sent until the adapter has registered
        // its Handler.
        if (adapterHandler != null) {
            Message message = new Message();
            message.what = 1222;
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putString("content", commentContent);
            message.setData(bundle);
            adapterHandler.sendMessage(message);
        }
    }

    /**
     * 设置Adapter的Handler
     * 
     * @param h
     */
    public void setAdapterHandler(Handler h) {
        this.adapterHandler = h;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when the static flag was set, so an ordinary return to this screen keeps
        // the current list.
        if (need_run_tabshare_resume) {
            initData();
            need_run_tabshare_resume = false;
        }
    }

    private void initData() {
        getCircleId();// 初始化圈子
        initSelectData();// 初始化选择圈子状态id

        // Each known tab first resets selectedCircle to 0, so selectTab animates the arrow from
        // the friend tab's offset to the saved tab; a value outside 0 to 3 selects nothing.
        switch (selectedCircle) {
        case 0:
            selectedCircle = 0;
            selectTab(0);
            break;
        case 1:
            selectedCircle = 0;
            selectTab(1);
            break;
        case 2:
            selectedCircle = 0;
            selectTab(2);
            break;
        case 3:
            selectedCircle = 0;
            selectTab(3);
            break;
        default:
            break;
        }

        // Closes the reply bar and the expression panel so no half-typed reply stays open over the
        // reloaded list.
        if (mSendView.getVisibility() == View.VISIBLE) {
            mSendView.setVisibility(View.GONE);
        }
        toolsContainer.setVisibility(View.GONE);

        // selectTab above may have filled the list from cache through setHistoryShareData, which
        // sets this flag; then the stored icon, or the head file on disk, is shown instead of
        // downloading the avatar again.
        if (isLoadHistoryDataToAdapter) {
            if (UserCache.USER_ICON != null) {
                mHeadImg.setImageBitmap(UserCache.USER_ICON);
            } else {
                mHeadImg.setImageBitmap(BitmapFactory.decodeFile(APPSettings.HEAD_PATH + "U" + UserCache.getUid()));
            }

        } else {
            downLoadShareAvatar(mHeadImg, UserCache.getUid(), "U" + UserCache.getUid());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting the tab here is what lets initData restore it later.
        saveTablePage = -1;// 把页数设为-1
        DataUtil.saveIntToXml(context, "selectcircle", "selectedCircle", selectedCircle);// 保存选择圈子状态id
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in init.
        unregisterReceiver(receiver);
    }

    private void init() {
        setContentView(R.layout.tab_share);
        context = this;
        // A positive count makes the new-message bar visible further down, showing the count in
        // its text.
        shareBadgeNum = this.getIntent().getIntExtra("shareBadgeNum", 0);
        // One receiver handles three actions: the sub-circle choice, new comments and new shares.
        IntentFilter filter = new IntentFilter(ACTION_SHARE_GAME_CIRCLE);
        filter.addAction("com.ralviren.app.client.module.tabshare_newcomment");
        filter.addAction("com.ralviren.app.client.module.tabshare_newhare");
        registerReceiver(receiver, filter);
        imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        gameCircle = new ArrayList<Circle>();
        favorCircle = new ArrayList<Circle>();
        asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        mSharePubButton = (ImageView) findViewById(R.id.right_btn);
        mShareEntities = new ArrayList<ShareEntity>();

        mTabShareListView = (ListView) findViewById(R.id.tab_share_list);
        View head_view = View.inflate(context, R.layout.tab_share_head, null);
        // The list gets one header and one footer, so adapter item i sits at list position i + 1
        // and the footer right after the last item; the scroll and reply code rely on this offset.
        mTabShareListView.addHeaderView(head_view);
        footer = View.inflate(context, R.layout.tabshare_listview_footer, null);
        mTabShareListView.addFooterView(footer);

        // 顶部提醒消息事件初始化
        titleName = (TextView) findViewById(R.id.title_name);

        mRelNewComment = (RelativeLayout) findViewById(R.id.new_comment_rl);
        newCommentNums = (TextView) findViewById(R.id.has_new_comment_tv);
        mRelNewComment.setOnClickListener(this);
        if (shareBadgeNum > 0) {
            mRelNewComment.setVisibility(View.VISIBLE);
            newCommentNums.setText("有" + shareBadgeNum + "条新消息");
        }
        // 圈子图标
        mFriendImg = (ImageView) findViewById(R.id.share_friend_img);
        mCommuneImg = (ImageView) findViewById(R.id.share_commune_img);
        mGameImg = (ImageView) findViewById(R.id.share_game_img);
        mFavorImg = (ImageView) findViewById(R.id.share_favor_img);
        mArrowsDownImg = (ImageView) findViewById(R.id.game_share_img);
        mArrowsDownImg.setVisibility(View.GONE);
        mArrowsUpImg = (ImageView) findViewById(R.id.share_arrowsup_img);
        mHeadImg = (ImageView) findViewById(R.id.default_head_icon);
        mPlayerNickname = (TextView) findViewById(R.id.id_palyer_nickname);
        mPlayerNickname.setText(UserCache.USER_DATA.nickname);

        mFriendImg.setOnClickListener(this);
        mCommuneImg.setOnClickListener(this);
        mGameImg.setOnClickListener(this);
        mFavorImg.setOnClickListener(this);
        mSharePubButton.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);
        mArrowsDownImg.setOnClickListener(this);

        // ACTION_DOWN closes an open reply bar and the keyboard and broadcasts type 2; ACTION_UP
        // clears SHOW_STH on every entry when the adapter has raised NEED_TO_FRESH. Returning
        // false lets the list still handle the touch and scroll.
        mTabShareListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mSendView.getVisibility() == View.VISIBLE) {
                        mSendView.setVisibility(View.GONE);
                        toolsContainer.setVisibility(View.GONE);
                        sendMsgToGroup(index, 2);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (TabShareAdapter.NEED_TO_FRESH) {
                        for (int i = 0; i < mShareEntities.size(); i++) {
                            mShareEntities.get(i).SHOW_STH = false;
                        }
                        tabShareAdapter.notifyDataSetChanged();
                        TabShareAdapter.NEED_TO_FRESH = false;
                    }
                    break;
                default:
                    break;
                }
                return false;
            }
        });

        mTabShareListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible row 15 with 7 rows on screen gives lastItemIndex 21.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With the header at 0 and adapter items at 1..count, count + 1 is the footer,
                    // so stopping with the footer visible loads the next page; e.g. 20 items put
                    // the footer at 21. It runs only when pages remain and no load-more is already
                    // running.
                    if (lastItemIndex == tabShareAdapter.getCount() + 1 && mCurrentPage < mPages && !mLoadingMore) {
                        footer.setVisibility(View.VISIBLE);
                        downLoadContinue(loadSelectItem);
                    }
                }
            }
        });

        mSendView = findViewById(R.id.id_send_msg_edit);
        mSendView.setVisibility(View.GONE);
        I_add = (ImageView) findViewById(R.id.add_on_input);
        Button I_send = (Button) findViewById(R.id.btn_send);
        I_edit = (EditText) findViewById(R.id.et_sendmessage_share);
        toolsContainer = (RelativeLayout) findViewById(R.id.tools_container);
        toolsContainer.setVisibility(View.GONE);
        deleteExpress = (ImageView) findViewById(R.id.delete_express);

        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);

        exp1 = ExpressionFactory.getExpressionList(0);
        exp2 = ExpressionFactory.getExpressionList(1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initViewPager();

        // Toggles between the expression panel and the soft keyboard, swapping the button icon to
        // show which one the next tap opens.
        I_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolsContainer.getVisibility() == View.GONE) {
                    toolsContainer.setVisibility(View.VISIBLE);
                    I_add.setImageResource(R.drawable.chatting_setmode_keyboard_btn);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
                } else if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);
                    I_add.setImageResource(R.drawable.expression_selector);
                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                }

            }
        });

        // Tapping the text field while the expression panel is open closes the panel and brings
        // the keyboard back.
        I_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolsContainer.getVisibility() == View.VISIBLE) {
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
                // Empty input shows a toast and keeps the bar open; otherwise the text goes to the
                // adapter, the bar and keyboard close, and the field is cleared for the next
                // reply.
                if (R_CommonUtils.isEmpty(str)) {
                    Toast.makeText(context, context.getResources().getString(R.string.input_apply_msg),
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendMsgToAdapter(str);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏键盘
                    mSendView.setVisibility(View.GONE);
                    sendMsgToGroup(index, 2);
                    I_edit.setText("");
                }

            }
        });

        deleteExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = I_edit.getText().toString();
                // If the text ends with "]" and holds a "[" anywhere, everything from the last "["
                // on is removed so an inserted expression code goes in one step, e.g. "ab[xy]"
                // becomes "ab"; otherwise one character is dropped, "abc" becoming "ab". Empty
                // text is left alone. The cursor is moved to the end in both cases.
                if (str.length() > 0 && str.lastIndexOf("]") == (str.length() - 1) && str.lastIndexOf("[") >= 0) {
                    int index = str.lastIndexOf("[");
                    str = str.substring(0, index);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    I_edit.setSelection(str.length());
                } else if (str.length() > 0) {
                    str = str.substring(0, str.length() - 1);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    I_edit.setSelection(str.length());
                }
            }
        });

        mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
        mRotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);

        // The pull callbacks below drive the header states, and onSnapToTop starts the reload.
        mPullLayout = (PullRefreshLayout) findViewById(R.id.pull_container);
        mPullLayout.setOnActionPullListener(this);
        mPullLayout.setOnPullStateChangeListener(this);

        mProgress = findViewById(android.R.id.progress);
        mActionImage = findViewById(android.R.id.icon);
        mActionText = (TextView) findViewById(R.id.pull_note);
        mTimeText = (TextView) findViewById(R.id.refresh_time);
        mTimeText.setText(R.string.note_not_update);
        mActionText.setText(R.string.note_pull_down);
    }

    /**
     * 加载头像
     */
    private void loadAvatar() {
        if (UserCache.USER_DATA.avatar.equals("1")) {
            Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHeadImg, UserCache.USER_DATA.avatar_big, "U"
                    + UserCache.getUid(), new AsyncBitmapLoader.ImageCallBack() {
                @Override
                public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                    imageView.setImageBitmap(imageDrawable);
                }
            });
            if (bitmap != null && (!bitmap.isRecycled())) {// 如果本地已经有图片
                if (UserCache.USER_ICON != null) {
                    mHeadImg.setImageBitmap(UserCache.USER_ICON);
                } else {
                    mHeadImg.setImageBitmap(bitmap);
                }
            }
        } else {
            if (UserCache.USER_DATA.sex.equals("1")) {
                mHeadImg.setImageResource(R.drawable.default_man_icon);
            } else {
                mHeadImg.setImageResource(R.drawable.default_woman_icon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The arrow opens the sub-circle dialog only on the game and favor tabs; it is hidden
        // while the dialog is up and shown again by the dismiss listener.
        switch (v.getId()) {
        case R.id.right_btn:
            pubSharePoto();
            break;
        case R.id.game_share_img:
            mArrowsDownImg.setVisibility(View.GONE);
            switch (selectedCircle) {
            case 2:
                mDialog = new GameFavSelectDialog(context, gameCircle, selectedCircle);
                Window gameWindow = mDialog.getWindow();
                gameWindow.setGravity(Gravity.CENTER);
                mDialog.show();
                break;

            case 3:
                mDialog = new GameFavSelectDialog(context, favorCircle, selectedCircle);
                Window favorWindow = mDialog.getWindow();
                favorWindow.setGravity(Gravity.CENTER);
                mDialog.show();
                break;
            default:
                break;
            }
            // The listener is attached after show; it still runs when the dialog is dismissed,
            // including from the receiver.
            if (mDialog != null) {
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mArrowsDownImg.setVisibility(View.VISIBLE);
                    }
                });
            }

            break;
        case R.id.default_head_icon:
            intent = new Intent();
            intent.setClass(context, MyShareActivity.class);
            context.startActivity(intent);
            break;
        case R.id.share_friend_img:
            selectTab(0);
            break;
        case R.id.share_commune_img:
            selectTab(1);
            break;
        case R.id.share_game_img:
            selectTab(2);
            break;
        case R.id.share_favor_img:
            selectTab(3);
            break;
        case R.id.new_comment_rl:
            // Opening the messages screen also broadcasts type 2 on the badge action and hides the
            // new-message bar.
            Intent i = new Intent();
            i.setClass(getApplicationContext(), ShareMesssActivity.class);
            startActivity(i);
            Intent it = new Intent();
            it.putExtra("type", 2);
            it.setAction("com.ralviren.app.client.module.tabshare.shareBadgeNum");
            (TabShare.this).sendBroadcast(it);
            mRelNewComment.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private void downLoadShareAvatar(final ImageView mHead, String uid, final String fileName) {
        // The big avatar URL is the friend photo URL followed by the uid. A non-null return is
        // shown right away; the callback sets the image when the loader delivers it later.
        String urlString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=big";
        Bitmap bitmap = AsyncBitmapLoaderShare.getInstance().loadHeader(mHead, urlString, fileName,
                new AsyncBitmapLoaderShare.ImageCallBackShare() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                        imageView.setImageBitmap(imageDrawable);
                    }
                });
        if (bitmap != null && (!bitmap.isRecycled())) {// 如果本地已经有图片
            mHead.setImageBitmap(bitmap);
            // USER_ICON, when present, replaces the bitmap just set.
            if (UserCache.USER_ICON != null) {
                mHead.setImageBitmap(UserCache.USER_ICON);
            } else {
                mHead.setImageBitmap(bitmap);
            }
        }
    }

    private void downLoadAvatar(final ImageView mHead, String uid, final String fileName) {
        String urlString = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=small";
        Bitmap bitmap = asyncBitmapLoader.loadBitmap(mHead, urlString, fileName, new AsyncBitmapLoader.ImageCallBack() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                imageView.setImageBitmap(imageDrawable);
            }
        });
        if (bitmap != null && (!bitmap.isRecycled())) {// 如果本地已经有图片
            mHead.setImageBitmap(bitmap);
            ImageUtil.savePic2SDCard(bitmap, fileName);
        }
    }

    /**
     * 朋友圈、公会圈、游戏圈、兴趣圈的切换
     * 
     * @param tab
     */
    private void selectTab(int tab) {
        // Flags are re-read first because the receiver writes them straight to preferences.
        getAnimRunningStatus();
        // Every tab switch restarts at page 1 with an emptied list.
        mCurrentPage = 1;
        if (mShareEntities != null) {
            mShareEntities.clear();
        }
        // Unless a network load is forced, the cached list for this tab is shown first; it
        // replaces mShareEntities, and a non-empty cache below means the network request is
        // skipped.
        if (!isRequestNet) {
            loadHistoryShareData(tab);
        }
        // The gap between the game and commune icons is taken as the spacing of adjacent icons, so
        // tab k's arrow offset is k * MOVEX from the friend icon; e.g. a 120 px gap puts the favor
        // tab at 360.
        final float MOVEX = mGameImg.getLeft() - mCommuneImg.getLeft();
        switch (tab) {
        case 0:
            titleName.setText(getString(R.string.share));
            mArrowsDownImg.setVisibility(View.GONE);
            // A pending new-share flag for this tab forces a network fetch and is cleared in
            // preferences, so it forces only one fetch.
            if (mAnimationFriendIsRunning == 1) {
                isRequestNet = true;
                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationFriendIsRunning", 0);
            }
            mFriendImg.setBackgroundResource(R.drawable.share_friend_frame_pressed_01);
            // Each other tab keeps its animated background while its own flag is still 1.
            if (mAnimationCommuneIsRunning == 0) {
                mCommuneImg.setBackgroundResource(R.drawable.share_commune_frame_normal_01);
            }
            if (mAnimationGameIsRunning == 0) {
                mGameImg.setBackgroundResource(R.drawable.share_game_frame_normal_01);
            }
            if (mAnimationFavIsRunning == 0) {
                mFavorImg.setBackgroundResource(R.drawable.share_fav_frame_normal_01);
            }
            // Fetches when there is no cached data, or when isRequestNet forces it over the cache.
            if (mShareEntities != null && mShareEntities.size() > 0) {
                if (isRequestNet) {
                    loadShareData(true);
                }
            } else {
                loadShareData(true);
            }
            // selectedCircle still holds the previous tab here; the arrow slides from that tab's
            // offset to 0 in 100 ms and stays there through setFillAfter, e.g. from tab 2 with
            // MOVEX 120 it moves from 240 to 0.
            switch (selectedCircle) {
            case 1:
                TranslateAnimation communeToFriend = new TranslateAnimation(MOVEX, 0.1f, 0.1f, 0.1f);
                communeToFriend.setDuration(100);
                mArrowsUpImg.startAnimation(communeToFriend);
                communeToFriend.setFillAfter(true);
                break;
            case 2:
                TranslateAnimation gameToFriend = new TranslateAnimation(2 * MOVEX, 0.1f, 0.1f, 0.1f);
                gameToFriend.setDuration(100);
                mArrowsUpImg.startAnimation(gameToFriend);
                gameToFriend.setFillAfter(true);
                break;
            case 3:
                TranslateAnimation favToFriend = new TranslateAnimation(3 * MOVEX, 0.1f, 0.1f, 0.1f);
                favToFriend.setDuration(100);
                mArrowsUpImg.startAnimation(favToFriend);
                favToFriend.setFillAfter(true);
                break;
            default:
                break;
            }
            // Only now does the static index switch to the new tab.
            selectedCircle = 0;
            break;
        case 1:
            titleName.setText(getString(R.string.share));
            mArrowsDownImg.setVisibility(View.GONE);
            if (mAnimationCommuneIsRunning == 1) {
                isRequestNet = true;
                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationCommuneIsRunning", 0);
            }
            mCommuneImg.setBackgroundResource(R.drawable.share_commune_frame_pressed_01);
            if (mAnimationFriendIsRunning == 0) {
                mFriendImg.setBackgroundResource(R.drawable.share_friend_frame_normal_01);
            }
            if (mAnimationGameIsRunning == 0) {
                mGameImg.setBackgroundResource(R.drawable.share_game_frame_normal_01);
            }
            if (mAnimationFavIsRunning == 0) {
                mFavorImg.setBackgroundResource(R.drawable.share_fav_frame_normal_01);
            }
            // The commune tab fetches by the single COMMUNE_CIRCLE_ID, which is "-9999" when
            // getCircleId found no commune.
            if (mShareEntities != null && mShareEntities.size() > 0) {
                if (isRequestNet) {// 请求网络数据
                    loadShareDataFromCirle(new String[] { COMMUNE_CIRCLE_ID }, true);
                }
            } else {
                loadShareDataFromCirle(new String[] { COMMUNE_CIRCLE_ID }, true);
            }
            // Arrow slides from the previous tab's offset to MOVEX.
            switch (selectedCircle) {
            case 0:
                TranslateAnimation friendToCommune = new TranslateAnimation(0.1f, MOVEX, 0.1f, 0.1f);
                friendToCommune.setDuration(100);
                mArrowsUpImg.startAnimation(friendToCommune);
                friendToCommune.setFillAfter(true);
                break;
            case 2:
                TranslateAnimation gameToCommune = new TranslateAnimation(2 * MOVEX, MOVEX, 0.1f, 0.1f);
                gameToCommune.setDuration(100);
                mArrowsUpImg.startAnimation(gameToCommune);
                gameToCommune.setFillAfter(true);
                break;
            case 3:
                TranslateAnimation favToCommune = new TranslateAnimation(3 * MOVEX, MOVEX, 0.1f, 0.1f);
                favToCommune.setDuration(100);
                mArrowsUpImg.startAnimation(favToCommune);
                favToCommune.setFillAfter(true);
                break;
            default:
                break;
            }
            selectedCircle = 1;
            break;
        case 2:
            if (mAnimationGameIsRunning == 1) {
                isRequestNet = true;
                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationGameIsRunning", 0);
            }
            mGameImg.setBackgroundResource(R.drawable.share_game_frame_pressed_01);
            if (mAnimationFriendIsRunning == 0) {
                mFriendImg.setBackgroundResource(R.drawable.share_friend_frame_normal_01);
            }
            if (mAnimationCommuneIsRunning == 0) {
                mCommuneImg.setBackgroundResource(R.drawable.share_commune_frame_normal_01);
            }
            if (mAnimationFavIsRunning == 0) {
                mFavorImg.setBackgroundResource(R.drawable.share_fav_frame_normal_01);
            }
            // Game and favor tabs re-read the saved sub-circle so the title and request match the
            // last choice; the name "all" or "全部" shows the plain title.
            initSelectCircleData();
            if (historyGameCircleName.equals("all") || historyGameCircleName.equals("全部")) {
                titleName.setText(getString(R.string.share));
            } else {
                titleName.setText(getString(R.string.share) + "(" + historyGameCircleName + ")");
            }
            mArrowsDownImg.setVisibility(View.VISIBLE);
            // With cached data and no forced reload, only mTempCircleId is set so a later
            // load-more asks for the same circles; otherwise the chosen circles are fetched now.
            if (mShareEntities != null && mShareEntities.size() > 0) {
                if (isRequestNet) {// 请求网络数据
                    selectedGameCircleId();// 选择下拉菜单回来后，选择游戏圈子
                } else {
                    selectedGameCircleIdNoNet();
                }
            } else {// 首次进来 ，没有历史数据
                selectedGameCircleId();// 选择下拉菜单回来后，选择游戏圈子
            }
            // Arrow slides from the previous tab's offset to 2 * MOVEX.
            switch (selectedCircle) {
            case 0:
                TranslateAnimation friendToGame = new TranslateAnimation(0.1f, 2 * MOVEX, 0.1f, 0.1f);
                friendToGame.setDuration(100);
                mArrowsUpImg.startAnimation(friendToGame);
                friendToGame.setFillAfter(true);
                break;
            case 1:
                TranslateAnimation communeToGame = new TranslateAnimation(MOVEX, 2 * MOVEX, 0.1f, 0.1f);
                communeToGame.setDuration(100);
                mArrowsUpImg.startAnimation(communeToGame);
                communeToGame.setFillAfter(true);
                break;
            case 3:
                TranslateAnimation favToGame = new TranslateAnimation(3 * MOVEX, 2 * MOVEX, 0.1f, 0.1f);
                favToGame.setDuration(100);
                mArrowsUpImg.startAnimation(favToGame);
                favToGame.setFillAfter(true);
                break;
            default:
                break;
            }
            selectedCircle = 2;
            break;
        case 3:
            if (mAnimationFavIsRunning == 1) {
                isRequestNet = true;
                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationFavIsRunning", 0);
            }
            mFavorImg.setBackgroundResource(R.drawable.share_fav_frame_pressed_01);
            if (mAnimationFriendIsRunning == 0) {
                mFriendImg.setBackgroundResource(R.drawable.share_friend_frame_normal_01);
            }
            if (mAnimationCommuneIsRunning == 0) {
                mCommuneImg.setBackgroundResource(R.drawable.share_commune_frame_normal_01);
            }
            if (mAnimationGameIsRunning == 0) {
                mGameImg.setBackgroundResource(R.drawable.share_game_frame_normal_01);
            }
            initSelectCircleData();
            if (histotyFavCircleName.equals("all") || histotyFavCircleName.equals("全部")) {
                titleName.setText(getString(R.string.share));
            } else {
                titleName.setText(getString(R.string.share) + "(" + histotyFavCircleName + ")");
            }
            mArrowsDownImg.setVisibility(View.VISIBLE);
            // Same cache-or-fetch choice as the game tab, using the favor circles.
            if (mShareEntities != null && mShareEntities.size() > 0) {
                if (isRequestNet) {// 请求网络数据
                    selectedFavCircleId();// 选择下拉菜单回来后，选择兴趣圈子
                } else {
                    selectedFavCircleIdNoNet();
                }
            } else {
                selectedFavCircleId();// 选择下拉菜单回来后，选择兴趣圈子
            }
            // Arrow slides from the previous tab's offset to 3 * MOVEX.
            switch (selectedCircle) {
            case 0:
                TranslateAnimation friendToFav = new TranslateAnimation(0.1f, 3 * MOVEX, 0.1f, 0.1f);
                friendToFav.setDuration(100);
                mArrowsUpImg.startAnimation(friendToFav);
                friendToFav.setFillAfter(true);
                break;
            case 1:
                TranslateAnimation communeToFav = new TranslateAnimation(MOVEX, 3 * MOVEX, 0.1f, 0.1f);
                communeToFav.setDuration(100);
                mArrowsUpImg.startAnimation(communeToFav);
                communeToFav.setFillAfter(true);
                break;
            case 2:
                TranslateAnimation gameToFav = new TranslateAnimation(2 * MOVEX, 3 * MOVEX, 0.1f, 0.1f);
                gameToFav.setDuration(100);
                mArrowsUpImg.startAnimation(gameToFav);
                gameToFav.setFillAfter(true);
                break;
            default:
                break;
            }
            selectedCircle = 3;
            break;
        }
    }

    /**
     * 加载朋友圈数据
     * 
     * @param isShowProgress
     *            是否显示加载进度
     */
    private void loadShareData(boolean isShowProgress) {
        // Friend-tab request with page and page size; saveTablePage records the page being
        // requested.
        API_GetShareListMyFriend getListCircles = new API_GetShareListMyFriend();
        getListCircles.page = String.valueOf(mCurrentPage);
        saveTablePage = mCurrentPage;// 保存当前圈子的页数
        getListCircles.size = String.valueOf(size);
        new NetworkAsyncTask(context, 541, getListCircles,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                        onLoadMoreFailed();
                    }

                    @Override
                    public void onResult(Object result) {
                        GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) result;
                        Log.i("AAA", "total=" + shareListByUserId_Result.total);
                        if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
                            totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
                        }
                        // Ceiling division: total 45 with size 20 gives 45 / 20 + 1 = 3 pages,
                        // total 40 gives exactly 2, and total 0 gives 0.
                        mPages = totalSize % size == 0 ? totalSize / size : totalSize / size + 1;
                        // Page 1 replaces the list with the response's list and later pages append
                        // to it; setShareData then rebinds the adapter.
                        if (mCurrentPage > 1 && mShareEntities != null) {// 加载更多时，把后面pages的数据加入mShareEntities中
                            mShareEntities.addAll(shareListByUserId_Result.shareEntities);
                        } else {
                            mShareEntities = shareListByUserId_Result.shareEntities;
                        }
                        setShareData(mShareEntities);
                        // Tells downLoadContinue to repeat this friend loader for the next page.
                        loadSelectItem = 1;
                    }

                    @Override
                    public void onException(API_Result obj) {
                        // On failure a pending load-more rolls its page back and the pull header
                        // closes.
                        onLoadMoreFailed();
                        tabHandler.sendEmptyMessage(MSG_LOADEDCLOSE);
                    }
                }, R_CommonUtils.getString(getApplicationContext(), R.string.loading_doing), isShowProgress).execute();
    }


    /**
     * Keeps the two page-dot icons in step with the visible expression page.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            System.out.println("页面滚动" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            System.out.println("换页了" + position);
        }

        @Override
        public void onPageSelected(int position) {
            // Only two pages exist, so each case marks one dot focused and the other unfocused.
            switch (position) {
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

    /**
     * Messages 1 and 2 come from the adapter and open the reply bar for a comment or for a reply
     * to a named user, both carrying "index"; the loading codes come from the pull callbacks and
     * from load completion.
     */
    private Handler tabHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
            case 1:
                toolsContainer.setVisibility(View.GONE);
                // The open broadcast goes out before index is replaced by the new post's position.
                sendMsgToGroup(index, 1);
                index = bundle.getInt("index");
                if (mSendView.getVisibility() == View.GONE) {
                    mSendView.setVisibility(View.VISIBLE);
                }
                I_edit.setHint("");
                I_edit.setText("");
                I_edit.requestFocus();
                imm.showSoftInput(I_edit, 0);
                // index + 1 skips the header row so the post being answered scrolls into view.
                mTabShareListView.setSelection(index + 1);
                break;
            case 2:
                toolsContainer.setVisibility(View.GONE);
                sendMsgToGroup(index, 1);
                index = bundle.getInt("index");
                String toUser = bundle.getString("to_user");
                if (mSendView.getVisibility() == View.GONE) {
                    mSendView.setVisibility(View.VISIBLE);
                }
                I_edit.setText("");
                // The hint names the user being replied to, taken from "to_user".
                I_edit.setHint("回复" + toUser + ":");
                I_edit.requestFocus();
                imm.showSoftInput(I_edit, 0);
                mTabShareListView.setSelection(index + 1);
                break;
            case MSG_LOADING:
                downPullRefresh();
                break;
            case MSG_LOADEDCLOSE:
                statusClose();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 按圈子id加载分享数据
     * 
     * @param cId
     *            圈子id
     * @param isShowProgress
     *            是否显示加载进度
     */
    private void loadShareDataFromCirle(String[] cId, boolean isShowProgress) {
        // A null id list, as when "all" is chosen on a tab with no circles, falls back to the
        // single id "-9999".
        if (cId == null) {
            cId = new String[] { "-9999" };
        }
        API_GetShareListFromCircleId getListCircles = new API_GetShareListFromCircleId();
        getListCircles.page = String.valueOf(mCurrentPage);
        saveTablePage = mCurrentPage;// 保存当前圈子的页数
        getListCircles.circle_id = cId;
        // Stored for downLoadContinue so later pages use the same ids.
        mTempCircleId = cId;
        new NetworkAsyncTask(context, 541, getListCircles,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                        onLoadMoreFailed();
                    }

                    @Override
                    public void onResult(Object result) {
                        GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) result;
                        Log.i("AAA", "total=" + shareListByUserId_Result.total);
                        // An empty total resets totalSize to 0, which gives mPages 0 so no
                        // load-more starts.
                        if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
                            totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
                        } else {
                            totalSize = 0;
                        }
                        mPages = totalSize % size == 0 ? totalSize / size : totalSize / size + 1;
                        if (mCurrentPage > 1 && mShareEntities != null) {// 加载更多时，把后面pages的数据加入mShareEntities中
                            mShareEntities.addAll(shareListByUserId_Result.shareEntities);
                        } else {
                            mShareEntities = shareListByUserId_Result.shareEntities;
                        }
                        setShareData(mShareEntities);
                        // Tells downLoadContinue to repeat this circle loader with mTempCircleId.
                        loadSelectItem = 2;
                    }

                    @Override
                    public void onException(API_Result obj) {
                        onLoadMoreFailed();
                        tabHandler.sendEmptyMessage(MSG_LOADEDCLOSE);
                    }
                }, R_CommonUtils.getString(getApplicationContext(), R.string.loading_doing), isShowProgress).execute();
    }

    public void getCircleId() {
        // Both lists are rebuilt from the cached user data each time, so repeated calls never
        // duplicate circles.
        gameCircle.clear();
        favorCircle.clear();
        if (UserCache.USER_DATA.circles != null && UserCache.USER_DATA.circles.size() > 0) {
            for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2")) {
                    Log.i("AAA", "c_game_id = " + UserCache.USER_DATA.circles.get(i).c_game_id);
                    gameCircle.add(UserCache.USER_DATA.circles.get(i));
                }
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("1")) {
                    // When several circles have category "1", the last one in the list wins.
                    COMMUNE_CIRCLE_ID = UserCache.USER_DATA.circles.get(i).circle_id;
                }
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("3")) {
                    favorCircle.add(UserCache.USER_DATA.circles.get(i));
                }
            }
        } else { // 初始化公会圈id
            // With no circles at all, the id is reset only when the user also has no commune info;
            // otherwise the earlier value stays.
            if (UserCache.USER_DATA.communeinfos == null || UserCache.USER_DATA.communeinfos.size() == 0) {
                COMMUNE_CIRCLE_ID = "-9999";
            }
        }
    }

    /**
     * 设置数据，刷新界面
     */
    private void setShareData(ArrayList<ShareEntity> mShareEntities) {
        boolean hasGame, hasFav, hasCommune;
        // Common completion of every network load: hides the footer, ends load-more, closes the
        // pull header, clears the forcing flag and marks the data as not cached.
        footer.setVisibility(View.GONE);
        mLoadingMore = false;
        tabHandler.sendEmptyMessage(MSG_LOADEDCLOSE);
        isRequestNet = false;
        isLoadHistoryDataToAdapter = false;
        // The adapter is created once; later loads hand it the new list through setData.
        if (tabShareAdapter == null) {
            tabShareAdapter = new TabShareAdapter(context, mShareEntities, tabHandler, this);
            mTabShareListView.setAdapter(tabShareAdapter);
        } else {
            tabShareAdapter.setData(mShareEntities);
        }
        // Tells the adapter which circle kinds the user has.
        hasGame = gameCircle.size() > 0 ? true : false;
        hasFav = favorCircle.size() > 0 ? true : false;
        hasCommune = COMMUNE_CIRCLE_ID.equals("-9999") ? false : true;
        tabShareAdapter.setGameOrFav(hasGame, hasFav, hasCommune);

        // After a later page loads, jumps near the new rows: 40 entries give position 21, which
        // with the header is adapter item 20, the first post of page 2. Lists of 20 or fewer are
        // not repositioned.
        if (mShareEntities != null && mShareEntities.size() > 20) {
            mTabShareListView.setSelection(mShareEntities.size() - 19);
        }
        tabShareAdapter.notifyDataSetChanged();
    }

    /**
     * 设置历史数据，刷新界面
     */
    private void setHistoryShareData(ArrayList<ShareEntity> mShareEntities) {
        // Cached variant: it leaves mLoadingMore, the pull header and isRequestNet untouched.
        footer.setVisibility(View.GONE);
        isLoadHistoryDataToAdapter = true;
        if (tabShareAdapter == null) {
            tabShareAdapter = new TabShareAdapter(context, mShareEntities, tabHandler, this);
            mTabShareListView.setAdapter(tabShareAdapter);
        } else {
            tabShareAdapter.setData(mShareEntities);
        }

        if (mShareEntities != null && mShareEntities.size() > 20) {
            mTabShareListView.setSelection(mShareEntities.size() - 19);
        }
        tabShareAdapter.notifyDataSetChanged();
    }

    private void pubSharePoto() {
        Intent intent = new Intent();
        intent.setClass(context, PubSharePhotoActivity.class);
        // Request code 2 is handled in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results change anything.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2:
                // A new post was published, so the chosen tab must fetch fresh data instead of the
                // cache.
                isRequestNet = true;
                selectedCircleName = data.getStringArrayListExtra("nameArray2");
                if (selectedCircleName != null) {
                    String s = selectedCircleName.get(0);
                    // The first circle name chosen on the publish screen decides the tab, and "全部"
                    // opens the friend tab too; a name matching none keeps the tab with
                    // isRequestNet still true for the next selectTab.
                    if (s.equals("好友圈") || s.equals("全部")) {
                        selectTab(0);
                    } else if (s.equals("公会圈")) {
                        selectTab(1);
                    } else if (s.equals("学科圈")) {
                        selectTab(2);
                    } else if (s.equals("兴趣圈")) {
                        selectTab(3);
                    }
                } else {
                    // Without names nothing reloads and the forced fetch is cancelled.
                    isRequestNet = false;
                }
                break;
            case 3:
                // Marks the next tab selection as needing network data.
                isRequestNet = true;
                break;
            default:
                break;
            }
        }
    }

    /***********************************************
     * 
     * 下面是表情部分的
     * 
***********************************************/
    private int index;
    /**
     * index is the adapter position of the post being answered, set by tabHandler and sent back by
     * sendMsgToAdapter; the fields from here on hold the reply bar and the two-page expression
     * picker.
     */
    private ImageView I_add;
    private EditText I_edit;
    private RelativeLayout toolsContainer;
    private ImageView deleteExpress;
    private ArrayList<Expression> exp1;
    private ArrayList<Expression> exp2;

    private ImageView page0;
    private ImageView page1;
    private ViewPager viewPager;
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;

    /**
     * 初始化表情
     */
    private void initViewPager() {
        // Builds one GridView per expression list and pages them; tapping an icon appends its code
        // at the end of the text, not at the cursor.
        LayoutInflater inflater = LayoutInflater.from(context);
        grids = new ArrayList<GridView>();

        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter expAdapter1 = new ExpressionAdapter(context, exp1);
        gView1.setAdapter(expAdapter1);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                I_edit.append(exp1.get(position).code);
            }
        });
        grids.add(gView1);

        gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ExpressionAdapter expAdapter2 = new ExpressionAdapter(context, exp2);
        gView2.setAdapter(expAdapter2);
        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                I_edit.append(exp2.get(position).code);
            }
        });

        grids.add(gView2);
        // instantiateItem returns the grid itself, so isViewFromObject can compare by identity.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            // Adds or removes the grid for that page directly in the ViewPager.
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
        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());

    }

    /**
     * Lets the adapter close the reply bar; the broadcast reports type 2 like every other close.
     */
    public void hideSendView() {
        mSendView.setVisibility(View.GONE);
        sendMsgToGroup(index, 2);
    }

    /**
     * Because of the header, list position count - 1 is adapter item count - 2; e.g. 10 items
     * select item 8.
     */
    public void scrollToBottom() {
        if (tabShareAdapter != null && tabShareAdapter.getCount() > 1) {
            mTabShareListView.setSelection(tabShareAdapter.getCount() - 1);
        }
    }

    @Override
    public void onPullOut() {
        // Arrow rotates up once pulled past the trigger point; ignored while a reload runs.
        if (!mInLoading) {
            mActionText.setText(R.string.note_pull_refresh);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateUpAnimation);
        }
    }

    @Override
    public void onPullIn() {
        // Arrow rotates back down when the pull falls back under the trigger point.
        if (!mInLoading) {
            mActionText.setText(R.string.note_pull_down);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateDownAnimation);
        }
    }

    @Override
    public void onSnapToTop() {
        // The guard makes a snap during loading do nothing; the reload is posted through
        // tabHandler so it starts after this callback returns.
        if (!mInLoading) {
            mInLoading = true;
            mPullLayout.setEnableStopInActionView(true);
            mActionImage.clearAnimation();
            mActionImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mActionText.setText(R.string.note_pull_loading);
            tabHandler.sendEmptyMessage(MSG_LOADING);
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        // Clears the refresh flag once the header is hidden.
        isReFresh = false;
    }

    private void statusClose() {
        // Only undoes a refresh that onSnapToTop started, so completions of loads not begun by a
        // pull change nothing here; the timestamp uses the device's time format.
        if (mInLoading) {
            mInLoading = false;
            mPullLayout.setEnableStopInActionView(false);
            mPullLayout.hideActionView();
            mActionImage.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            if (mPullLayout.isPullOut()) {
                mActionText.setText(R.string.note_pull_refresh);
                mActionImage.clearAnimation();
                mActionImage.startAnimation(mRotateUpAnimation);
            } else {
                mActionText.setText(R.string.note_pull_down);
            }
            mTimeText.setText(getString(R.string.note_update_at,
                    DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis()))));
        }
    }

    private void downPullRefresh() {
        // Reload path for pulls and broadcasts: refreshes circles and saved sub-circles, returns
        // to page 1, refreshes the avatar, then requests the current tab without a progress
        // dialog.
        isReFresh = true;
        getCircleId();// 初始化圈子
        initSelectCircleData();
        mCurrentPage = 1;
        downLoadShareAvatar(mHeadImg, UserCache.getUid(), "U" + UserCache.getUid());
        switch (selectedCircle) {

        case 0:
            loadShareData(false);
            break;

        case 1:
            loadShareDataFromCirle(new String[] { COMMUNE_CIRCLE_ID }, false);
            break;

        case 2:
            if (gameCircle.size() > 0) {
                // "all" expands to every game circle id; with no game circles the single id
                // "-9999" is sent.
                if (historyGameCircleId.equals("all")) {
                    String circle_ids[] = new String[gameCircle.size()];
                    for (int i = 0; i < gameCircle.size(); i++) {
                        circle_ids[i] = gameCircle.get(i).circle_id;
                    }
                    loadShareDataFromCirle(circle_ids, false);
                } else {
                    loadShareDataFromCirle(new String[] { historyGameCircleId }, false);
                }
            } else {
                loadShareDataFromCirle(new String[] { "-9999" }, false);
            }
            break;

        case 3:
            if (favorCircle.size() > 0) {
                // Same expansion for the favor circles.
                if (historyFavCircleId.equals("all")) {
                    String circle_ids[] = new String[favorCircle.size()];
                    for (int i = 0; i < favorCircle.size(); i++) {
                        circle_ids[i] = favorCircle.get(i).circle_id;
                    }
                    loadShareDataFromCirle(circle_ids, false);
                } else {
                    loadShareDataFromCirle(new String[] { historyFavCircleId }, false);
                }
            } else {
                loadShareDataFromCirle(new String[] { "-9999" }, false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 加载更多失败时，恢复页数
     */
    private void onLoadMoreFailed() {
        // Only undoes a load-more: page 3 failing goes back to 2, so the next scroll stop asks for
        // page 3 again; page 1 is never decremented.
        if (mLoadingMore) {
            mLoadingMore = false;
            if (mCurrentPage > 1) {
                mCurrentPage--;
            }
            footer.setVisibility(View.GONE);
        }
    }

    private void downLoadContinue(int item) {
        // The page is raised before the request and onLoadMoreFailed lowers it if the request
        // fails.
        mLoadingMore = true;
        mCurrentPage++;
        // item is loadSelectItem: 1 repeats the friend request, 2 repeats the circle request with
        // mTempCircleId.
        switch (item) {
        case 1:
            loadShareData(false);
            break;

        case 2:
            loadShareDataFromCirle(mTempCircleId, false);
            break;
        default:
            break;
        }
    }

    private void loadHistoryShareData(int selectTab) {
        mCurrentPage = 1;
        // The cache is keyed by tab index as a string; an empty result leaves the list as
        // selectTab left it.
        String str = DBManager.getInstance().getShareListByItemID(String.valueOf(selectTab));
        if (!R_CommonUtils.isEmpty(str)) {
            GetShareListByUserId_Result shareListByUserId_Result = null;
            try {
                shareListByUserId_Result = ShareHelper.getShareListByUserID(str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A parse failure returns without showing anything.
            if (shareListByUserId_Result == null) {
                return;
            }
            if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
                totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
            }
            mPages = totalSize % size == 0 ? totalSize / size : totalSize / size + 1;
            mShareEntities = shareListByUserId_Result.shareEntities;
            setHistoryShareData(mShareEntities);
        }
    }
    
    /**
     * Fetches the game tab now with a progress dialog: all game circle ids for "all", the saved id
     * otherwise, "-9999" when the user has no game circles.
     */
    private void selectedGameCircleId() {
        if (gameCircle.size() > 0) {
            if (historyGameCircleId.equals("all")) {
                String circle_ids[] = new String[gameCircle.size()];
                for (int i = 0; i < gameCircle.size(); i++) {
                    circle_ids[i] = gameCircle.get(i).circle_id;
                }
                loadShareDataFromCirle(circle_ids, true);
            } else {
                loadShareDataFromCirle(new String[] { historyGameCircleId }, true);
            }
        } else {
            loadShareDataFromCirle(new String[] { "-9999" }, true);
        }
    }

    /**
     * Same id choice as selectedGameCircleId, but only stores the ids for later page loads instead
     * of requesting.
     */
    private void selectedGameCircleIdNoNet() {
        if (gameCircle.size() > 0) {
            if (historyGameCircleId.equals("all")) {
                String circle_ids[] = new String[gameCircle.size()];
                for (int i = 0; i < gameCircle.size(); i++) {
                    circle_ids[i] = gameCircle.get(i).circle_id;
                }
                mTempCircleId = circle_ids;
            } else {
                mTempCircleId = new String[] { historyGameCircleId };
            }
        } else {
            mTempCircleId = new String[] { "-9999" };
        }
    }
    
    /**
     * Fetches the favor tab now with the same rules as selectedGameCircleId applied to
     * favorCircle.
     */
    private void selectedFavCircleId() {
        if (favorCircle.size() > 0) {
            if (historyFavCircleId.equals("all")) {
                String circle_ids[] = new String[favorCircle.size()];
                for (int i = 0; i < favorCircle.size(); i++) {
                    circle_ids[i] = favorCircle.get(i).circle_id;
                }
                loadShareDataFromCirle(circle_ids, true);
            } else {
                loadShareDataFromCirle(new String[] { historyFavCircleId }, true);
            }
        } else {
            loadShareDataFromCirle(new String[] { "-9999" }, true);
        }
    }

    /**
     * Stores the favor ids for later page loads without requesting.
     */
    private void selectedFavCircleIdNoNet() {
        if (favorCircle.size() > 0) {
            if (historyFavCircleId.equals("all")) {
                String circle_ids[] = new String[favorCircle.size()];
                for (int i = 0; i < favorCircle.size(); i++) {
                    circle_ids[i] = favorCircle.get(i).circle_id;
                }
                mTempCircleId = circle_ids;
            } else {
                mTempCircleId = new String[] { historyFavCircleId };
            }
        } else {
            mTempCircleId = new String[] { "-9999" };
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back opens the home screen and reports the key as handled, so this activity is not
        // finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The resource must be an animation-list, since the background is cast to AnimationDrawable
     * before start.
     */
    private void startAnim(ImageView iv, int resid) {
        iv.setBackgroundResource(resid);
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        ad.start();
    }

    /**
     * Copies the four per-tab flags from preferences into the fields.
     */
    private void getAnimRunningStatus() {
        mAnimationFriendIsRunning = DataUtil.getIntXmlData(context, "selectcircle", "mAnimationFriendIsRunning");
        mAnimationCommuneIsRunning = DataUtil.getIntXmlData(context, "selectcircle", "mAnimationCommuneIsRunning");
        mAnimationGameIsRunning = DataUtil.getIntXmlData(context, "selectcircle", "mAnimationGameIsRunning");
        mAnimationFavIsRunning = DataUtil.getIntXmlData(context, "selectcircle", "mAnimationFavIsRunning");
    }

    /**
     * Each if tests a different action, so one intent runs at most one branch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // New comment: reloads the current tab and shows the bar with the count from the
            // intent, 0 when the extra is missing.
            if (intent.getAction().equals("com.ralviren.app.client.module.tabshare_newcomment")) {
                // 有新消息收到
                downPullRefresh();
                mRelNewComment.setVisibility(View.VISIBLE);
                newCommentNums.setText("有" + intent.getIntExtra("shareBadgeNum", 0) + "条新消息");
            }

            // New share: the message's target circle ids form a JSON array; each id sets the
            // matching tab's flag to 1, and only the first match in the whole array may start a
            // frame animation, and only if that tab is not current and not already animating.
            if (intent.getAction().equals("com.ralviren.app.client.module.tabshare_newhare")) {
                // 有新的分享消息
                ChatMsgEntity chatMsgEntity = (ChatMsgEntity) intent.getSerializableExtra("msg");
                try {
                    getCircleId();
                    boolean isAnimtion = false;
                    // 新分享所属的圈子保存动画状态位，未选中的圈子播放动画
                    JSONArray jsonArray = new JSONArray(chatMsgEntity.targetShare.circle_ids);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Flags are re-read on each pass, so a flag saved for an earlier id
                        // already counts as running for later ids.
                        getAnimRunningStatus();
                        // An id equal to "1" marks the friend tab.
                        if (jsonArray.get(i).equals("1")) {// 如果有新分享的圈子含有好友圈，则好友圈增加动画
                            DataUtil.saveIntToXml(context, "selectcircle", "mAnimationFriendIsRunning", 1);
                            if (!isAnimtion) {
                                isAnimtion = true;
                                if (selectedCircle != 0 && mAnimationFriendIsRunning == 0) {
                                    startAnim(mFriendImg, R.anim.share_friend_frame);
                                }
                            }
                        }
                        if (jsonArray.get(i).equals(COMMUNE_CIRCLE_ID)) {// 如果有新分享的圈子含有公会圈，则公会圈增加动画
                            DataUtil.saveIntToXml(context, "selectcircle", "mAnimationCommuneIsRunning", 1);
                            if (!isAnimtion) {
                                isAnimtion = true;
                                if (selectedCircle != 1 && mAnimationCommuneIsRunning == 0) {
                                    startAnim(mCommuneImg, R.anim.share_commune_frame);
                                }
                            }
                        }
                        // Stops at the first favor circle with this id; the game loop below still
                        // checks the same id.
                        for (int j = 0; j < favorCircle.size(); j++) {// 如果有新分享的圈子含有兴趣圈，则兴趣圈增加动画
                            if (jsonArray.get(i).equals(favorCircle.get(j).circle_id)) {
                                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationFavIsRunning", 1);
                                if (!isAnimtion) {
                                    isAnimtion = true;
                                    if (selectedCircle != 3 && mAnimationFavIsRunning == 0) {
                                        startAnim(mFavorImg, R.anim.share_fav_frame);
                                    }
                                }
                                break;
                            }
                        }
                        for (int j = 0; j < gameCircle.size(); j++) {// 如果有新分享的圈子含有游戏圈，则游戏圈增加动画
                            if (jsonArray.get(i).equals(gameCircle.get(j).circle_id)) {
                                DataUtil.saveIntToXml(context, "selectcircle", "mAnimationGameIsRunning", 1);
                                if (!isAnimtion) {
                                    isAnimtion = true;
                                    if (selectedCircle != 2 && mAnimationGameIsRunning == 0) {
                                        startAnim(mGameImg, R.anim.share_game_frame);
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reloads after updating the flags, also when the JSON could not be parsed.
                downPullRefresh();
            }
            if (intent.getAction().equals(ACTION_SHARE_GAME_CIRCLE)) {// 选择游戏圈或兴趣圈下的圈子后重新加载
                // Sub-circle choice: sets the title, restarts at page 1 with an emptied list,
                // loads the chosen circles, then closes the dialog.
                String circle_id = intent.getStringExtra("circle_id");
                String circleName = intent.getStringExtra("circle_name");
                if (circleName.equals("全部")) {
                    titleName.setText(getString(R.string.share));
                } else {
                    titleName.setText(getString(R.string.share) + "(" + circleName + ")");
                }
                mCurrentPage = 1;
                if (mShareEntities != null) {
                    mShareEntities.clear();
                }
                if (circle_id.equals("all")) {
                    String[] circle_ids = null;
                    switch (selectedCircle) {
                    case 2:
                        if (gameCircle.size() > 0) {
                            circle_ids = new String[gameCircle.size()];
                            for (int i = 0; i < gameCircle.size(); i++) {
                                circle_ids[i] = gameCircle.get(i).circle_id;
                            }
                        }
                        break;

                    case 3:
                        if (favorCircle.size() > 0) {
                            circle_ids = new String[favorCircle.size()];
                            for (int i = 0; i < favorCircle.size(); i++) {
                                circle_ids[i] = favorCircle.get(i).circle_id;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    // circle_ids stays null when the tab is neither 2 nor 3 or has no circles;
                    // loadShareDataFromCirle then sends "-9999".
                    loadShareDataFromCirle(circle_ids, true);
                } else {
                    String[] circle_ids = new String[] { circle_id };
                    loadShareDataFromCirle(circle_ids, true);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }
    };

}
