/*
 * Clears stored chat data and caches once the user confirms in a dialog. Each of three rows passes
 * a scope code to showChooseDialog, and the dialog's confirm callback does the work for that
 * scope. Code 1 wipes the image caches, the cache folders, the database tables and the whole
 * in-memory chat list. Code 2 empties only the circle chats and code 3 only the friend chats, and
 * those items stay in the list. Each scope ends by sending the chat-list refresh broadcast and a
 * success toast.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviren.app.client.R;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.AsyncBitmapLoadLocale;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.AsyncBitmapLoaderShare;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.File;

public class ClearRecordActivity extends ZDMBaseActivity implements View.OnClickListener {
	private ImageButton mBackButton;// 返回键
	private Context context;
	private RelativeLayout mFriendsRecordLayout;//好友聊天清空
	private RelativeLayout mCirclesRecordLayout;//游戏圈聊天清空
	private RelativeLayout mOneClearLayout;//所有记录清空
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.settings_clear_record_layout);
		init();
	}

	private void init()
	{
		mBackButton = (ImageButton) findViewById(R.id.settings_clear_record_back_button);
		mFriendsRecordLayout = (RelativeLayout)findViewById(R.id.settings_clear_friends_circles_record_button);
		mCirclesRecordLayout = (RelativeLayout)findViewById(R.id.settings_clear_games_circles_record_button);
		mOneClearLayout = (RelativeLayout)findViewById(R.id.settings_one_clear_record_button);
		mFriendsRecordLayout.setOnClickListener(this);
		mCirclesRecordLayout.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mOneClearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.settings_clear_record_back_button:
			finish();
			break;
		case R.id.settings_one_clear_record_button:
			// Scope codes do not follow the layout order: the clear-all row is 1, the friends row
			// is 3 and the circles row is 2, matching the branches in showChooseDialog.
			showChooseDialog(1, getString(R.string.clear_one_record_tip));
			break;
		case R.id.settings_clear_friends_circles_record_button:
			showChooseDialog(3, getString(R.string.clear_friends_record_tip));
			break;
		case R.id.settings_clear_games_circles_record_button:
			showChooseDialog(2, getString(R.string.clear_circles_record_tip));
			break;
		}
	}

	/**
	 * Nothing is deleted until onSureClick runs, so closing the dialog another way leaves all data
	 * in place.
	 */
	private void showChooseDialog(final int index,String content) {
		AlertCustomDialog dialog = new AlertCustomDialog(context,content, new AlertCustomDialog.PositiveListener() {
			@Override
			public void onSureClick() {
				if (index == 1) {
					// 清空所有的对话
					AsyncBitmapLoader.getInstance().imageCache.clear();
					AsyncBitmapLoaderShare.getInstance().imageCache.clear();
					AsyncBitmapLoadLocale.getInstance().imageCache.clear();
					File mImgShareCacheFoder = new File(APPSettings.IMG_SHARE_PATH);
					File mHeadCacheFoder = new File(APPSettings.HEAD_PATH);
					File mImgCacheFoder = new File(APPSettings.IMG_PATH);
					File mAmrCacheFoder = new File(APPSettings.AMR_PATH);
					File mLogCacheFoder = new File(APPSettings.LOG_PATH);
					// listFiles returns null unless the path is a directory that can be listed, so
					// a missing path or a plain file is skipped instead of being passed to
					// deleteFoder.
					if (mImgShareCacheFoder.exists() && mImgShareCacheFoder.listFiles() != null) {
						R_CommonUtils.deleteFoder(mImgShareCacheFoder);
					}
					if (mHeadCacheFoder.exists() && mHeadCacheFoder.listFiles() != null) {
						R_CommonUtils.deleteFoder(mHeadCacheFoder);
					}
					if (mImgCacheFoder.exists() && mImgCacheFoder.listFiles() != null) {
						R_CommonUtils.deleteFoder(mImgCacheFoder);
					}
					if (mAmrCacheFoder.exists() && mAmrCacheFoder.listFiles() != null) {
						R_CommonUtils.deleteFoder(mAmrCacheFoder);
					}
					if (mLogCacheFoder.exists() && mLogCacheFoder.listFiles() != null) {
						R_CommonUtils.deleteFoder(mLogCacheFoder);
					}
					DBManager.getInstance().delShareData();
					DBManager.getInstance().clearData();
					DBManager.getInstance().clearDataChatItem();
					// Also empties the shared in-memory list, so the chat tab shows no items even
					// before it reloads from the emptied database.
					TabChat.chatItems.clear();
					// Tells any registered receiver that the chat list changed so it can redraw.
					sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					showShortToast(R.string.clear_success);

				} else if (index == 2) {
					// 清空游戏圈聊天记录
					for (int i = 0; i < TabChat.chatItems.size(); i++) {
						// Circle conversations are picked out by the "cirl" prefix on itemID; each
						// match keeps its entry but loses its preview text, in-memory messages and
						// stored rows for the current user.
						if (TabChat.chatItems.get(i).itemID.startsWith("cirl")) {
							TabChat.chatItems.get(i).msg = "";
							TabChat.chatItems.get(i).chatList.clear();
							DBManager.getInstance().delChatListByItemID(TabChat.chatItems.get(i).itemID, UserCache.getUid());
							// Blanks the stored item content so the empty preview persists after
							// the in-memory list is rebuilt.
							DBManager.getInstance().updateChatItemContent(TabChat.chatItems.get(i).itemID, "", "", UserCache.getUid());
						}
					}
					sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					showShortToast(R.string.clear_success);

				} else if (index == 3) {
					// 清空好友聊天记录
					for (int i = 0; i < TabChat.chatItems.size(); i++) {
						// Same per-item clearing as the circle branch, but selecting items whose
						// itemID starts with "usr".
						if (TabChat.chatItems.get(i).itemID.startsWith("usr")) {
							TabChat.chatItems.get(i).msg = "";
							TabChat.chatItems.get(i).chatList.clear();
							DBManager.getInstance().delChatListByItemID(TabChat.chatItems.get(i).itemID, UserCache.getUid());
							DBManager.getInstance().updateChatItemContent(TabChat.chatItems.get(i).itemID, "", "", UserCache.getUid());
						}
					}
					sendBroadcast(new Intent("com.ralviren.app.client.chat.list.fresh"));
					showShortToast(R.string.clear_success);
				}
			}
		});
		dialog.show();
	}
}
