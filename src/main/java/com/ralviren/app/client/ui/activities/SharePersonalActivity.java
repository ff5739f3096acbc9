/*
 * Shows one user's shared posts in a paged ListView and lets the viewer write comments or replies
 * with an expression picker. The user id comes from the "uid" intent extra. Pages are fetched
 * through NetworkAsyncTask into mShareEntities, with mCurrentPage and mPages tracking progress.
 * New pages load when the list is scrolled to its footer, and pull-to-refresh reloads from page 1.
 * Adapter rows post messages to activityHandler to open the input bar. Sent text goes back to the
 * adapter through adapterHandler, which the adapter must register with setAdapterHandler first.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_GetPersonalShareList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.ui.adapters.ExpressionAdapter;
import com.ralviren.app.client.ui.adapters.SharePersonalAdapter;
import com.ralviren.app.client.ui.views.PullRefreshLayout;
import com.ralviren.app.client.utils.ExpressionFactory;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click listener for the back button and avatar, and as the pull listener for the
 * PullRefreshLayout header.
 */
public class SharePersonalActivity extends ZDMBaseActivity implements View.OnClickListener,
        PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {

    private Context context;
    private ImageButton mImageBackBtn;
    private ListView mListView;
    private ArrayList<ShareEntity> mShareEntities = new ArrayList<ShareEntity>();
    private SharePersonalAdapter mSharePersonalAdapter;
    /**
     * Page size sent with each request; it is also the divisor when mPages is computed.
     */
    private int size = 20;
    /**
     * Total item count reported by the server; it keeps its previous value when a response has an
     * empty total.
     */
    private int totalSize = 0;

    private View footer;
    /**
     * Position of the last visible list row, counted the ListView way, so the header is position
     * 0.
     */
    private int lastItemIndex;
    private String mUid;
    private ImageView mHeadImg;
    private TextView mPlayerNickname;
    /**
     * One-based page number of the most recent request. It is incremented before a paging request
     * and rolled back if that request fails.
     */
    private int mCurrentPage;
    private int mPages;
    private String mNickName;
    /**
     * Stays 0 until the first successful load; only the value 1 makes loadDataContinue issue a
     * request.
     */
    private int loadSelectItem;
    private AsyncBitmapLoader asyncBitmapLoader;
    private InputMethodManager imm;
    private View mSendView;
    private ImageView I_add;
    private RelativeLayout toolsContainer;
    private GridView gView1;
    private GridView gView2;
    private ArrayList<Expression> exp1;
    private ArrayList<Expression> exp2;
    private ImageView deleteExpress;
    private ImageView page0;
    private ImageView page1;
    private EditText I_edit;
    private android.support.v4.view.ViewPager viewPager;
    /**
     * Handler registered by the adapter; sendMsgToAdapter does nothing while it is null.
     */
    private Handler adapterHandler;
    /**
     * Entity index of the row whose comment bar was last opened, taken from activityHandler
     * messages and sent back with the text.
     */
    private int index;
    private ArrayList<GridView> grids;

    private TextView mTitleName;
    private Animation mRotateUpAnimation;
    private Animation mRotateDownAnimation;
    private PullRefreshLayout mPullLayout;
    private View mProgress;
    private View mActionImage;
    private TextView mActionText;
    private TextView mTimeText;
    /**
     * True between onSnapToTop and dataLoaded; it stops the pull callbacks from changing the
     * header text and arrow during a refresh.
     */
    private boolean mInLoading = false;
    private static final int MSG_LOADING = 101;
    private static final int MSG_LOADED = 102;

    /**
     * Packs the comment text with the saved row index into a Bundle under what 1222, so the
     * adapter knows which item the text belongs to.
     */
    private void sendMsgToAdapter(String content) {
        if (adapterHandler != null) {
            Message message = new Message();
            message.what = 1222;
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putString("content", content);
            message.setData(bundle);
            adapterHandler.sendMessage(message);
        }
    }

    public void setAdapterHandler(Handler h) {
        adapterHandler = h;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_personal_activity);
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // request uid.
        mUid = getIntent().getStringExtra("uid");
        init();
    }

    private void init() {
        context = this;
        asyncBitmapLoader = AsyncBitmapLoader.getInstance();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mCurrentPage = 1;
        mImageBackBtn = (ImageButton) findViewById(R.id.id_back_button);
        mListView = (ListView) findViewById(R.id.share_personal_list);

        // headView
        View listHead = View.inflate(getApplicationContext(),
                R.layout.share_personal_head_adapter, null);
        // The header takes list position 0, so data row i sits at position i + 1. The scroll check
        // and setSelection(index + 1) depend on this offset.
        mListView.addHeaderView(listHead);

        // footView
        footer = View.inflate(context, R.layout.tabshare_listview_footer, null);
        mListView.addFooterView(footer);

        // Starts the first request with the progress indicator shown; the result arrives later
        // through the callback in loadShareData.
        loadShareData(true);
        mHeadImg = (ImageView) findViewById(R.id.id_head_default);
        mPlayerNickname = (TextView) findViewById(R.id.id_palyer_nickname);
        mTitleName = (TextView) findViewById(R.id.share_personal_nickname);
        mImageBackBtn.setOnClickListener(this);
        mHeadImg.setOnClickListener(this);

        // 点击评论功能
        mSendView = findViewById(R.id.id_send_msg_edit);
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

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch on the list closes an open comment bar, its expression panel and
                        // the soft keyboard.
                        if (mSendView.getVisibility() == View.VISIBLE) {
                            mSendView.setVisibility(View.GONE);
                            toolsContainer.setVisibility(View.GONE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // NEED_TO_FRESH is a static flag on the adapter. When it is set, every
                        // entity's SHOW_STH is cleared and the list redrawn, and the flag is reset
                        // so this runs once per request.
                        if (SharePersonalAdapter.NEED_TO_FRESH) {
                            for (int i = 0; i < mShareEntities.size(); i++) {
                                mShareEntities.get(i).SHOW_STH = false;
                            }
                            mSharePersonalAdapter.notifyDataSetChanged();
                            SharePersonalAdapter.NEED_TO_FRESH = false;
                        }
                    default:
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling and row clicks
                // still work.
                return false;
            }
        });

        // 滚动到底自动加载行为
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1; // 当前最后
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With the header at 0, rows at 1..getCount() and the footer at getCount()+1, this
                // fires only when scrolling stops with the footer visible. For example, 20 rows
                // put the footer at 21. mCurrentPage < mPages stops paging after the last page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex == mSharePersonalAdapter.getCount() + 1
                        && mCurrentPage < mPages) {
                    footer.setVisibility(View.VISIBLE);
                    loadDataContinue(loadSelectItem);
                }
            }
        });
// 点击添加按钮
        I_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the expression panel and the keyboard. Opening the panel hides
                // the keyboard and shows a keyboard icon; closing it refocuses the text box and
                // brings the keyboard back.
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

        I_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text box while the expression panel is open swaps the panel for the
                // keyboard.
                if (toolsContainer.getVisibility() == View.VISIBLE) {
                    toolsContainer.setVisibility(View.GONE);
                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                }
            }
        });

        // 点击发送按钮
        I_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = I_edit.getText().toString();
                // Blank input only shows a toast and keeps the bar open.
                if (R_CommonUtils.isEmpty(str)) {
                    Toast.makeText(context, context.getResources().getString(R.string.input_apply_msg), Toast.LENGTH_SHORT).show();
                } else {
                    // The text is handed to the adapter before the box is cleared, since clearing
                    // first would send nothing.
                    sendMsgToAdapter(str);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mSendView.setVisibility(View.GONE);
                    I_edit.setText("");
                }
            }
        });

        // 点击删除表情按钮
        deleteExpress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = I_edit.getText().toString();
                // Text ending in "]" that also contains "[" is treated as ending in one expression
                // code, which is removed whole from the last "[" onward; for example "ab[x]"
                // becomes "ab". Any other text loses only its final character.
                if (str.length() > 0 && str.lastIndexOf("]") == str.length() - 1
                        && str.lastIndexOf("[") != -1) {
                    int index = str.lastIndexOf("[");
                    str = str.substring(0, index);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    // Keeps the cursor at the end after setText, which would otherwise reset it.
                    I_edit.setSelection(str.length());
                } else if (str.length() > 0) {
                    str = str.substring(0, str.length() - 1);
                    Log.i("AAA", "str = " + str);
                    I_edit.setText(str);
                    I_edit.setSelection(str.length());
                }
            }
        });

        // Arrow animations for the pull header: up when pulled far enough, down when pushed back.
        mRotateUpAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
        mRotateDownAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_down);

        // 下拉刷新实现
        mPullLayout = (PullRefreshLayout) findViewById(R.id.pull_container);
        mPullLayout.setOnActionPullListener(this);
        mPullLayout.setOnPullStateChangeListener(this);

        // These ids are looked up from the activity layout, where the pull header's spinner, arrow
        // and labels live.
        mProgress = findViewById(android.R.id.progress);
        mActionImage = findViewById(android.R.id.icon);
        mActionText = (TextView) findViewById(R.id.pull_note);
        mTimeText = (TextView) findViewById(R.id.refresh_time);
        mTimeText.setText(R.string.note_not_update);
        mActionText.setText(R.string.note_pull_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_back_button:
                finish();
                break;
            case R.id.id_head_default:
                startPersonalDetail();
                break;
            default:
                break;
        }
    }

    /**
     * The friend is handed over through the static FriendDetailInfoActivity.mFriend field, not
     * through intent extras. mNickName stays null until a page has loaded.
     */
    private void startPersonalDetail() {
        Intent intent = new Intent();
        Friend friend = new Friend();
        friend.uid = mUid;
        friend.nickname = mNickName;
        FriendDetailInfoActivity.mFriend = friend;
        intent.setClass(context, FriendDetailInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Requests page mCurrentPage of size items for mUid. isShowProgress and the loading text are
     * passed on to NetworkAsyncTask; only the first load shows progress.
     */
    private void loadShareData(boolean isShowProgress) {
        API_GetPersonalShareList getListCircles = new API_GetPersonalShareList();
        getListCircles.uid = mUid;
        getListCircles.page = String.valueOf(mCurrentPage);
        getListCircles.size = String.valueOf(size);
        new NetworkAsyncTask(this,
                541, getListCircles,
                new NetworkAsyncTask.OnNetworkResult() {

                    @Override
                    public void onResultNull() {
                        // Undoes the increment made by loadDataContinue so the next scroll asks
                        // for the same page again. Page 1 is never decremented.
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                            footer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        GetShareListByUserId_Result shareListByUserId_Result = (GetShareListByUserId_Result) result;
                        Log.i("AAA", "total=" + shareListByUserId_Result.total);
                        if (!R_CommonUtils.isEmpty(shareListByUserId_Result.total)) {
                            // The total is trimmed before parsing; non-numeric text would throw
                            // NumberFormatException from Integer.valueOf.
                            totalSize = Integer.valueOf(shareListByUserId_Result.total.trim());
                        }
                        // Ceiling division. A total of 45 with size 20 gives 45/20 = 2 with
                        // remainder 5, so 3 pages; 40 gives exactly 2; 0 gives 0, which blocks
                        // paging.
                        mPages = (totalSize % size == 0) ? totalSize / size : totalSize
                                / size + 1;
                        // Later pages are appended. Page 1, whether first load or refresh,
                        // replaces the list with the response's own list object.
                        if (mCurrentPage > 1) {
                            mShareEntities.addAll(shareListByUserId_Result.shareEntities);
                        } else {
                            mShareEntities = shareListByUserId_Result.shareEntities;
                        }
                        setShareData(mShareEntities);
                        // Enables scroll paging from now on; see loadDataContinue.
                        loadSelectItem = 1;
                    }

                    @Override
                    public void onException(API_Result obj) {
                        // Same rollback as onResultNull, so a failed page can be retried.
                        if (mCurrentPage > 1) {
                            mCurrentPage--;
                            footer.setVisibility(View.GONE);
                        }
                    }
                }, R_CommonUtils.getString(getApplicationContext(),
                R.string.loading_doing), isShowProgress).execute();
    }

    /**
     * 显示数据
     */
    private void setShareData(ArrayList<ShareEntity> shareEntities) {
        // The loading footer is shown by the scroll listener and hidden here once any result is
        // displayed.
        footer.setVisibility(View.GONE);
        if (mSharePersonalAdapter == null) {
            // The adapter is built once and given activityHandler, which is how rows post the what
            // 1 and 2 messages.
            mSharePersonalAdapter = new SharePersonalAdapter(context,
                    shareEntities, activityHandler, this);
            mListView.setAdapter(mSharePersonalAdapter);
        } else {
            mSharePersonalAdapter.setData(shareEntities);
        }
        if (shareEntities != null) {
            // After a later page has been appended, jumps to the first new item. For 40 entities,
            // position 40 - 19 = 21 is entity 20 because of the header row.
            if (shareEntities.size() > 20) {
                mListView.setSelection(shareEntities.size() - 19);
            }
            // Each pass overwrites the name, so the last entity's nickname is shown. An empty list
            // leaves the title, header name and mNickName unchanged.
            for (ShareEntity s : shareEntities) {
                mPlayerNickname.setText(s.nickname);
                mTitleName.setText(s.nickname);
                mNickName = s.nickname;
            }
            // The avatar is cached under "U" plus the uid and requested again on every page load.
            downLoadAvatar(mHeadImg, mUid, "U" + mUid);
        }
        mSharePersonalAdapter.notifyDataSetChanged();
    }

    private void downLoadAvatar(ImageView mHead, String uid, String fileName) {
        // Builds the avatar URL from the friend photo base, the uid and a fixed big size.
        String Url = UrlPool.GET_FRIEND_PHOTO_URL + uid + "&size=big";
        Bitmap bitmap = asyncBitmapLoader.loadHeader(mHead, Url, fileName,
                new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
                        // Sets TabShare's static flag when an avatar finishes loading, as well as
                        // showing the image.
                        TabShare.need_run_tabshare_resume = true;
                        imageView.setImageBitmap(imageDrawable);
                    }
                });
        // loadHeader can return a ready bitmap at once; otherwise the callback above sets the
        // image later. A recycled bitmap is skipped because drawing it would fail.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                mHead.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds two expression grids from exp1 and exp2 and pages between them. Tapping a cell
     * appends that expression's code to the text box, which the delete button later removes as a
     * unit.
     */
    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(context);
        grids = new ArrayList<GridView>();
        gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
        // A transparent ColorDrawable removes the grid's default selection highlight.
        gView1.setSelector(new ColorDrawable(0));
        ExpressionAdapter simpleAdapter = new ExpressionAdapter(context, exp1);
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                I_edit.append(exp1.get(arg2).code);
            }
        });
        grids.add(gView1);
        gView2 = (GridView) inflater.inflate(R.layout.grid1, null);
        gView2.setSelector(new ColorDrawable(0));
        ExpressionAdapter simpleAdapter2 = new ExpressionAdapter(context, exp2);
        gView2.setAdapter(simpleAdapter2);
        gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                I_edit.append(exp2.get(arg2).code);
            }
        });
        grids.add(gView2);
        // The pages are the two pre-built grids. instantiateItem adds the grid for a position and
        // returns it as its key, so isViewFromObject can compare by identity, and destroyItem
        // removes it again.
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
                ((android.support.v4.view.ViewPager) container)
                        .removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((android.support.v4.view.ViewPager) container)
                        .addView(grids.get(position));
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
     * The page is incremented before the request so the failure callbacks can roll it back. Only
     * item 1 loads; any other value leaves the page raised without a request.
     */
    private void loadDataContinue(int item) {
        mCurrentPage++;
        switch (item) {
            case 1:
                loadShareData(false);
                break;
            default:
                break;
        }
    }

    class GuidePageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
            System.out.println("页面滚动" + arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            System.out.println("换页了" + arg0);
        }

        /**
         * Moves the focused dot to match the selected expression page; only pages 0 and 1 exist.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0: {
                    page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                    page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
                }
                break;
                case 1: {
                    page1.setImageDrawable(context.getResources().getDrawable(R.drawable.page_focused));
                    page0.setImageDrawable(context.getResources().getDrawable(R.drawable.page_unfocused));
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Called when the pull passes the refresh point: text switches to release-to-refresh and the
     * arrow turns up.
     */
    @Override
    public void onPullOut() {
        if (!mInLoading) {
            mActionText.setText(R.string.note_pull_refresh);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateUpAnimation);
        }
    }

    /**
     * Called when the pull goes back above the refresh point: the pull-down text and down arrow
     * return.
     */
    @Override
    public void onPullIn() {
        if (!mInLoading) {
            mActionText.setText(R.string.note_pull_down);
            mActionImage.clearAnimation();
            mActionImage.startAnimation(mRotateDownAnimation);
        }
    }

    /**
     * Starts a refresh once the header snaps into place. The header is held open, the arrow is
     * swapped for the spinner, and MSG_LOADING is posted so the reload runs from activityHandler.
     */
    @Override
    public void onSnapToTop() {
        if (!mInLoading) {
            mInLoading = true;
            mPullLayout.setEnableStopInActionView(true);
            mActionImage.clearAnimation();
            mActionImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mActionText.setText(R.string.note_pull_loading);
            activityHandler.sendEmptyMessage(MSG_LOADING);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * Resets to page 1 so onResult replaces the list instead of appending to it.
     */
    private void loadDataDownFresh() {
        mCurrentPage = 1;
        loadShareData(false);
    }

    /**
     * Starts the reload, then restores the pull header and records the update time. The header is
     * reset as soon as the request is issued, while its result arrives later through onResult.
     */
    private void dataLoaded() {
        loadDataDownFresh();
        if (mInLoading) {
            mInLoading = false;
            mPullLayout.setEnableStopInActionView(false);
            mPullLayout.hideActionView();
            mActionImage.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            // If the user is still pulling, the header goes back to release-to-refresh with the up
            // arrow instead of the pull-down text.
            if (mPullLayout.isPullOut()) {
                mActionText.setText(R.string.note_pull_refresh);
                mActionImage.clearAnimation();
                mActionImage.startAnimation(mRotateUpAnimation);
            } else {
                mActionText.setText(R.string.note_pull_down);
            }
            // Shows the refresh time in the device's time format.
            mTimeText.setText(getString(R.string.note_update_at,
                    DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis()))));
        }
    }

    private void loadHistoryMsg() {
    }

    /**
     * Receives MSG_LOADING from onSnapToTop, and what 1 (comment) and what 2 (reply) from adapter
     * rows. Rows send their entity index in "index", and replies also send "to_user".
     */
    private Handler activityHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String toUser = null;
            switch (msg.what) {
                case MSG_LOADED:
                    dataLoaded();
                case 1:

                    toolsContainer.setVisibility(View.GONE);
                    // The row index is kept in the field so sendMsgToAdapter can return it with
                    // the typed text.
                    index = bundle.getInt("index");
                    if (mSendView.getVisibility() == View.GONE) {
                        mSendView.setVisibility(View.VISIBLE);
                    }
                    I_edit.setHint("");
                    I_edit.setText("");
                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                    // Adds one for the header so the list scrolls to the row being commented on.
                    mListView.setSelection(index + 1);
                    break;
                case 2:
                    toolsContainer.setVisibility(View.GONE);
                    index = bundle.getInt("index");
                    toUser = bundle.getString("to_user");

                    if (mSendView.getVisibility() == View.GONE) {
                        mSendView.setVisibility(View.VISIBLE);
                    }
                    I_edit.setText("");
                    // Reply mode shows the target user's name as the hint; comment mode clears the
                    // hint.
                    I_edit.setHint("回复" + toUser + ":");
                    I_edit.requestFocus();
                    imm.showSoftInput(I_edit, 0);
                    mListView.setSelection(index + 1);
                    break;
                // Runs on the UI thread, which lets dataLoaded touch views and start the request.
                case MSG_LOADING:
                    dataLoaded();
                    break;
                default:
                    break;
            }
        }
    };
}
