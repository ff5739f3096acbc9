/*
 * Displays a message with a single OK button. Tapping OK runs the optional PositiveListener
 * callback first and then dismisses the dialog.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;

public class CommonOneBtnDialog extends Dialog implements
		View.OnClickListener {

	private Context context;
	private TextView contentTextView;
	/**
	 * Defaults to empty, so the one-argument constructor shows a blank message.
	 */
	private String text = "";
	private Button ok;
	private CommonOneBtnDialog.PositiveListener mPositiveListener = null;

	public interface PositiveListener {
		void onSureClick();
	}

	/**
	 * Uses the default dialog theme and leaves the listener null.
	 */
	public CommonOneBtnDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CommonOneBtnDialog(Context context, String text) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.text = text;
	}

	public CommonOneBtnDialog(Context context, String text, CommonOneBtnDialog.PositiveListener listener) {
		super(context, R.style.CusListDialog);
		this.context = context;
		this.text = text;
		this.mPositiveListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_one_btn_dialog);
		contentTextView = (TextView) findViewById(R.id.msg);
		// The text is applied in onCreate, so it must be supplied through a constructor before the
		// dialog is first shown.
		contentTextView.setText(text);
		ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// The listener is null unless the three-argument constructor was used; in that case OK
			// just closes the dialog.
			if (mPositiveListener != null) {
				mPositiveListener.onSureClick();
			}
			dismiss();
			break;
		}
	}
}
