/*
 * Shows a dialog that lays out a list of circles as swipeable pages of grids, with a row of dots
 * marking the current page. The list constructor copies the given circles behind a leading entry
 * with id "all", and onCreate then calls initViewPager, which cuts the list into pages of GVIEWNUM
 * items in GVIEWNUMCOLS columns. Each page is a GridView backed by a GameFavSelectDialogAdapter,
 * and each page also gets one dot ImageView in mPointContainer. A page-change listener keeps the
 * dots in step with the pager, and tapping the header image closes the dialog.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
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
import com.ralviren.app.client.ui.adapters.GameFavSelectDialogAdapter;

import java.util.ArrayList;

public class GameFavSelectDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;

	private ViewPager mViewPager;
	private ArrayList<GridView> mGrids;
	/**
	 * Full list shown by the dialog, with the "all" entry at index 0; initViewPager reads it, and
	 * only the list constructor fills it.
	 */
	private ArrayList<Circle> mGameCircle = null;
	private GridView tempGview;
	/**
	 * Items of the page being built; a new list is made for each page, and each adapter keeps its
	 * own list.
	 */
	private ArrayList<Circle> mTempGameCircle = null;
	private ImageView mGameIcon;
	private ArrayList<Integer> mTempPointIndex = null;
	private ImageView mTempPoint;
	private int gameOrFav;
	private Circle firstCircle;
	// 指示小圆点的容器
	private LinearLayout mPointContainer;
	/**
	 * Items per page: two rows of GVIEWNUMCOLS columns.
	 */
	private final int GVIEWNUM = 8;
	private final int GVIEWNUMCOLS = 4;

	public GameFavSelectDialog(Context context) {
		super(context, R.style.CusListDialog);
		this.context = context;
	}

	public GameFavSelectDialog(Context context,
			ArrayList<Circle> gameCircleList, int isGameOrFave) {
		super(context, R.style.CusListDialog);
		this.context = context;
		gameOrFav = isGameOrFave;

		// The field is still null when the constructor runs, so the else branch builds the list
		// and the "all" entry.
		if (null != mGameCircle) {
			mGameCircle.clear();
		} else {
			mGameCircle = new ArrayList<Circle>();
			firstCircle = new Circle();
			firstCircle.circle_id = "all";
			firstCircle.circle_name = "全部";
		}

		// The "all" entry goes first, so a list of n circles fills n + 1 slots.
		mGameCircle.add(0, firstCircle);

		mGameCircle.addAll(gameCircleList);

	}

	protected GameFavSelectDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_circle_dialog_main);
		mGrids = new ArrayList<GridView>();

		mGameIcon = (ImageView) findViewById(R.id.game_share_img);
		// The header image is the dialog's close control, handled in onClick.
		mGameIcon.setOnClickListener(this);

		mViewPager = (ViewPager) this.findViewById(R.id.game_viewpager);
		mPointContainer = (LinearLayout) this.findViewById(R.id.game_share_ll);

		// 初始化
		initViewPager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.game_share_img:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化init方法 mTempGameCircles
	 */
	private void initViewPager() {

		if (null != mTempGameCircle) {
			mTempGameCircle.clear();
			mTempGameCircle = null;
		}

		// Number of full pages. Example: 10 slots with GVIEWNUM 8 gives n = 1 and a remainder of
		// 2, so the second branch builds 2 pages holding 8 and 2 items.
		int n = mGameCircle.size() / GVIEWNUM;

		// An exact multiple needs no short last page, so each of the n pages takes exactly
		// GVIEWNUM items without a bounds check.
		if (mGameCircle.size() % GVIEWNUM == 0) {

			int addSelf = 0;

			for (int i = 0; i < n; i++) {
				mTempPoint = new ImageView(context);
				mTempPoint.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mTempPoint.setPadding(0, 0, 15, 0);
				// The first dot starts out highlighted because the pager opens on page 0.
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

				for (int j = 0; j < GVIEWNUM; j++) {
					mTempGameCircle.add(mGameCircle.get(addSelf++));
				}
				GameFavSelectDialogAdapter gameDialogAdapter = new GameFavSelectDialogAdapter(
						context, mTempGameCircle, gameOrFav);

				tempGview.setAdapter(gameDialogAdapter);
				mGrids.add(tempGview);
			}

		} else if (mGameCircle.size() % GVIEWNUM > 0) {

			int addSelf = 0;

			// One extra page holds the remainder, and the bounds check in the inner loop stops
			// filling it early.
			for (int i = 0; i < (n + 1); i++) {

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
				tempGview.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				tempGview.setNumColumns(GVIEWNUMCOLS);
				tempGview.setVerticalSpacing(15);
				tempGview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

				for (int j = 0; j < GVIEWNUM; j++) {
					if (addSelf < mGameCircle.size()) {
						mTempGameCircle.add(mGameCircle.get(addSelf++));
					} else {
						break;
					}
				}
				GameFavSelectDialogAdapter gameDialogAdapter = new GameFavSelectDialogAdapter(
						context, mTempGameCircle, gameOrFav);

				tempGview.setAdapter(gameDialogAdapter);
				mGrids.add(tempGview);
			}

		}

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the GridView itself, so a page's object and its view are
				// the same reference.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mGrids.size();
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager) container).removeView(mGrids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(mGrids.get(position));
				return mGrids.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {

				// One dot exists per page, so the child count equals the page count.
				int n = mPointContainer.getChildCount();
				mTempPointIndex = null;

				mTempPointIndex = new ArrayList<Integer>();

				for (int i = 0; i < n; i++) {
					mTempPointIndex.add(i);
				}

				// remove(int) deletes by position, and position i holds value i, so this drops the
				// selected page's index and leaves every other dot's index.
				mTempPointIndex.remove(arg0);

				for (int j = 0; j < mTempPointIndex.size(); j++) {
					int z = mTempPointIndex.get(j);
					mTempPoint = (ImageView) mPointContainer.getChildAt(z);
					mTempPoint
							.setImageResource(R.drawable.game_share_normalpoint_icon);
				}

				// The selected page's dot is set last, after every other dot has been reset to the
				// normal icon.
				mTempPoint = (ImageView) mPointContainer.getChildAt(arg0);
				mTempPoint
						.setImageResource(R.drawable.game_share_selectpoint_icon);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
