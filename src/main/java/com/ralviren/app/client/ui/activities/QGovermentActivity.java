/*
 * Shows a bold dark title followed by grey body text, and lets the user open the chat whose itemID
 * is "PUB_ACCOUNT". onCreate sets the layout and then calls init, which fills the text and wires
 * both buttons to onClick. onClick finds or creates that chat item in the shared static list
 * TabChat.chatItems and moves it to the front. It then sets static fields on ChatDetails before
 * starting that activity.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class QGovermentActivity extends ZDMBaseActivity implements
		View.OnClickListener {
	private Context context;
	private TextView mTextView;
	private ImageButton mBackButton;
	private Button mCheckMsgButton;
	public static Friend mFriend;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that init and onClick can load strings and start activities through it.
		context = this;
		setContentView(R.layout.q_goverment_layout);
		init();
	}
	private void init() {
		mTextView = (TextView) findViewById(R.id.q_goverment_content);
		mBackButton = (ImageButton) findViewById(R.id.q_goverment_back_button);
		mCheckMsgButton = (Button) findViewById(R.id.q_goverment_check_msg_button);
		// Both strings pass through DataUtil.ToDBC before being joined, so the span offsets below
		// come from the converted title's length.
		String titleString = DataUtil
				.ToDBC(R_CommonUtils.getString(context,
						R.string.settings_version_function_title));
		String contentString = DataUtil
				.ToDBC(R_CommonUtils
						.getString(context,
								R.string.settings_goverment_function_content));
		// The title covers [0, titleLength) and the body covers [titleLength, end); for a
		// 5-character title and a 20-character body, the dark bold spans 0..5 and the grey spans
		// 5..25.
		SpannableString msp = new SpannableString(titleString + contentString);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(51, 51, 51)), 0,
				titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
				titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)),
				titleString.length(), msp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(msp);
		mBackButton.setOnClickListener(this);
		mCheckMsgButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		ChatItem chatItemopa;
		Intent intent;
		switch (v.getId()) {
		case R.id.q_goverment_back_button:
			finish();
			break;
		case R.id.q_goverment_check_msg_button:
			// A linear search where the first match wins; the return after launching skips the
			// creation path below.
			for (int i = 0; i < TabChat.chatItems.size(); i++) {
				if (TabChat.chatItems.get(i).itemID.equals("PUB_ACCOUNT")) {
					ChatDetails.SHOW_RIGHT_BTN = true;
					ChatDetails.CHAT_ITEM = TabChat.chatItems.get(i);
					ChatDetails.SEND_MSG_METHOD = "chat.sendMessageToFriend";
					TabChat.chatItems.get(i).unReadMsgCount = 0;
					// The count is zeroed first, so the database stores 0.
					DBManager.getInstance().updateChatMsgCount(
							TabChat.chatItems.get(i));	
					TabChat.chatItems.get(i).setALLMsgHasReaded();
					ChatItem chatItem = TabChat.chatItems.get(i);
					// Moves the item to the front. Changing the list while indexing it works only
					// because the method returns right after.
					TabChat.chatItems.remove(i);
					TabChat.chatItems.add(0, chatItem);
					intent = new Intent();
					intent.setClass(context, ChatDetails.class);
					context.startActivity(intent);
					return;
				}
			}
			// No existing entry was found, so a new one is built, placed first in the list and
			// saved to the database.
			chatItemopa = new ChatItem();
			chatItemopa.itemID = "PUB_ACCOUNT";
			chatItemopa.userName = "Ai learning\u5b98\u65b9";
			chatItemopa.chatList = new ArrayList<>();
			chatItemopa.toID = "4";
			chatItemopa.belongAccount = UserCache.getUid();
			TabChat.chatItems.add(0, chatItemopa);
			// 保存
			DBManager.getInstance().addChatItem(chatItemopa);
			// The same static setup as the found path. It must be set before startActivity because
			// ChatDetails reads these fields.
			ChatDetails.SHOW_RIGHT_BTN = true;
			ChatDetails.CHAT_ITEM = chatItemopa;
			ChatDetails.SEND_MSG_METHOD = "chat.sendMessageToFriend";
			chatItemopa.unReadMsgCount = 0;
			chatItemopa.setALLMsgHasReaded();
			intent = new Intent();
			intent.setClass(context, ChatDetails.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
