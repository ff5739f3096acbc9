/*
 * Searchable friend list with a letter index bar. setData copies the given friends into allList,
 * fills the displayed list mFriends and builds one of three adapters over mFriends, chosen by
 * fromType. Typing in the search box rebuilds mFriends from allList by case-insensitive nickname
 * match. Touching a letter on the SlidWordView scrolls to the first shown friend with that
 * headerChar and flashes the letter. Every refresh path notifies only the adapter matching
 * fromType, so rows change only after setData has attached one.
 */
package com.ralviren.app.client.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.ui.adapters.CommuneInviteFriendAdapter1;
import com.ralviren.app.client.ui.adapters.FriendListAdapter;
import com.ralviren.app.client.ui.adapters.InterestInviteFriendAdapter1;
import com.ralviren.app.client.ui.adapters.InviteFriendAdapter;
import com.ralviren.app.client.utils.SlidWordView;

import java.util.ArrayList;

public class FriendListView extends LinearLayout implements
		android.view.View.OnClickListener {
	private ListView mCircleListView;
	/**
	 * Displayed, filtered list; the adapters are constructed over this same object.
	 */
	private ArrayList<Friend> mFriends;
	/**
	 * Unfiltered copy of the last setData list; each search filters from it.
	 */
	private ArrayList<Friend> allList;
	private SlidWordView slidWordView;
	private EditText editText;
	private ImageView clear;
	private InviteFriendAdapter adapter;
	private TextView textView;
	private CommuneInviteFriendAdapter1 communeInviteFriendAdapter;
	private InterestInviteFriendAdapter1 interestInviteFriendAdapter;
	
	private FriendListAdapter adapter2;
	private Context context;
	/**
	 * Stays 0 until setData. For 0 and FROM_USERS_CHAT_INVITE no branch matches, so no adapter is
	 * created or notified.
	 */
	private byte fromType = 0;
	public static final byte FROM_CHAT_INVITE = 1;
	public static final byte FROM_INTEREST_INVITE = 2;
	public static final byte FROM_COMMUNE_INVITE = 3;
	public static final byte FROM_USERS_CHAT_INVITE = 4;
	
	
	public FriendListView(Context context) {
		super(context);
		this.context = context;
	}

	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FriendListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	final String[] alphabetLower = { "a", "b", "c", "d", "e", "f", "g", "h",
			"i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
			"v", "w", "x", "y", "z", };
	final String[] alphabetUper = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", };

	private void init() {
		editText = (EditText) findViewById(R.id.search_content);
		clear = (ImageView) findViewById(R.id.a2);
		mFriends = new ArrayList<Friend>();
		allList = new ArrayList<Friend>();
		mCircleListView = (ListView) findViewById(R.id.friend_list);
		slidWordView = (SlidWordView) findViewById(R.id.searchList);
		slidWordView.setPaintColor(false);
		textView = (TextView) findViewById(R.id.flash_char);
		// The letter overlay starts hidden and is shown only while a found letter on the index bar
		// is touched.
		textView.setVisibility(View.GONE);
		initfastSeacher();
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					editText.setCursorVisible(true);

				}
				// Returning false leaves the event to the EditText's own handling, so focus and
				// cursor placement still happen.
				return false;
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					editText.setCursorVisible(true);
				} else {
					editText.setCursorVisible(false);
				}
			}
		});
		clear.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The query is trimmed and both sides are lowercased, so "  JO " matches a
				// nickname "Johnny". An empty query matches every nickname and restores the full
				// list.
				String str = editText.getText().toString().trim();
				mFriends.clear();
				for (int i = 0; i < allList.size(); i++) {
					if (allList.get(i).nickname.toLowerCase().contains(
							str.toLowerCase())) {
						mFriends.add(allList.get(i));
					}
				}
				// Exceptions from notifying are printed and swallowed, so a failed refresh does
				// not interrupt typing.
				try {
					if (fromType == FROM_CHAT_INVITE) {
						adapter.notifyDataSetChanged();
					}else if(fromType == FROM_INTEREST_INVITE){
						interestInviteFriendAdapter.notifyDataSetChanged();
					}else if(fromType == FROM_COMMUNE_INVITE){
						communeInviteFriendAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initfastSeacher() {
		slidWordView.setOnTouchAssortListener(new SlidWordView.OnTouchAssortListener() {

			@Override
			public void onTouchAssortUP() {
				textView.setVisibility(View.GONE);
			}

			@Override
			public void onTouchAssortListener(String str) {
				// -1 means no shown friend has that header, so the list stays where it is and the
				// overlay is not shown.
				int index = getPosition(str);
				if (index != -1) {
					mCircleListView.setSelection(index);
					textView.setVisibility(View.VISIBLE);
					textView.setText(str);
				}
			}
		});
	}

	public int getPosition(String string) {
		int option = -1;
		// Scans mFriends, the filtered list, so the index matches the rows the adapter shows.
		// Example: headers [A, B, B] with "B" give 1, and "C" gives -1.
		int count = mFriends.size();
		for (int i = 0; i < count; i++) {
			if (mFriends.get(i).headerChar.equals(string)) {
				option = i;
				break;
			}
		}
		return option;
	}


	public void setData(ArrayList<Friend> list, Handler mHandler,byte fromType) {
		allList.clear();
		allList.addAll(list);
		// mFriends is appended to here, not cleared, and no adapter is notified; the new adapter
		// reads the list when it is attached below.
		mFriends.addAll(allList);
		this.fromType = fromType;
		if(fromType == FROM_CHAT_INVITE){
			adapter = new InviteFriendAdapter(context, mFriends,mHandler,fromType);
			mCircleListView.setAdapter(adapter);
		}else if(fromType == FROM_INTEREST_INVITE){
			interestInviteFriendAdapter = new InterestInviteFriendAdapter1(context,mFriends,mHandler);
			mCircleListView.setAdapter(interestInviteFriendAdapter);
		}else if(fromType == FROM_COMMUNE_INVITE){
			communeInviteFriendAdapter = new CommuneInviteFriendAdapter1(context, mFriends,mHandler);
			mCircleListView.setAdapter(communeInviteFriendAdapter);
		}
	}
	
	/**
	 * Redraws rows from the current mFriends through the adapter matching fromType.
	 */
	public void freshData() {
		if(fromType == FROM_CHAT_INVITE){
			adapter.notifyDataSetChanged();
		}else if(fromType == FROM_INTEREST_INVITE){
			interestInviteFriendAdapter.notifyDataSetChanged();
		}else if(fromType == FROM_COMMUNE_INVITE){
			communeInviteFriendAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a2:
			// setText("") already triggers afterTextChanged, which refills mFriends from allList
			// with an empty query. The clear and addAll below repeat that result explicitly.
			editText.setText("");
			mFriends.clear();
			mFriends.addAll(allList);
			if (fromType == FROM_CHAT_INVITE) {
				adapter.notifyDataSetChanged();
			}else if (fromType == FROM_INTEREST_INVITE) {
				interestInviteFriendAdapter.notifyDataSetChanged();
			}else if (fromType == FROM_COMMUNE_INVITE) {
				communeInviteFriendAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

}
