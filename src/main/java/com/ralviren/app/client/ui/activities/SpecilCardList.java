/*
 * Lists the cards for the circle held in the static CIRCLE, which both the header icon and the
 * list request read. Nothing in this class assigns it, so it has to be set before the activity
 * starts. The list reloads on every resume. Tapping a row opens SpecilCardDetails with that card
 * as the "specilCard" extra, and the header button opens SpecilCardHistoryList. Each response is
 * reordered so that cards flagged isDelCard come after the others.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetSpecilCardList;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.SpecilCardList_Result;
import com.ralviren.app.client.ui.adapters.GameSpecilCardAdapter;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专属卡列表
 */
public class SpecilCardList extends ZDMBaseActivity implements View.OnClickListener {
	public static final int ON_GET_CARD_CLICKED = 0;

	/**
	 * Static and null by default. Its source_id feeds the list request, while mGames and circle_id
	 * drive the header icon.
	 */
	public static Circle CIRCLE = null;
	private ImageButton back;
	private Button cardHistory;
	private ImageView gameIcon;
	private ListView listView;
	private AsyncBitmapLoader asyncBitmapLoader;

	private Context context;
	private GameSpecilCardAdapter adapter;
	private ArrayList<SpecilCard> list;
	/**
	 * A holding list for isDelCard cards. It is cleared and refilled on each response, then
	 * appended to list.
	 */
	private ArrayList<SpecilCard> delList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specil_card_list);

		context = this;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads on every resume, so returning from the details screen shows each card's updated
		// state.
		getCardList();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		cardHistory = (Button) findViewById(R.id.card_history);
		gameIcon = (ImageView) findViewById(R.id.game_icon);
		listView = (ListView) findViewById(R.id.card_list);

		listView.setSelector(new ColorDrawable(0));
		back.setOnClickListener(this);
		cardHistory.setOnClickListener(this);

		list = new ArrayList<SpecilCard>();
		delList = new ArrayList<SpecilCard>();
		adapter = new GameSpecilCardAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes list directly. This works because the adapter was built on this
				// same list instance.
				intent.putExtra("specilCard", (Serializable) list.get(position));
				intent.setClass(context, SpecilCardDetails.class);
				startActivity(intent);
			}
		});
		// The header icon loads once per creation, not on each resume.
		downloadPic();
	}

	public void downloadPic() {
		// Only the circle's first game supplies the icon. With a null or empty mGames, the view
		// keeps its layout default.
		if (null != CIRCLE.mGames && CIRCLE.mGames.size() > 0) {
			if (!R_CommonUtils.isEmpty(CIRCLE.mGames.get(0).game_logo)) {
				// The cache file name is "C" plus the circle id, so circle 7 becomes "C7". A
				// bitmap the loader returns at once is set right away; otherwise the callback sets
				// it when it arrives.
				Bitmap gameIconBitmap = asyncBitmapLoader.loadBitmap(gameIcon, CIRCLE.mGames.get(0).logo, "C" + CIRCLE.circle_id,
						new AsyncBitmapLoader.ImageCallBack() {

							@Override
							public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
								if (imageDrawable != null && !imageDrawable.isRecycled()) {
									imageView.setImageBitmap(imageDrawable);
								}
							}
						});
				if (gameIconBitmap != null && !gameIconBitmap.isRecycled()) {
					gameIcon.setImageBitmap(gameIconBitmap);
				}
			} else {
				// An empty game_logo falls back to the bundled game_icon drawable.
				gameIcon.setImageResource(R.drawable.game_icon);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.card_history:
			gotoCardHistory();
			break;
		default:
			break;
		}
	}

	private void gotoCardHistory() {
		Intent intent = new Intent();
		intent.setClass(context, SpecilCardHistoryList.class);
		startActivity(intent);
	}

	/**
	 * 获取某个社区专属卡列表
	 */
	private void getCardList() {
		API_GetSpecilCardList cardList = new API_GetSpecilCardList();
		cardList.game_id = CIRCLE.source_id;

		NetworkAsyncTask task = new NetworkAsyncTask(context, 125, cardList, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				SpecilCardList_Result result = (SpecilCardList_Result) obj;
				// Both lists are cleared first because this runs on every resume. Without the
				// clear, entries would build up across resumes.
				list.clear();
				delList.clear();
				// ended cards are moved to the end of the list
				for (SpecilCard s : result.cards) {
					if (s.isDelCard) {
						delList.add(s);
					} else {
						list.add(s);
					}
				}
				// For a response of [A(del), B, C(del), D], list becomes [B, D, A, C], keeping the
				// original order within each group.
				list.addAll(delList);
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
