/*
 * Shows a main menu of five fixed entries (chat, share, read, address book, collection), each with
 * an icon and a label, in a ListView. init fills the shared items list, and both ChatListAdapter
 * and the item-click listener read that list by row position, so the insertion order is the
 * display order. Tapping the chat row opens TabChat; the other rows start nothing.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.MainFunc;
import com.ralviren.app.client.cache.UserCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabMain extends ZDMBaseActivity {

	private Context context;
	private ListView listView;
	/**
	 * Each map holds "icon" (drawable id as a string), "cate" (category constant as a string) and
	 * "name" (label); row position equals list index.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	public ChatListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 取消title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With no cached user data, onCreate returns before setContentView and init, so the
		// activity shows no menu and items stays empty.
		if (UserCache.USER_DATA == null)
			return;
		setContentView(R.layout.main_tab_chat);
		context = this;
		// Keeps the soft keyboard hidden whenever this window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		addGroups();
		listView = (ListView) findViewById(R.id.listview);
		Map<String, String> map =new HashMap<String,String>();
		// The drawable id is stored as text and turned back into an int by Integer.parseInt in
		// getView.
		map.put("icon", String.valueOf(R.drawable.icon_message));
		// The category is stored as text, so the click listener compares it with String.valueOf of
		// the same constant, not with ==.
		map.put("cate", String.valueOf(MainFunc.CATE_CHAT));
		map.put("name", "聊天");
		items.add(map);
		Map<String, String> map1 =new HashMap<String,String>();
		map1.put("icon", String.valueOf(R.drawable.icon_notice));
		map1.put("cate", String.valueOf(MainFunc.CATE_SHARE));
		map1.put("name", "分享");
		items.add(map1);
		Map<String, String> map2 =new HashMap<String,String>();
		map2.put("icon", String.valueOf(R.drawable.icon_readcenter));
		map2.put("cate", String.valueOf(MainFunc.CATE_READ_CENTER));
		map2.put("name", "阅读");
		items.add(map2);
		Map<String, String> map3 =new HashMap<String,String>();
		map3.put("icon", String.valueOf(R.drawable.icon_addressbook));
		map3.put("cate", String.valueOf(MainFunc.CATE_ADRESS_BOOK));
		map3.put("name", "通讯录");
		items.add(map3);
		Map<String, String> map4 =new HashMap<String,String>();
		map4.put("icon", String.valueOf(R.drawable.icon_collection));
		map4.put("cate", String.valueOf(MainFunc.CATE_COLLECTION));
		map4.put("name", "收藏");
		items.add(map4);
		
		adapter = new ChatListAdapter();
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.select_middle_item_selector);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// position indexes items directly because the adapter renders items in the same
				// order with no filtering.
				String cate=items.get(position).get("cate");
				if(cate.equals(String.valueOf(MainFunc.CATE_CHAT))){
					Intent intent = new Intent(context, TabChat.class);
					// SINGLE_TOP reuses an existing TabChat at the top of the stack instead of
					// pushing a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    startActivity(intent);
				}
			}
		});
		ImageButton ib=(ImageButton) findViewById(R.id.btn_back);
		ib.setVisibility(View.GONE);

	}

	private void addGroups() {
	}
	
	/**
	 * Held in each row's tag so recycled rows skip repeated findViewById lookups.
	 */
	public class ViewHolder {
		TextView badgeView;
		TextView time;
		TextView userName;
		TextView msg;
		ImageView header;
	}

	class ChatListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Positions double as ids, since the list is fixed once init has run.
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the ListView offers no recycled view; otherwise the
			// holder saved in its tag is reused and only the data is rebound.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_list_item, null);
				viewHolder.badgeView = (TextView) convertView
						.findViewById(R.id.item_badge);
				viewHolder.header = (ImageView) convertView
						.findViewById(R.id.item_header);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.item_name);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String>  map= items.get(position);
			viewHolder.header.setImageResource(Integer.parseInt(map.get("icon")));
			viewHolder.userName.setText(map.get("name"));
			return convertView;
		}
	}
}
