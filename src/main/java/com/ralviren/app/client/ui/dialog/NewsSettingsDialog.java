/*
 * Shows a settings popup for the current user's GAME_NEWS chat entry, with one button that toggles
 * whether its notices are received and one that asks for its messages to be cleared. onCreate
 * reads the entry through DBManager using UserCache's uid, then sets the toggle's label and
 * background from its MSG_NOTICE flag. onClick writes the flipped flag back through DBManager and
 * updates the label and background. sendMSG then posts a Message to the handler and dismisses the
 * dialog.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;

public class NewsSettingsDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Handler handler = null;
	private int what = -1;
	private ImageButton clearMsg;
	private TextView getNewsTv;
	private ImageButton getNews;
	private ChatItem chatItem;
	private Context context;

	public NewsSettingsDialog(Context context, Handler handler, int what) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = what;
	}

	protected NewsSettingsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.news_settings_dialog);

		getNews = (ImageButton) findViewById(R.id.get_news);
		getNewsTv = (TextView) findViewById(R.id.get_news_tv);
		clearMsg = (ImageButton) findViewById(R.id.clear_msg);
		// chatItem is read only once, here, so onClick chooses the flip direction from this
		// snapshot and not from the database.
		chatItem = DBManager.getInstance().getAItem("GAME_NEWS",
				UserCache.getUid());
		if (chatItem.MSG_NOTICE) {

			getNewsTv.setText("接收学科新闻");
			getNews.setBackgroundResource(R.drawable.not_accept_news_pressed_bg);
		} else {
			getNewsTv.setText("不接收学科新闻");
			getNews.setBackgroundResource(R.drawable.accept_news_btn_normal_bg);
		}

		clearMsg.setOnClickListener(this);
		getNews.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_news:
			if (chatItem.MSG_NOTICE) {
				getNewsTv.setText("不接收学科新闻");
				getNews.setBackgroundResource(R.drawable.accept_news_btn_normal_bg);
				DBManager.getInstance().setChatItemNoticeStatus("GAME_NEWS", false,
						UserCache.getUid());
			} else {
				getNews.setBackgroundResource(R.drawable.not_accept_news_pressed_bg);
				DBManager.getInstance().setChatItemNoticeStatus("GAME_NEWS", true,
						UserCache.getUid());
				getNewsTv.setText("接收学科新闻");
			}
			// arg1 is 0 for a toggle and 1 for a clear request, while message.what carries the
			// code that was given to the constructor.
			sendMSG(0);
			break;
		case R.id.clear_msg:
			sendMSG(1);
			break;
		default:
			break;
		}
	}

	private void sendMSG(int what) {
		Message message = new Message();
		message.what = this.what;
		message.arg1 = what;
		// handler is assigned only by the three-argument constructor.
		handler.sendMessage(message);
		dismiss();
	}
}
