/*
 * Shows a screen with three choices: go back, find a commune, or create one. Back only closes it.
 * The other two start FindCommune or CreateCommune and finish this screen, so pressing back from
 * there skips it.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralviren.app.client.R;

/**
 * 不存在时的画面
 */
public class CommnueNotFind extends ZDMBaseActivity implements View.OnClickListener {
	private Context context;
	private ImageButton backBtn;
	private Button findCommune;
	private Button createCommune;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commune_not_find);

		context = this;

		init();
	}

	private void init() {
		backBtn = (ImageButton) findViewById(R.id.back);
		findCommune = (Button) findViewById(R.id.find_commune);
		createCommune = (Button) findViewById(R.id.create_commune);

		backBtn.setOnClickListener(this);
		findCommune.setOnClickListener(this);
		createCommune.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Any view id other than the three buttons falls through with no action.
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.find_commune:
				findCommune();
				break;
			case R.id.create_commune:
				createCommune();
				break;
		}
	}

	private void findCommune() {
		Intent intent = new Intent();
		intent.setClass(context, FindCommune.class);
		startActivity(intent);
		finish();
	}

	private void createCommune() {
		Intent intent = new Intent();
		intent.setClass(context, CreateCommune.class);
		startActivity(intent);
		finish();
	}
}
