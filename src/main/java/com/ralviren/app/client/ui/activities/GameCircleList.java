/*
 * Lists the game circles cached in the static GAME_CIRCLE, sorted by DataUtil.circleComparator and
 * grouped under header letters, with a search box that filters them by name. GAME_CIRCLE is the
 * full list shared with other screens, and GameCircleActivity appends to it on join.
 * GAME_CIRCLE_SHOW is this instance's visible subset and is what the adapter reads. onResume
 * re-sorts and refills it, and each text change refills it with matches. Tapping a row hands the
 * circle and its cover URL to GameCircleActivity through static fields and opens that screen.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class GameCircleList extends ZDMBaseActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Context context;
	private Button showGameCircles;
	private ImageButton back;
	private ListView listView;
	private CurrentGameCircleAdapter adapter;
	public ArrayList<Circle> GAME_CIRCLE_SHOW = null;
	/**
	 * Must be non-null by onResume, which sorts it in place and copies it.
	 */
	public static ArrayList<Circle> GAME_CIRCLE = null;
	private AsyncBitmapLoader asyncBitmapLoader;//异步图片加载
	private EditText editText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_circle_main_page);
		context = this;
		if (asyncBitmapLoader == null) {
   		 	asyncBitmapLoader = AsyncBitmapLoader.getInstance();
        }
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up circles added while away, such as after joining.
		// Sorting GAME_CIRCLE itself also keeps search results in order, because the filter copies
		// in list order.
		GAME_CIRCLE_SHOW.clear();
		Collections.sort(GAME_CIRCLE, DataUtil.circleComparator);
		GAME_CIRCLE_SHOW.addAll(GAME_CIRCLE);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		GAME_CIRCLE_SHOW = new ArrayList<Circle>();
		Collections.sort(GAME_CIRCLE_SHOW, DataUtil.circleComparator);
		back = (ImageButton) this.findViewById(R.id.back);
		listView = (ListView) this.findViewById(R.id.listview);
		showGameCircles = (Button) this.findViewById(R.id.show_game_circles);
		adapter = new CurrentGameCircleAdapter();
		
		listView.setAdapter(adapter);
		back.setOnClickListener(this);
		showGameCircles.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		editText = (EditText) GameCircleList.this.findViewById(R.id.search_content);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-insensitive substring test, so "ab" matches "Cabin", and an
				// empty keyword matches every circle.
				String keyWord = editText.getText().toString().trim();
				GAME_CIRCLE_SHOW.clear();
				//遍历本地缓存
				for (int i = 0; i < GAME_CIRCLE.size(); i++) {
					if (GAME_CIRCLE.get(i).circle_name.toLowerCase().contains(keyWord.toLowerCase())){
						GAME_CIRCLE_SHOW.add(GAME_CIRCLE.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.show_game_circles:
			addGameCircle();
			break;
		}
	}
	
	public void addGameCircle() {
		// This static flag is set before the finder screen starts.
		FindGameCirclesToAdd.IS_FROM_NO_GAME = false;
		Intent intent = new Intent();
		intent.setClass(this, FindGameCirclesToAdd.class);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		startGameCircle(GAME_CIRCLE_SHOW.get(position));
	}
	
	public void startGameCircle(Circle circle)  {
		GameCircleActivity.CURRENT_GAME_CIRCLE = circle;
		// cover_large becomes the first icon the detail screen draws.
		GameCircleActivity.IMG_URL = circle.cover_large;
		Intent intent = new Intent();
		intent.setClass(context, GameCircleActivity.class);
		context.startActivity(intent);
	}
	
	class CurrentGameCircleAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return GAME_CIRCLE_SHOW.size();
		}
		@Override
		public Object getItem(int position) {
			return GAME_CIRCLE_SHOW.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.game_cirl_mainpage_item, null);
			}
			RelativeLayout headLayout = (RelativeLayout) convertView.findViewById(R.id.headchar_layout);
			TextView headchar = (TextView) convertView.findViewById(R.id.headchar);
			ImageView icon = (ImageView) convertView.findViewById(R.id.group_icon);
			// A header shows only where headerChar changes from the row above, which relies on the
			// list being sorted. For example, letters A, A, B give headers on rows 0 and 2.
			if (position == 0 || !GAME_CIRCLE_SHOW.get(position).headerChar.equals(GAME_CIRCLE_SHOW.get(position-1).headerChar)) {
				headLayout.setVisibility(View.VISIBLE);
				headchar.setText(GAME_CIRCLE_SHOW.get(position).headerChar);
			} else {
				headLayout.setVisibility(View.GONE);
			}
			// Reset to the default icon first, because a recycled convertView may still show
			// another circle's bitmap.
			icon.setImageResource(R.drawable.game_icon);
			if (!R_CommonUtils.isEmpty(GAME_CIRCLE_SHOW.get(position).cover_large)) {
				Bitmap mbitmap = asyncBitmapLoader.loadBitmap(icon, GAME_CIRCLE_SHOW.get(position).cover_large, "C"+GAME_CIRCLE_SHOW.get(position).circle_id, new AsyncBitmapLoader.ImageCallBack() {
		 			 @Override
		 			 public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
		 				 if (imageDrawable != null && !imageDrawable.isRecycled()) {
		 	   				 imageView.setImageBitmap(imageDrawable);
		 				 }
		 			 }
		 		});
				// A bitmap returned at once is shown immediately; otherwise the callback sets it
				// once loading finishes.
				if (mbitmap != null && !mbitmap.isRecycled()) {
					icon.setImageBitmap(mbitmap);
				}
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(GAME_CIRCLE_SHOW.get(position).circle_name);
			return convertView;
		}
	}
}
