/*
 * Shows the user's cached circles of category "2" as swipeable pages of icon grids, headed by a
 * synthetic "all" entry. onCreate reads the int extra "gamefavorCircle". initData then filters
 * UserCache.USER_DATA.circles into mGameCircle. init binds the views, and initViewPager splits
 * that list into pages of eight circles in four columns. Each page is a GridView backed by a
 * GameFavSelectDialogAdapter that also receives the extra, and each page gets one indicator dot in
 * mPointContainer. A page-change listener keeps exactly one dot highlighted, and tapping
 * game_share_img closes the screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.ui.adapters.GameFavSelectDialogAdapter;

import java.util.ArrayList;

/**
 * 游戏动画选择页面
 */
public class GameFavSelectActivity extends ZDMBaseActivity implements
        View.OnClickListener {

    /**
     * Page size: each page takes up to eight circles, which with four columns fills two rows.
     * Changing it changes how initViewPager splits the list.
     */
    private final int GVIEWNUM = 8; // 游戏列表每页加载圈子个数

    private final int GVIEWNUMCOLS = 4; // gridveiw 列数

    private Context context; // 上下文

    /**
     * One GridView per page, in page order. The pager adapter indexes into it by position, so its
     * size is the page count.
     */
    private ArrayList<GridView> mGrids; // 圈子缩略图

    /**
     * Holds one dot ImageView per page, added in the same order as mGrids, so child index i is the
     * dot for page i.
     */
    private LinearLayout mPointContainer; // 滑动点容器

    private ViewPager mViewPager; // 缩略图频道

    /**
     * mTempPoint is a scratch reference, reused for each dot as it is created or restyled. It
     * carries no meaning between calls.
     */
    private ImageView mGameIcon, mTempPoint; // 显示圈子图标和滑动点

    private GridView tempGview; // 临时游戏列表

    /**
     * Circles whose cate_id is "2" and "3" respectively, refilled by getCircleId. Only gameCircle
     * goes into the pages.
     */
    private ArrayList<Circle> gameCircle = null; // 游戏圈子
    private ArrayList<Circle> favorCircle = null; // 兴趣圈子

    /**
     * mGameCircle is the full paged list: the "all" entry at index 0, followed by gameCircle.
     * mTempGameCircle holds the page being built and is replaced by a fresh list for each page.
     */
    private ArrayList<Circle> mGameCircle = null, mTempGameCircle = null; // 圈子列表

    private ArrayList<Integer> mTempPointIndex = null; // 临时点容器

    /**
     * Synthetic entry with circle_id "all". It is created once together with mGameCircle and
     * reinserted at index 0 each time initData runs.
     */
    private Circle firstCircle;
    /**
     * Int extra "gamefavorCircle", passed unchanged to every page adapter.
     */
    private int gameOrFav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_circle_dialog_main);
        context = this;
        // getExtras() returns null when the intent has no extras, so the launching intent must
        // carry this extra.
        gameOrFav = getIntent().getExtras().getInt("gamefavorCircle");
        // initData must run before init, because initViewPager pages mGameCircle.
        initData();
        init();
    }

    public void initData() {
        gameCircle = new ArrayList<Circle>();
        favorCircle = new ArrayList<Circle>();
        // Fills gameCircle and favorCircle from the user cache. Both were just recreated, so a
        // repeated call does not duplicate entries.
        getCircleId();
        // On a repeat call the list is emptied and the existing firstCircle is reused. On the
        // first call both are created.
        if (mGameCircle != null) {
            mGameCircle.clear();
        } else {
            mGameCircle = new ArrayList<Circle>();
            firstCircle = new Circle();
            firstCircle.circle_id = "all";
            firstCircle.circle_name = "全部";
        }
        // Because firstCircle is always inserted, mGameCircle has at least one element and
        // initViewPager builds at least one page. Example: with 10 category-"2" circles the list
        // holds 11 entries.
        mGameCircle.add(0, firstCircle);
        mGameCircle.addAll(gameCircle);
    }

    public void init() {
        setContentView(R.layout.game_circle_dialog_main);
        mGrids = new ArrayList<GridView>();
        mGameIcon = (ImageView) findViewById(R.id.game_share_img);
        mGameIcon.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.game_viewpager);
        mPointContainer = (LinearLayout) findViewById(R.id.game_share_ll);

        // Must come after the view lookups, because it adds dots to mPointContainer and sets the
        // adapter on mViewPager.
        initViewPager();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.game_share_img:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 按分类筛选游戏圈子和兴趣圈子
     */
    public void getCircleId() {
        // Leaves both lists unchanged when the cached user has no circles. cate_id is compared as
        // a string, and circles with any value other than "2" or "3" are ignored.
        if (UserCache.USER_DATA.circles != null
                && UserCache.USER_DATA.circles.size() > 0) {
            for (int i = 0; i < UserCache.USER_DATA.circles.size(); i++) {
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("2")) {
                    gameCircle.add(UserCache.USER_DATA.circles.get(i));
                }
                if (UserCache.USER_DATA.circles.get(i).cate_id.equals("3")) {
                    favorCircle.add(UserCache.USER_DATA.circles.get(i));
                }
            }
        }
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        // Discards any page list left from an earlier run before rebuilding.
        if (mTempGameCircle != null) {
            mTempGameCircle.clear();
            mTempGameCircle = null;
        }
        // Exact multiple of eight: nums full pages, each filled without a bounds check because the
        // size divides evenly. Example: 16 entries give 2 pages of 8.
        if (mGameCircle.size() % GVIEWNUM == 0) {// 当显示在8个以内
                                                 // 或者显示8的整数倍
            int nums = mGameCircle.size() / GVIEWNUM;
            int u = 0;
            for (int i = 0; i < nums; i++) {
                mTempPoint = new ImageView(context);
                mTempPoint.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mTempPoint.setPadding(0, 0, 15, 0);
                // The first dot starts highlighted to match the pager's initial page 0.
                if (i == 0) {
                    mTempPoint
                            .setImageResource(R.drawable.game_share_selectpoint_icon);
                } else {
                    mTempPoint
                            .setImageResource(R.drawable.game_share_normalpoint_icon);
                }
                mPointContainer.addView(mTempPoint);
                tempGview = null;
                mTempGameCircle = new ArrayList<Circle>();
                tempGview = new GridView(context);
                tempGview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tempGview.setNumColumns(GVIEWNUMCOLS);
                // u carries across pages, so page i takes entries 8*i through 8*i+7.
                for (int j = 0; j < GVIEWNUM; j++) {
                    mTempGameCircle.add(mGameCircle.get(u++));
                }
                GameFavSelectDialogAdapter gameDialogAdapter = new GameFavSelectDialogAdapter(
                        context, mTempGameCircle, gameOrFav);
                tempGview.setAdapter(gameDialogAdapter);
                mGrids.add(tempGview);
            }
        } else if (mGameCircle.size() % GVIEWNUM > 0) {
            int u = 0, nums = mGameCircle.size() / GVIEWNUM;
            for (int i = 0; i < nums + 1; i++) {
                mTempPoint = new ImageView(context);
                mTempPoint.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mTempPoint.setPadding(0, 0, 15, 0);
                if (i == 0) {
                    mTempPoint
                            .setImageResource(R.drawable.game_share_selectpoint_icon);
                } else {
                    mTempPoint
                            .setImageResource(R.drawable.game_share_normalpoint_icon);
                }
                mPointContainer.addView(mTempPoint);
                tempGview = null;
                mTempGameCircle = new ArrayList<Circle>();
                tempGview = new GridView(context);
                // Unlike the full-page branch, these grids fill the parent width, stretch their
                // columns and add 10 pixels of vertical spacing. The two branches therefore lay
                // out their pages differently.
                tempGview.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tempGview.setNumColumns(GVIEWNUMCOLS);
                tempGview.setVerticalSpacing(10);
                tempGview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                for (int j = 0; j < GVIEWNUM; j++) {
                    // Guards the last, partial page so that u never passes the end of mGameCircle.
                    if (u < mGameCircle.size()) {
                        mTempGameCircle.add(mGameCircle.get(u++));
                    }
                }
                GameFavSelectDialogAdapter gameDialogAdapter = new GameFavSelectDialogAdapter(
                        context, mTempGameCircle, gameOrFav);
                tempGview.setAdapter(gameDialogAdapter);
                mGrids.add(tempGview);
            }
        }
        // Serves the prebuilt grids directly. instantiateItem adds mGrids[position] to the pager
        // and returns that same view as the key, which is why isViewFromObject compares by
        // identity. destroyItem only detaches the view, so the grid and its adapter survive and
        // are re-added when the page comes back.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mGrids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container)
                        .removeView((View) mGrids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView((View) mGrids.get(position));
                return mGrids.get(position);
            }
        };

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                /** 显示当前的滑动点，更新其余点 **/
                int count = mPointContainer.getChildCount();
                // Rebuilds the list of dot indices 0..count-1 on every page change.
                mTempPointIndex = null;
                mTempPointIndex = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    mTempPointIndex.add(i);
                }
                // remove(int) removes by position. Since element i equals i, this drops the
                // selected page's own index, leaving only the dots that must be dimmed.
                mTempPointIndex.remove(arg0);
                for (int j = 0; j < mTempPointIndex.size(); j++) {
                    int z = mTempPointIndex.get(j);
                    mTempPoint = (ImageView) mPointContainer.getChildAt(z);
                    mTempPoint
                            .setImageResource(R.drawable.game_share_normalpoint_icon);
                }
                /** 置换当前滑动点 **/
                mTempPoint = (ImageView) mPointContainer.getChildAt(arg0);
                mTempPoint
                        .setImageResource(R.drawable.game_share_selectpoint_icon);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
}
