/*
 * Shows news stored locally as chat messages under the GAME_NEWS item for the current user, newest
 * at the bottom. Each time the list is scrolled to the top and comes to rest, it loads ten older
 * items. A chat-details broadcast reloads the list from scratch, and the settings dialog reports
 * back through the handler. A clear request deletes the stored news, blanks the chat-list preview
 * in the database and in TabChat's list, and tells the chat list to refresh.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.adapters.GameNewsListAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.dialog.NewsSettingsDialog;

import java.util.ArrayList;

/**
 * 游戏(学科)新闻列表：新闻是存在本地数据库里的GAME_NEWS聊天消息，滑到顶部时再取更早的
 */
public class GameNewsListActivity extends ZDMBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private static final int PAGE_SIZE = 10;
	private static final int ON_SETTINGS_DIALOG_BACK = 1;
	private Context context;
	private ListView listView;
	private GameNewsListAdapter adapter;
	private ArrayList<ChatMsgEntity> newsList = new ArrayList<ChatMsgEntity>();
	/**
	 * Turns false once a page returns fewer than PAGE_SIZE rows; that stops top-of-list loading
	 * until freshNews runs again.
	 */
	private boolean hasMore = true;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralviren.app.client.fresh.chatdetails")) {
				freshNews();
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1: 0 接收设置已由对话框保存，1 清空新闻
			if (msg.what == ON_SETTINGS_DIALOG_BACK && msg.arg1 == 1) {
				showClearDialog();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, new IntentFilter("com.ralviren.app.client.fresh.chatdetails"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_news_list);
		context = this;
		ImageButton back = (ImageButton) findViewById(R.id.back);
		ImageButton settings = (ImageButton) findViewById(R.id.settings);
		listView = (ListView) findViewById(R.id.listview);
		back.setOnClickListener(this);
		settings.setOnClickListener(this);
		adapter = new GameNewsListAdapter(context, newsList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		freshNews();
	}

	private void freshNews() {
		newsList.clear();
		loadMoreNews();
		// Jumps to the last item, the newest one.
		listView.setSelection(newsList.size() - 1);
	}

	// 取更早的新闻，加在列表前面，返回取到的条数
	private int loadMoreNews() {
		// The current list size is the offset, so each call skips the rows already loaded and asks
		// for up to PAGE_SIZE more.
		ArrayList<ChatMsgEntity> older = DBManager.getInstance().getNewsHistoryListByItemID(
				APPSettings.GAME_NEWS, UserCache.getUid(), newsList.size(), PAGE_SIZE);
		hasMore = older.size() >= PAGE_SIZE;
		newsList.addAll(0, older);
		adapter.notifyDataSetChanged();
		return older.size();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && hasMore) {
			// Selecting the position equal to the number of rows added keeps the former top item
			// in place. With 10 shown and 7 more loaded, the list grows to 17, position 7 is the
			// old first item, and hasMore turns false.
			listView.setSelection(loadMoreNews());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	// 清空新闻
	private void showClearDialog() {
		AlertCustomDialog dialog = new AlertCustomDialog(context, getString(R.string.clear_all),
				new AlertCustomDialog.PositiveListener() {
					@Override
					public void onSureClick() {
						// Removes the stored rows, then blanks the preview text in the database
						// and in memory, so the chat tab no longer shows the last news line.
						DBManager.getInstance().delChatListByItemID(APPSettings.GAME_NEWS, UserCache.getUid());
						DBManager.getInstance().updateChatItemContent(APPSettings.GAME_NEWS, "", "", UserCache.getUid());
						for (int i = 0; i < TabChat.chatItems.size(); i++) {
							if (TabChat.chatItems.get(i).itemID.equals(APPSettings.GAME_NEWS)) {
								TabChat.chatItems.get(i).msg = "";
							}
						}
						freshNews();
						sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					}
				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.settings:
			new NewsSettingsDialog(context, handler, ON_SETTINGS_DIALOG_BACK).show();
			break;
		}
	}
}
