/*
 * Shows a friend list with a keyword filter and an A–Z side strip for jumping to a letter. setData
 * copies the given friends into allList and fills mFriends, the list handed to the adapter. Typing
 * refills mFriends with the case-insensitive nickname matches from allList, and the clear button
 * restores all of them. A touch on the strip maps the finger's height to one of 26 letters, finds
 * the first row of mFriends with that headerChar, scrolls there and shows the letter in an
 * overlay. setData must run before any typing, clearing or freshData call, because the adapter is
 * created there.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.ui.adapters.FriendListAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.util.ArrayList;

public class GroupFriendListView extends LinearLayout implements View.OnClickListener{

	private ListView mCircleListView;
	/**
	 * Rows currently shown, refilled in place from allList, which keeps every friend passed to
	 * setData.
	 */
	private ArrayList<Friend> mFriends;
	private ArrayList<Friend> allList;
	private FriendListAdapter adapter;
	private EditText editText;
	private ImageView clear;

	private LinearLayout fastSearch;
	private TextView textView;
	final String[] alphabetLower = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z" };
	final String[] alphabetUper = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	private Context context;

	public GroupFriendListView(Context context) {
		super(context);
		this.context = context;
	}

	public GroupFriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public GroupFriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		clear = (ImageView) findViewById(R.id.a2);
		mFriends = new ArrayList<Friend>();
		allList = new ArrayList<Friend>();
		mCircleListView = (ListView) findViewById(R.id.friend_list);
		initfastSeacher();
		clear.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty keyword matches every nickname, since contains("") is true, so emptying
				// the box shows the full list again.
				String keyword = editText.getText().toString().trim();
				mFriends.clear();
				for (int i = 0; i < allList.size(); i++) {
					if (allList.get(i).nickname.toLowerCase().contains(keyword.toLowerCase())) {
						mFriends.add(allList.get(i));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initfastSeacher() {
		fastSearch = (LinearLayout) findViewById(R.id.searchList);
		textView = (TextView) findViewById(R.id.flash_char);

		// One text view per letter is stacked in the strip, so the touch code splits its height
		// into 26 equal slots.
		for (int i = 0; i < alphabetUper.length; i++) {
			TextView letterView = new TextView(context);
			letterView.setLayoutParams(new LinearLayout.LayoutParams(30, LayoutParams.WRAP_CONTENT));
			letterView.setWidth(R_CommonUtils.dip2px(context, 30));
			letterView.setHeight(R_CommonUtils.dip2px(context, 15.6f));
			letterView.setText(alphabetUper[i]);
			letterView.setTextColor(Color.WHITE);
			letterView.setTextSize(14);
			letterView.setGravity(Gravity.CENTER_HORIZONTAL);
			fastSearch.addView(letterView);
		}
		fastSearch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Slot height is the integer height/26: a 520 px strip gives 20 px slots, and
					// y = 45 gives 2.25, truncated to 2, the letter C.
					int letterIndex = (int) (event.getY() / (fastSearch.getHeight() / 26)); // 算出第几个字母
					if (letterIndex > 25) {
						letterIndex = 25;
					} else if (letterIndex < 0) {
						letterIndex = 0;
					}
					
					// Uppercase headerChar is tried first, then lowercase; if both return -1, the
					// list and overlay stay as they were.
					int pos = getPosition(alphabetUper[letterIndex]);
					if(pos == -1){
						pos = getPosition(alphabetLower[letterIndex]);
					}
					if (pos != -1) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(alphabetUper[letterIndex]);
						mCircleListView.setSelection(pos); // 将列表选中这一项
					}
					break;
				case MotionEvent.ACTION_UP:
					fastSearch.setBackgroundResource(R.drawable.slider_bg);
					textView.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					// Adding half a slot moves every boundary up by half a slot: with 20 px slots,
					// y = 52 gives 62/20 = 3, where ACTION_DOWN would give 2.
					letterIndex = (int) ((event.getY() + fastSearch.getHeight() / 26 / 2) / (fastSearch.getHeight() / 26)); // 算出第几个字母
					if (letterIndex > 25) {
						letterIndex = 25;
					} else if (letterIndex < 0) {
						letterIndex = 0;
					}
					pos = getPosition(alphabetUper[letterIndex]);
					if(pos == -1){
						pos = getPosition(alphabetLower[letterIndex]);
					}
					if (pos != -1) {
						textView.setVisibility(View.VISIBLE);
						textView.setText(alphabetUper[letterIndex]);
						mCircleListView.setSelection(pos); // 将列表选中这一项
					}
					break;
				}
				// Returning true consumes the down event, so the strip keeps receiving the move
				// and up events.
				return true;
			}
		});
	}
	
	/**
	 * Linear scan of the filtered rows for the first exact headerChar match; it returns -1 when
	 * nothing matches or the list is empty.
	 */
	public int getPosition(String letter) {
		int pos = -1;
		int count = mFriends.size();
		for(int i = 0; i < count; i++){
			if(mFriends.get(i).headerChar.equals(letter)){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * allList gets its own copy, so later additions or removals in the caller's list do not change
	 * what is filtered; each call builds a new adapter.
	 */
	public void setData(ArrayList<Friend> friends, Handler handler) {
		allList.clear();
		allList.addAll(friends);
		mFriends.clear();
		mFriends.addAll(allList);
		adapter = new FriendListAdapter(context, mFriends, handler);
		mCircleListView.setAdapter(adapter);
	}
	
	/**
	 * Redraws the current rows without re-running the keyword filter.
	 */
	public void freshData(){
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.a2:
				// setText also fires the watcher, which already refills mFriends from the empty
				// keyword.
				editText.setText("");
				mFriends.clear();
				mFriends.addAll(allList);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
}
