/*
 * Shows a settings dialog for a group chat and reports the user's choice to the caller through a
 * Handler. The constructor's isManager flag picks one of two layouts; only managers get the rename
 * button, and the quit label changes with it. On each tap, sendMSG posts a Message whose what is
 * the code given to the constructor and whose arg1 names the action, then closes the dialog. The
 * voice button also flips a stored "voicestatus" preference before reporting.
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
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.utils.DataUtil;

public class GroupChatSettingsDialog extends Dialog implements
		android.view.View.OnClickListener {
	/**
	 * Receiver of the chosen action; sendMSG needs it set, which only the four-argument
	 * constructor does.
	 */
	private Handler handler = null;
	/**
	 * Tag copied into every outgoing Message.what, so the receiver can tell these messages from
	 * its other ones.
	 */
	private int what = -1;
	private ImageButton addMumbers;
	private ImageButton clearMsg;
	private ImageButton msgNotice;
	private ImageButton quitAndDelete;
	private ImageButton modifyGroupName;
	private ImageButton mEarphone;
	private TextView quitDeleteText;
	private TextView mEarphoneText;
	private Context context;
	private boolean isManager;

	public GroupChatSettingsDialog(Context context, Handler handler, int what,
			boolean isManager) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = what;
		this.isManager = isManager;
	}

	protected GroupChatSettingsDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		if (isManager) {
			setContentView(R.layout.group_chat_settings_dialog);
		} else {
			setContentView(R.layout.group_chat_settings_normal);
		}

		addMumbers = (ImageButton) findViewById(R.id.add_mumbers);
		clearMsg = (ImageButton) findViewById(R.id.clear_msg);
		msgNotice = (ImageButton) findViewById(R.id.new_msg_notice);
		quitAndDelete = (ImageButton) findViewById(R.id.quit_and_delete);
		mEarphone = (ImageButton) findViewById(R.id.voice_and_earphone);
		quitDeleteText = (TextView) findViewById(R.id.quit_delete_text);
		mEarphoneText = (TextView) findViewById(R.id.earphone_text);

		// The button text and icon come from the saved "voicestatus" value, so the dialog reflects
		// the last choice stored through DataUtil.
		if (DataUtil.getStringXmlData(context, "uid", "voicestatus")
				.equals("all")) {
			mEarphoneText
					.setText(context.getResources().getText(
							R.string.earphone));
			mEarphone
					.setBackgroundResource(R.drawable.btn_chat_dialog_earphone_model);
		} else {
			mEarphoneText.setText(context.getResources().getText(
					R.string.voice));
			mEarphone
					.setBackgroundResource(R.drawable.btn_chat_dialog_voice_model);
		}

		if (isManager) {
			// The rename button is looked up and given a listener only in the manager layout, so
			// only managers can reach the modify_group_name case.
			modifyGroupName = (ImageButton) findViewById(R.id.modify_group_name);
			quitDeleteText.setText("退出并删除");
			modifyGroupName.setOnClickListener(this);
		} else {
			quitDeleteText.setText("退出");
		}
		// The notice icon mirrors the chat item's current MSG_NOTICE flag.
		if (ChatDetails.CHAT_ITEM.MSG_NOTICE) {
			msgNotice.setBackgroundResource(R.drawable.received_msg);
		} else {
			msgNotice.setBackgroundResource(R.drawable.unreceived_msg);
		}

		addMumbers.setOnClickListener(this);
		clearMsg.setOnClickListener(this);
		msgNotice.setOnClickListener(this);
		quitAndDelete.setOnClickListener(this);
		mEarphone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_mumbers:
			sendMSG(ChatDetails.TYPE_ADD_MUMBER);
			break;
		case R.id.clear_msg:
			sendMSG(ChatDetails.TYPE_CLEAR_MSG);
			break;
		case R.id.new_msg_notice:
			// The icon switches to the opposite of the current flag; this dialog reads MSG_NOTICE
			// but does not change it.
			if (ChatDetails.CHAT_ITEM.MSG_NOTICE) {
				msgNotice.setBackgroundResource(R.drawable.unreceived_msg);
			} else {
				msgNotice.setBackgroundResource(R.drawable.received_msg);
			}
			sendMSG(ChatDetails.TYPE_MSG_NOTICE);
			break;
		case R.id.quit_and_delete:
			sendMSG(ChatDetails.TYPE_QUIT_AND_DELETE);
			break;
		case R.id.modify_group_name:
			sendMSG(ChatDetails.TYPE_MODIFY_GROUP_NAME);
			break;
		case R.id.voice_and_earphone:
			// Each tap flips the stored value between "all" and "earphone" before the choice is
			// reported.
			if (DataUtil.getStringXmlData(context, "uid", "voicestatus")
					.equals("all")) {
				DataUtil.saveStringToXml(context, "uid", "voicestatus",
						"earphone");
				mEarphoneText
						.setText(context.getResources().getText(
								R.string.earphone));
				mEarphone
						.setBackgroundResource(R.drawable.btn_chat_dialog_earphone_model);
			} else {
				DataUtil.saveStringToXml(context, "uid", "voicestatus",
						"all");
				mEarphoneText.setText(context.getResources().getText(
						R.string.voice));
				mEarphone
						.setBackgroundResource(R.drawable.btn_chat_dialog_voice_model);
			}
			sendMSG(ChatDetails.TYPE_VOICE_EARPHONE);
			break;
		default:
			break;
		}
	}

	private void sendMSG(int what) {
		Message message = new Message();
		// what carries the caller's tag and arg1 carries the action type, such as
		// ChatDetails.TYPE_CLEAR_MSG.
		message.what = this.what;
		message.arg1 = what;
		handler.sendMessage(message);
		// Every action closes the dialog right after its message is posted, so each opening
		// reports at most one choice.
		dismiss();
	}
}
