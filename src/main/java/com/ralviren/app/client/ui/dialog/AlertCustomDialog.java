/*
 * Shows a confirm dialog with an optional title, a message and two buttons, and reports which
 * button was pressed through the PositiveListener or NegativeListener interface. The constructors
 * only store texts and listeners. onCreate inflates the layout, applies any non-empty title and
 * button labels, and wires both buttons to onClick, which calls the matching listener and then
 * dismisses.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.utils.R_CommonUtils;

public class AlertCustomDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	private Button positiveButton;
	private Button negativeButton;
	/**
	 * Texts default to empty strings, so onCreate keeps the layout's title visibility and button
	 * labels unless a constructor supplies non-empty values.
	 */
	private String title = "";
	private TextView titleTextView;
	private String contentMsg = "";
	private String rContentMsg = "";
	private String lContentMsg = "";
	private TextView msgTextView;
	private PositiveListener mPositiveListener = null;
	private NegativeListener mNegativieListener = null;
	
	public AlertCustomDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * This constructor and the three after it apply the CusListDialog style. The single-Context
	 * and cancelable constructors use the platform default theme and set no listeners.
	 */
	public AlertCustomDialog( Context context, String content, PositiveListener positiveListener) {
		super( context, R.style.CusListDialog );
		this.context = context;
		contentMsg = content;
		mPositiveListener = positiveListener;
	}
	
	public AlertCustomDialog( Context context, String content,
			PositiveListener positiveListener, NegativeListener negativieListener) {
		super( context, R.style.CusListDialog );
		this.context = context;
		contentMsg = content;
		mPositiveListener = positiveListener;
		mNegativieListener = negativieListener;
	}
	
	 
	/**
	 * rContent labels the negative button and lContent the positive one, as applied in onCreate.
	 */
	public AlertCustomDialog( Context context,  String content,
			String rContent, String lContent,
			PositiveListener positiveListener, NegativeListener negativieListener) {
		super( context, R.style.CusListDialog );
		this.context = context;
		contentMsg = content;
		rContentMsg = rContent;
		lContentMsg = lContent;
		mPositiveListener = positiveListener;
		mNegativieListener = negativieListener;
	}
	
	public AlertCustomDialog( Context context, String myTitle, String content,
			String rContent, String lContent,
			PositiveListener positiveListener, NegativeListener negativieListener) {
		super( context, R.style.CusListDialog );
		title = myTitle;
		this.context = context;
		contentMsg = content;
		rContentMsg = rContent;
		lContentMsg = lContent;
		mPositiveListener = positiveListener;
		mNegativieListener = negativieListener;
	}

	protected AlertCustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_layout);
		// The title view is only looked up and made visible when a title was given; with none,
		// titleTextView stays null.
		if (!R_CommonUtils.isEmpty(title)) {
			titleTextView = (TextView)findViewById(R.id.dialog_title);
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		}
		msgTextView = (TextView)findViewById(R.id.dialog_msg);
		positiveButton = (Button)findViewById(R.id.positive_button);
		negativeButton =(Button)findViewById(R.id.negative_button);
		msgTextView.setText(contentMsg);
		if (!R_CommonUtils.isEmpty(lContentMsg))
		positiveButton.setText(lContentMsg);
		if (!R_CommonUtils.isEmpty(rContentMsg))
		negativeButton.setText(rContentMsg);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button calls its listener only when one was given, then dismisses in either case,
		// so a dialog without listeners still closes from both buttons.
		switch(v.getId())
		{
		case R.id.positive_button:
			if(mPositiveListener != null)
				mPositiveListener.onSureClick();
			dismiss();
			break;
		case R.id.negative_button:
			if(mNegativieListener != null)
				mNegativieListener.onCancleClick();
			dismiss();
			break;
		}
	}
	
	public interface PositiveListener
	{
		public void onSureClick();
	}
	
	public interface NegativeListener
	{
		public void onCancleClick();
	}
}
