/*
 * Shows a dialog where the user edits a nickname. The field is prefilled with an optional default
 * and limited by an input filter that measures GB18030 bytes. Pressing send packs the text into a
 * Message under the key "content", using the what code given at construction, posts it to the
 * caller's Handler and closes the dialog; cancel only closes it. Views are bound in onCreate, so
 * the click handlers rely on it having run first.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralviren.app.client.R;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;

public class EditNickNameDialog extends Dialog implements View.OnClickListener
{
	public static final String RESULT = "CusListDialog.onItemClicked.result";
	private EditText editText;
	private Button send;
	private Button cancle;
	/**
	 * Stays -1 unless a constructor that takes a Handler sets the caller's message code.
	 */
	private int what = -1;
	private String defaultStr = "";

	public EditNickNameDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	public EditNickNameDialog(Context context, Handler handler, int clickedSend)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = clickedSend;
	}
	
	public EditNickNameDialog(Context context, Handler handler, int clickedSend,String defaultStr)
	{
		super(context, R.style.CusListDialog);
		this.context = context;
		this.handler = handler;
		this.what = clickedSend;
		this.defaultStr=defaultStr;
	}

	protected EditNickNameDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	private Context context;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_circle_nickname_dialog);
		editText = (EditText) findViewById(R.id.msg_edit);
		send = (Button) findViewById(R.id.btn_send);
		cancle = (Button) findViewById(R.id.btn_cancel);
		
		if(!R_CommonUtils.isEmpty(defaultStr)){
			editText.setText(defaultStr);
			// Placing the cursor after the default text lets the user append to it or delete from
			// its end at once.
			editText.setSelection(defaultStr.length());
		}
		send.setOnClickListener(this);
		cancle.setOnClickListener(this);
		// Caps the nickname at 10 bytes in GB18030 encoding
		InputFilter inputFilter = new InputFilter()
		{

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{
				try
				{
					// Both lengths are whole-string byte counts, and the current text is measured
					// in full. For example, with "abcd" (4 bytes) typed, pasting two CJK
					// characters (2 bytes each in GB18030) gives 4 + 4 = 8 and passes, while five
					// such characters give 14 and are refused.
					int destLen = dest.toString().getBytes("GB18030").length;
					int sourceLen = source.toString().getBytes("GB18030").length;
					Log.i("AAA", "filter=" + (destLen + sourceLen));
					if (destLen + sourceLen > 10)
					{
						Toast.makeText(
								context,
								context.getResources()
										.getString(R.string.circle_nickname_length),
								Toast.LENGTH_SHORT).show();
						// Returning an empty string makes the widget insert nothing, so the
						// over-long edit is dropped whole rather than truncated.
						source = "";
					}
					else if (source.length() < 1 && (dend - dstart) >= 1)
					{
						// An empty source with a non-empty replaced range is a deletion, and
						// returning empty lets it go through.
						source = "";
					}
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					// If GB18030 is not available, the edit is refused.
					source = "";
				}
				return source;
			}
		};
		editText.setFilters(new InputFilter[] { inputFilter });
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_send:
			sendMsg();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void sendMsg()
	{
		String content = editText.getText().toString();
		// The handler receives the raw text, which may be empty because send does not check it.
		Message message=new Message();
		message.what=what;
		Bundle bundle=new Bundle();
		bundle.putString("content", content);
		message.setData(bundle);
		handler.sendMessage(message);	
		dismiss();
	}
}
