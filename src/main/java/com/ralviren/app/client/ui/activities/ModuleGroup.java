/*
 * Hosts four tab activities (chat, circle, share, settings) in one frame through the local
 * activity manager, and keeps the tab-bar badges in step with app-wide broadcasts. onCreate builds
 * the tab indicators from the parallel TAGS, LABELS and ICONS arrays. It then registers one
 * receiver for six actions, shows the first tab and computes the chat badge; onDestroy unregisters
 * that receiver. Incoming push messages are routed by type: two types become share broadcasts or a
 * share comment count, and all other types are merged into the static TabChat.chatItems list and
 * stored through DBManager before the chat list is told to refresh. The chat badge is always
 * recomputed from that shared list rather than kept as a running count.
 */
package com.ralviren.app.client.ui.activities;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.redis.MessageBackClass;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.views.BadgeView;

/**
 * 主模块：聊天、圈子、分享、设置四个标签页（标签页为子Activity）
 * 接收各模块的广播：角标、下线、退出、新消息
 */
@SuppressWarnings("deprecation")
public class ModuleGroup extends ActivityGroup implements View.OnClickListener {

	/**
	 * Actions registered in onCreate. The three badge-related ones (chat badge, tabshare, share
	 * badge) all reach the receiver's final branch and are told apart only by the int extra
	 * "type".
	 */
	public static final String ACTION_CHAT_BADGE = "com.ralviren.app.client.module.tabchat.chatBadgeNum";
	public static final String ACTION_TABSHARE = "com.ralviren.app.client.module.tabshare";
	public static final String ACTION_SHARE_BADGE = "com.ralviren.app.client.module.tabshare.shareBadgeNum";
	public static final String ACTION_TO_LOGIN = "com.ralviren.app.client.module.to.login";
	public static final String ACTION_CLOSE = "com.ralviren.app.client.module.close";

	/**
	 * Parallel arrays indexed by tab position: TAGS[i] is the local activity id, LABELS[i] and
	 * ICONS[i] dress the indicator, and mTabIntents[i] must follow the same order, because
	 * switchTab uses one index for all of them.
	 */
	private static final String[] TAGS = { "chat", "circle", "share", "settings" };
	private static final String[] LABELS = { "聊天", "圈子", "分享", "设置" };
	private static final int[] ICONS = { R.drawable.icon_message, R.drawable.group_icon,
			R.drawable.share_sign_icon_normal, R.drawable.setting_btn_selector };

	private FrameLayout mContainer;
	/**
	 * Indicator views by tab index; each carries its index as its tag, so onClick can map a tap
	 * back to switchTab.
	 */
	private View[] mTabs = new View[TAGS.length];
	private Intent[] mTabIntents;
	private BadgeView mChatBadge;
	private BadgeView mShareBadge;
	/**
	 * The same Intent object as mTabIntents[2], so the shareBadgeNum extra put here travels with
	 * the intent that switchTab hands to the local activity manager for the share tab.
	 */
	private Intent mShareIntent;
	/** 未查看的新评论数 */
	private int shareBadgeNum = 0;

	/**
	 * The login and close actions both finish this group; the login case first starts Login, so
	 * the user lands there instead of on an empty task.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MessageBackClass.ACTION_ON_MSG_RECEIVED)) {
				onMsgReceived((ChatMsgEntity) intent.getSerializableExtra("msg"));
			} else if (action.equals(ACTION_TO_LOGIN)) {
				Intent it = new Intent();
				it.setClass(ModuleGroup.this, Login.class);
				startActivity(it);
				finish();
			} else if (action.equals(ACTION_CLOSE)) {
				finish();
			} else {
				// 角标变化 type: 2 分享, 3 聊天
				int type = intent.getIntExtra("type", -1);
				// A missing extra gives -1 and changes nothing. Type 2 resets the share count,
				// writes 0 into the share tab's intent and hides its badge; type 3 recounts unread
				// chat messages.
				if (type == 2) {
					shareBadgeNum = 0;
					mShareIntent.putExtra("shareBadgeNum", shareBadgeNum);
					mShareBadge.hide();
				} else if (type == 3) {
					showChatBadge();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.module_group);
		mContainer = (FrameLayout) findViewById(R.id.module_container);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.module_tabs);
		mShareIntent = new Intent(this, TabShare.class);
		mTabIntents = new Intent[] { new Intent(this, TabChat.class), new Intent(this, TabCircle.class),
				mShareIntent, new Intent(this, TabSettings.class) };
		ImageView[] icons = new ImageView[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) {
			// Inflated with attachToRoot false, so the view gets tabBar's layout params but is
			// only added after it has been configured below.
			mTabs[i] = LayoutInflater.from(this).inflate(R.layout.module_tab_indicator, tabBar, false);
			icons[i] = (ImageView) mTabs[i].findViewById(R.id.tab_icon);
			icons[i].setImageResource(ICONS[i]);
			((TextView) mTabs[i].findViewById(R.id.tab_label)).setText(LABELS[i]);
			mTabs[i].setTag(i);
			mTabs[i].setOnClickListener(this);
			tabBar.addView(mTabs[i]);
		}
		// Badges attach to the chat (index 0) and share (index 2) icons; these indices must stay
		// aligned with TAGS.
		mChatBadge = new BadgeView(this, icons[0]);
		mShareBadge = new BadgeView(this, icons[2]);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CHAT_BADGE);
		filter.addAction(ACTION_TABSHARE);
		filter.addAction(ACTION_SHARE_BADGE);
		filter.addAction(ACTION_TO_LOGIN);
		filter.addAction(ACTION_CLOSE);
		filter.addAction(MessageBackClass.ACTION_ON_MSG_RECEIVED);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the group.
		registerReceiver(receiver, filter);
		// 分享页第一次打开时加载动态
		TabShare.need_run_tabshare_resume = true;
		// The chat tab is shown first. The badge is computed from whatever TabChat.chatItems
		// already holds, and an empty list leaves it hidden.
		switchTab(0);
		showChatBadge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switchTab((Integer) v.getTag());
	}

	/**
	 * 切换标签页：启动（或恢复）该页的Activity，把它的窗口放进内容区
	 */
	private void switchTab(int index) {
		// When the manager already knows this id, it normally reuses the running activity's window
		// rather than recreating it, so switching back keeps a tab's state.
		View decor = getLocalActivityManager().startActivity(TAGS[index], mTabIntents[index]).getDecorView();
		// Only one tab window sits in the container at a time; clearing first keeps the previous
		// window from stacking under the new one.
		mContainer.removeAllViews();
		mContainer.addView(decor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// 按键（返回键）交给当前标签页
		decor.setFocusableInTouchMode(true);
		decor.requestFocus();
		// Exactly one indicator ends up selected, which drives its selected look.
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == index);
		}
	}

	/**
	 * 收到推送消息
	 */
	private void onMsgReceived(ChatMsgEntity entity) {
		// Type 49 is forwarded unchanged on the share broadcast. Type 50 raises the unseen comment
		// count and mirrors it into the share intent, the badge and a broadcast; for example, two
		// type-50 messages give shareBadgeNum 2 and badge text "2".
		if (entity._tp == 49) {
			// 新分享
			Intent it = new Intent("com.ralviren.app.client.module.tabshare_newhare");
			it.putExtra("msg", entity);
			sendBroadcast(it);
		} else if (entity._tp == 50) {
			// 新评论
			shareBadgeNum++;
			mShareIntent.putExtra("shareBadgeNum", shareBadgeNum);
			mShareBadge.setText("" + shareBadgeNum);
			mShareBadge.show();
			Intent it = new Intent("com.ralviren.app.client.module.tabshare_newcomment");
			it.putExtra("shareBadgeNum", shareBadgeNum);
			sendBroadcast(it);
		} else {
			// The merge must run before the refresh broadcast and the badge recount, since both
			// read TabChat.chatItems.
			freshChatItem(entity);
			// 通知聊天列表（及聊天详情）刷新
			sendBroadcast(new Intent(TabChat.FRESH_CHAT_ITEM_LIST));
			showChatBadge();
		}
	}

	/**
	 * 把消息放进所属的会话，会话移到聊天列表最前面，不在该会话界面时未读数加1
	 */
	private void freshChatItem(ChatMsgEntity entity) {
		// The conversation row is read from the database for the current user. If there is none,
		// the message never enters the list, although the caller still sends the refresh broadcast
		// and recounts the badge.
		ChatItem dbItem = DBManager.getInstance().getAItem(entity.chatItemID, UserCache.getUid());
		if (dbItem == null) {
			return;
		}
		ChatItem item = null;
		// Linear search by itemID. A match is removed so it can be reinserted at index 0, and its
		// latest text and time are taken from the database row.
		for (int i = 0; i < TabChat.chatItems.size(); i++) {
			if (TabChat.chatItems.get(i).itemID.equals(dbItem.itemID)) {
				item = TabChat.chatItems.remove(i);
				// 新会话从数据库载入的记录里可能已有这条
				boolean has = false;
				for (int j = 0; j < item.chatList.size(); j++) {
					if (entity._id.equals(item.chatList.get(j)._id)) {
						has = true;
						break;
					}
				}
				if (!has) {
					item.chatList.add(entity);
				}
				item.msg = dbItem.msg;
				item.time = dbItem.time;
				break;
			}
		}
		// The conversation is not in memory, so the database row is used, with its chat history
		// and stored unread count loaded from DBManager.
		if (item == null) {
			item = dbItem;
			item.chatList = DBManager.getInstance().getChatHistoryListByItemID(item.itemID, item.belongAccount, 0);
			item.unReadMsgCount = DBManager.getInstance().getChatItemMsgCount(item.itemID, item.belongAccount);
		}
		// The unread count rises only while PushService.IS_UI_RUNNING is false; for example, a
		// stored count of 3 becomes 4 in that case and stays 3 otherwise.
		if (!PushService.IS_UI_RUNNING) {
			item.unReadMsgCount++;
		}
		// Reinsertion at 0 keeps the most recently active conversation first, and the resulting
		// unread count is written back to the database.
		TabChat.chatItems.add(0, item);
		DBManager.getInstance().updateChatMsgCount(item);
	}

	/**
	 * 聊天标签的角标：全部会话的未读数
	 */
	private void showChatBadge() {
		// For example, conversations with 2, 0 and 5 unread give badge text "7"; a total of 0
		// hides the badge.
		int count = 0;
		for (int i = 0; i < TabChat.chatItems.size(); i++) {
			count += TabChat.chatItems.get(i).unReadMsgCount;
		}
		if (count > 0) {
			mChatBadge.setText("" + count);
			mChatBadge.show();
		} else {
			mChatBadge.hide();
		}
	}
}
