/*
 * Popup window holding a ListView of ActionItem rows. addAction appends to the list that the inner
 * adapter reads directly and then tells the adapter to refresh. A row tap dismisses the popup and
 * then passes the item and its position to the listener, if one is set. show drops the popup below
 * an anchor view, sized as given to the constructor.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏右侧按钮下方弹出的菜单
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;

	private ListView mListView;

	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		// Focusable and outside-touchable, with a background drawable set, so a touch outside the
		// popup closes it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xE0333333));

		mListView = new ListView(context);
		mListView.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are plain TextViews built in code; a recycled row keeps its styling and
				// only gets a new text and icon.
				TextView textView = (TextView) convertView;
				if (textView == null) {
					textView = new TextView(mContext);
					textView.setTextColor(Color.WHITE);
					textView.setTextSize(14);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					// Padding and drawable padding are raw pixels, not scaled by density.
					textView.setPadding(20, 15, 20, 15);
					textView.setSingleLine(true);
					textView.setCompoundDrawablePadding(10);
				}
				ActionItem item = mActionItems.get(position);
				textView.setText(item.mTitle);
				textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return textView;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs after dismiss, so it sees the popup already closed.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		setContentView(mListView);
	}

	/**
	 * 在 anchor 下方弹出菜单
	 */
	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	public void addAction(ActionItem action) {
		mActionItems.add(action);
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
