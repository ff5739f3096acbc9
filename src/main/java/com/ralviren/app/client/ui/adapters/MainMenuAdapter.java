/*
 * Backs a four-cell grid menu in which each cell shows an icon and a label taken by position from
 * parallel arrays. getView binds each cell to its own click listener and, on the first render of
 * that position, creates one BadgeView on the cell's icon and keeps it in a field. displayBadge
 * shows or hides a count on one of those badges, and getView re-applies badgeCounts[position] on
 * every render. Each listener hides its badge, logs an analytics event through MobclickAgent, then
 * starts WebBrowser with reload, url and title extras.
 */
package com.ralviren.app.client.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.views.BadgeView;
import com.ralviren.app.client.ui.views.BaseViewHolder;

public class MainMenuAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Cell labels indexed by grid position; their length sets getCount, so imgs and badgeCounts
	 * must have at least as many entries.
	 */
	public String[] img_text = {"新订单", "待出行订单",  "出勤设置", "消息通知"};

	/**
	 * Icon resource for each position, in the same order as img_text.
	 */
	public int[] imgs = {R.drawable.collections_view_as_list, R.drawable.device_access_time,  R.drawable.coach_arrangement_icon, R.drawable.system_message};
	
	/**
	 * Stored count per position, read by getView on each render; a 0 entry hides that cell's
	 * badge.
	 */
	public int[] badgeCounts = new int[4];
	
	private ImageView newOrderImageView = null;

	// 用于新订单数量显示
	private BadgeView newOrderBadgeView;
	// 用于待出行订单数量显示
	private BadgeView orderBadgeView;
	// 用于出勤设置的数量显示
	private BadgeView arrangeBadgeView;
	// 用于消息通知的新消息数量显示
	private BadgeView messageBadgeView;

	/**
	 * The context is used for inflation, BadgeView creation and startActivity, so it must be able
	 * to start activities.
	 */
	public MainMenuAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return img_text.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, as the menu has no separate data objects.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, parent, false);

		}

		TextView textView = BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView imageView = BaseViewHolder.get(convertView, R.id.iv_item);

		imageView.setBackgroundResource(imgs[position]);

		textView.setText(img_text[position]);

		// Each badge field is filled only once, so a badge stays attached to the ImageView from
		// its first render even if a later call passes a different convertView.
		switch (position) {
		case 0:
			convertView.setOnClickListener(newOrderClickListener);
			if (newOrderBadgeView == null)
				newOrderBadgeView = new BadgeView(mContext, imageView);
			break;
		case 1:
			convertView.setOnClickListener(orderClickListener);
			if (orderBadgeView == null)
				orderBadgeView = new BadgeView(mContext, imageView);
			break;
		case 2:
			convertView.setOnClickListener(arrangeClickListener);
			if (arrangeBadgeView == null)
				arrangeBadgeView = new BadgeView(mContext, imageView);
			break;
		case 3:
			convertView.setOnClickListener(messageClickListener);
			if(messageBadgeView == null)
				messageBadgeView = new BadgeView(mContext, imageView);
			break;
		}
		// Re-applies the stored count so that a redraw keeps badges in step with badgeCounts.
		displayBadge(position, badgeCounts[position]);
		return convertView;
	}

	
	/**
	 * Picks the badge for positions 0 to 3 and ignores any other position; it does nothing until
	 * getView has created that badge. For example, displayBadge(1, 3) sets "3" on the second cell
	 * and shows it, while displayBadge(1, 0) hides it. badgeCounts is not updated here, so the
	 * next getView shows the stored value again.
	 */
	public void displayBadge(int position, int num) {
		switch (position) {
		case 0:
			if (newOrderBadgeView != null) {
				if(num == 0)
					newOrderBadgeView.hide();
				else {
					newOrderBadgeView.setText(String.valueOf(num));
					if(!newOrderBadgeView.isShown()) {
						newOrderBadgeView.show();
					}
				}
			}
			break;
		case 1:
			if (orderBadgeView != null) {
				if(num == 0) 
					orderBadgeView.hide();
				else {
					orderBadgeView.setText(String.valueOf(num));
					if(!orderBadgeView.isShown()) {
						orderBadgeView.show();
					}
				}
			}
			break;
		case 2:
			if (arrangeBadgeView != null) {
				if(num == 0) 
					arrangeBadgeView.hide();
				else {
					arrangeBadgeView.setText(String.valueOf(num));
					if(!arrangeBadgeView.isShown()) {
						arrangeBadgeView.show();
					}
				}
			}
			break;
		case 3:
			if(messageBadgeView != null) {
				if(num == 0)
					messageBadgeView.hide();
				else {
					messageBadgeView.setText(String.valueOf(num));
					if(!messageBadgeView.isShown()) {
						messageBadgeView.show();
					}
				}
			}
			break;
		}
	}

	/**
	 * Hides the badge without clearing badgeCounts[0], so a later getView restores the stored
	 * count.
	 */
	private View.OnClickListener newOrderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			newOrderBadgeView.hide();
			MobclickAgent.onEvent(mContext, "coach_pendingOrder");

			// The reload, url and title extras are handed to WebBrowser; the other three listeners
			// build the same intent with their own url and title.
			Intent intent = new Intent();
			intent.putExtra("reload", true);
			intent.putExtra("url", "https://www.service.example/?method=coach.pendingOrder");
			intent.putExtra("title", "待确认的订单");
			intent.setClass(mContext, WebBrowser.class);
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener orderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			orderBadgeView.hide();

			MobclickAgent.onEvent(mContext, "coach_order");

			Intent intent = new Intent();
			intent.putExtra("reload", true);
			intent.putExtra("url", "https://www.service.example/?method=coach.order");
			intent.putExtra("title", "等待陪练的订单");
			intent.setClass(mContext, WebBrowser.class);
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener arrangeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			arrangeBadgeView.hide();

			MobclickAgent.onEvent(mContext, "coach_timeArrangement");

			Intent intent = new Intent();
			intent.putExtra("reload", true);
			intent.putExtra("url", "https://www.service.example/?method=coach.timeArrangement");
			intent.putExtra("title", "出勤设置");
			intent.setClass(mContext, WebBrowser.class);
			mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener messageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			messageBadgeView.hide();
			
			MobclickAgent.onEvent(mContext, "message_msgList");
			
			Intent intent = new Intent();
			intent.putExtra("reload", true);
			intent.putExtra("url", "https://www.service.example/?method=message.msgList");
			intent.putExtra("title", "消息列表");
			intent.setClass(mContext, WebBrowser.class);
			mContext.startActivity(intent);
		}
	};
	
}
