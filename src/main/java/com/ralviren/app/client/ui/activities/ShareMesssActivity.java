/*
 * Lists share notifications for the current user, read from DBManager, in a ListView through
 * ShareMessageAdapter. Tapping a row builds a ShareEntity from that row's targetShare and opens
 * CommentMoreActivity with it. The clear button asks for confirmation, deletes the stored notices,
 * reloads the list and hands it to the adapter.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.ui.adapters.ShareMessageAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;

import java.util.ArrayList;

public class ShareMesssActivity extends ZDMBaseActivity implements View.OnClickListener{
	
	private ListView listView;
	private ShareMessageAdapter adapter;
	private Context context;
	private Button mSureButton;
	private ImageButton mBackButton;
	ArrayList<ChatMsgEntity> messageList;
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_message_main);
		context = this;
		init();
	}
	
	private void init() {
		listView = (ListView) findViewById(R.id.listview);
		mSureButton = (Button) findViewById(R.id.share_message_del_button);
		mBackButton = (ImageButton) findViewById(R.id.share_message_back_button);
		mSureButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		// The empty list created here is replaced at once by the database result on the next line.
		if (messageList == null) {
			messageList = new ArrayList<ChatMsgEntity>();
		}
		messageList = DBManager.getInstance().getShareNotice(UserCache.getUid());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.nickname = UserCache.USER_DATA.nickname;
				shareEntity.uid = UserCache.getUid();
				shareEntity.share_id = messageList.get(position).targetShare.share_id;
				shareEntity.content = messageList.get(position).targetShare.content;
				// share_time is stored as text and parsed with Long.valueOf, which throws
				// NumberFormatException on non-numeric text.
				shareEntity.share_time = Long.valueOf(messageList.get(position).targetShare.share_time);
				// Splits on commas and keeps the first length-1 pieces, each cut to the text
				// between its first and last double quote. For example, the piece ["a.jpg" becomes
				// a.jpg.
				String[] picstr = messageList.get(position).targetShare.pictures.split(",");
				String[] endStrPic = new String[picstr.length-1];
				for (int i = 0; i < picstr.length-1; i++) {
					String picture = picstr[i];
					picture = picture.substring(picture.indexOf('"') + 1, picture.lastIndexOf('"'));
					endStrPic[i] = picture;
				}
				shareEntity.pictures = endStrPic;
				Intent it = new Intent();
				it.putExtra("shareEntity", shareEntity);
				it.setClass(context, CommentMoreActivity.class);
				context.startActivity(it);
			}
		});
		adapter = new ShareMessageAdapter(context,messageList);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_message_back_button:
			finish();
			break;
		case R.id.share_message_del_button:
			AlertCustomDialog dialog = new AlertCustomDialog(context, "你确定要清空列表消息吗？",
					new AlertCustomDialog.PositiveListener() {
				@Override
				public void onSureClick() {
					DBManager.getInstance().deleteShareNotice(UserCache.USER_DATA._id);
					messageList = DBManager.getInstance().getShareNotice(UserCache.USER_DATA._id);
					// messageList is reassigned, so the adapter is handed the new list; the row
					// click listener also reads this field and so sees the reloaded rows.
					adapter.setAdatpterData(messageList);
					adapter.notifyDataSetChanged();
				}
			});
			dialog.show();
			break;
		}
	}
	
}
