/*
 * Lists the user's card history. onCreate wires the back button and an adapter bound to an
 * initially empty list, then requests page "0" once. On success the returned cards are appended to
 * that same list and the adapter is notified. Errors show the server's statusDesc as a toast, and
 * a null result leaves the list empty.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetSpecilCardHistoryList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.SpecilCardList_Result;
import com.ralviren.app.client.ui.adapters.GameSpecilCardHistoryAdapter;

import java.util.ArrayList;

/**
 * 专属卡历史列表
 */
public class SpecilCardHistoryList extends ZDMBaseActivity implements View.OnClickListener {

	private ImageButton back;
	private ListView listView;

	private Context context;
	private GameSpecilCardHistoryAdapter adapter;
	/**
	 * The adapter holds this same list instance, so it has to be changed in place, not reassigned,
	 * for notifyDataSetChanged to show the new rows.
	 */
	private ArrayList<SpecilCard> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specil_card_history_list);

		context = this;
		init();
		getCardHistory();

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.card_list);

		list = new ArrayList<SpecilCard>();
		adapter = new GameSpecilCardHistoryAdapter(context, list);
		listView.setAdapter(adapter);
		// A selector of color 0 (fully transparent) hides the default row highlight.
		listView.setSelector(new ColorDrawable(0));

		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取专属卡历史列表
	 */
	private void getCardHistory() {
		API_GetSpecilCardHistoryList historyList = new API_GetSpecilCardHistoryList();
		historyList.page = "0";
		NetworkAsyncTask task = new NetworkAsyncTask(context, 128, historyList, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				SpecilCardList_Result result = (SpecilCardList_Result) obj;
				// Only one page is requested, once per activity creation, so appending without
				// clearing first does not duplicate entries.
				list.addAll(result.cards);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		task.execute();
	}
}
