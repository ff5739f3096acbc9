/*
 * Shows one card passed in the launching Intent under the key "specilCard", and reloads its title,
 * introduction, logo and action button from the network on every resume. Every request uses only
 * that card's id. getCardDetails fetches the details and sets the button state. getACard sends a
 * request for the same id and, on success, calls getCardDetails again so the button shows the new
 * state. Failures show the response's statusDesc as a short toast, and a null result changes
 * nothing. The history button opens SpecilCardHistoryList.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_GetMessageStatus;
import com.ralviren.app.client.net.request.API_GetSpecilCardDetails;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetSpecilCardDetails_Result;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.utils.ImageUtil;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 专属卡详情
 */
public class SpecilCardDetails extends ZDMBaseActivity implements View.OnClickListener {

	private ImageButton back;
	private Button cardHistory;
	private ImageView gameIcon;
	private TextView cardTitle;
	private TextView cardTv;
	private TextView cardDesc;

	private Context context;
	/**
	 * Read once in init from the Intent extra. Both requests dereference its id, so the activity
	 * needs the extra to be present.
	 */
	private SpecilCard specilCard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.specil_card_details);

		context = this;
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one after onCreate, so coming back from
		// another screen refreshes the details and button state.
		getCardDetails();
	}

	private void init() {
		specilCard = (SpecilCard) getIntent().getSerializableExtra("specilCard");

		back = (ImageButton) findViewById(R.id.back);
		cardHistory = (Button) findViewById(R.id.card_history);
		gameIcon = (ImageView) findViewById(R.id.game_icon);
		cardTitle = (TextView) findViewById(R.id.card_title);
		cardTv = (TextView) findViewById(R.id.get_card);
		cardDesc = (TextView) findViewById(R.id.card_content);

		back.setOnClickListener(this);
		cardHistory.setOnClickListener(this);
		cardTv.setOnClickListener(this);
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
		case R.id.get_card:
			getACard();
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

	private void getACard() {
		API_GetMessageStatus getCard = new API_GetMessageStatus();
		getCard.id = specilCard.id;
		// On success the result object is ignored. The follow-up getCardDetails call is what
		// updates the screen.
		NetworkAsyncTask task = new NetworkAsyncTask(context, 127, getCard, new NetworkAsyncTask.OnNetworkResult() {

			@Override
			public void onResultNull() {

			}

			@Override
			public void onResult(Object obj) {
				getCardDetails();
			}

			@Override
			public void onException(API_Result obj) {
				showShortToast(obj.statusDesc);
			}
		}, getString(R.string.loading_doing), true);
		task.execute();
	}

	private void showDialog(String content, final String cardNo) {
		new AlertCustomDialog(context, content + "\n" + cardNo, getString(R.string.ok_btn), getString(R.string.copy_btn),
				new AlertCustomDialog.PositiveListener() {

					@Override
					public void onSureClick() {
						R_CommonUtils.copy(cardNo, context);
					}
				}, new AlertCustomDialog.NegativeListener() {

					@Override
					public void onCancleClick() {
					}
				}).show();
	}

	private void getCardDetails() {
		API_GetSpecilCardDetails cardDetails = new API_GetSpecilCardDetails();
		cardDetails.id = specilCard.id;
		NetworkAsyncTask task = new NetworkAsyncTask(context, 126, cardDetails,
				new NetworkAsyncTask.OnNetworkResult() {

					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object obj) {
						GetSpecilCardDetails_Result result = (GetSpecilCardDetails_Result) obj;
						cardTitle.setText(result.card_title);
						cardDesc.setText(result.card_introduce);

						// The cache file name is the logo id prefixed with "s", so a card_logo of
						// "123" is cached as "s123".
						downloadSharePic(gameIcon, result.card_logo, "s" + result.card_logo);
						
						// isDelCard comes from the card in the Intent, not from this response, and
						// it is checked first. Such a card always gets the gray, disabled button
						// even when all_fetch_flag is true. Otherwise all_fetch_flag true gives
						// the red, enabled button and false gives the orange, disabled one.
						if (specilCard.isDelCard) {
							cardTv.setBackgroundResource(R.drawable.common_gray_btn_nor);
							cardTv.setText("结束");
							cardTv.setEnabled(false);
						} else if (result.all_fetch_flag) {
							cardTv.setBackgroundResource(R.drawable.red_small_button_selector);
							cardTv.setText("领取");
							cardTv.setEnabled(true);
						} else {
							cardTv.setBackgroundResource(R.drawable.orange_small_button_selector);
							cardTv.setText("已领");
							cardTv.setEnabled(false);
						}

					}

					@Override
					public void onException(API_Result obj) {
						showShortToast(obj.statusDesc);
					}
				}, getString(R.string.loading_doing), true);
		task.execute();
	}

	/**
	 * Builds the image URL from UrlPool.BASE_URL, the fid and the cached user's authCode, then
	 * asks the shared loader for the bitmap. A non-null, unrecycled bitmap returned at once is
	 * shown after passing through ImageUtil.compImg. A bitmap delivered later through the callback
	 * is shown without that step.
	 */
	public void downloadSharePic(ImageView image, String fid, final String fileName) {
		String url = UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + fid + "&authCode=" + UserCache.USER_DATA.authCode;
		AsyncBitmapLoader asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		Bitmap cacheSpicBitmap = asyncBitmapLoader.loadBitmap(image, url, fileName, new AsyncBitmapLoader.ImageCallBack() {

			@Override
			public void imageLoad(ImageView imageView, Bitmap imageDrawable) {
				if (imageDrawable != null && !imageDrawable.isRecycled()) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});

		if (cacheSpicBitmap != null && !cacheSpicBitmap.isRecycled()) {
			image.setImageBitmap(ImageUtil.compImg(cacheSpicBitmap));
		}
	}
}
