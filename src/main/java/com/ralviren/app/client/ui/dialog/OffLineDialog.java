/*
 * Modal notice with one OK button that shows the given text, or a built-in message when the text
 * is null or empty. On OK it clears ZDMBaseActivity.OFF_LINE_FROM_UID and then closes.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.ZDMBaseActivity;

/**
 * 账号在其他设备登录、本机被下线时，在登录界面弹出的提示；确定后留在登录界面重新登录
 */
public class OffLineDialog extends Dialog implements View.OnClickListener {

	private String text;

	public OffLineDialog(Context context, String text) {
		super(context, R.style.CusListDialog);
		this.text = text;
		// Not cancelable, so the back key and outside touches don't close it; only the button
		// does.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_one_btn_dialog);
		TextView msg = (TextView) findViewById(R.id.msg);
		msg.setText(TextUtils.isEmpty(text) ? "您的账号已在其他设备登录，您已被迫下线。如非本人操作，请尽快修改密码。" : text);
		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 提示已看过，回到登录界面时不再弹出
		ZDMBaseActivity.OFF_LINE_FROM_UID = false;
		dismiss();
	}
}
