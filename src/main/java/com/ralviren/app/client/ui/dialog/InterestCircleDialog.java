/*
 * Shows a small popup with two image buttons, one to create an interest circle and one to search
 * for them. onCreate inflates the layout and routes both buttons to onClick. onClick builds an
 * explicit Intent for the matching activity, starts it from the stored context and then dismisses
 * the dialog. Tapping outside the dialog cancels it.
 */
package com.ralviren.app.client.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviren.app.client.R;
import com.ralviren.app.client.ui.activities.CreateInterestCircleActivity;
import com.ralviren.app.client.ui.activities.SearchInterestCircleActivity;

public class InterestCircleDialog extends Dialog implements
		android.view.View.OnClickListener {

	private ImageButton mCreateButton;
	private ImageButton mSearchButton;
	private Intent intent = null;
	private Context context;

	public InterestCircleDialog(Context context) {
		super(context, R.style.CusListDialog);
		this.context = context;
	}

	protected InterestCircleDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.interest_circle_dialog_layout);
		mCreateButton = (ImageButton) findViewById(R.id.create_interest_circle_button);
		mSearchButton = (ImageButton) findViewById(R.id.create_interest_circle_search_button);
		mCreateButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_interest_circle_button:
			// A fresh Intent is built on each click, so the field holds only the one from the
			// latest tap.
			intent = new Intent();
			intent.setClass(context, CreateInterestCircleActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		case R.id.create_interest_circle_search_button:
			intent = new Intent();
			intent.setClass(context, SearchInterestCircleActivity.class);
			context.startActivity(intent);
			dismiss();
			break;
		// Clicks from any other view are ignored and leave the dialog open.
		default:
			break;
		}
	}
}
