/*
 * Shows a friend's profile screen: a header avatar plus three tab buttons whose content is swapped
 * in and out of one shared container. onCreate sets the layout, then initView finds the views,
 * wires clicks and opens tab 0, and initData then chooses the avatar image. The friend shown is
 * read from the static mFriend, which must be set before the activity starts. Clicks go through
 * onClick to selectTab, which restyles the buttons via resetTabsBG and replaces the container
 * content. CURRENT_TAB is static, so its value is shared by every instance.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.AsyncBitmapLoader;
import com.ralviren.app.client.utils.R_CommonUtils;

/**
 * 
 * @description 用户信息
 * 
 */
public class FriendPrivateInfoActivity extends ZDMBaseActivity implements View.OnClickListener{
	
	/** 主页 */
	private RelativeLayout mPrivateLayout;
	private TextView mPrivateTextView;
	/** 战友 */
	private RelativeLayout mCircleLayout;
	private TextView mCircleTextView;
	/** 分享 */
	private RelativeLayout mShareLayout;
	private TextView mShareTextView;
	//分享图标
	private ImageView mShareSignIcon;
	
	private LinearLayout mContainer;
	private Context context;
	private ImageView mHead;
	private ImageButton back;
	/** 当前tab */
	private static int CURRENT_TAB = -1;
	
	/**
	 * Static, so every instance shows whichever friend was stored last. It and its avatar field
	 * must be non-null before onCreate runs, because initData calls equals on them directly.
	 */
	public static Friend mFriend;
	private AsyncBitmapLoader asyncBitmapLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frienddetail_info_layout);
		context = this;
		asyncBitmapLoader = AsyncBitmapLoader.getInstance();
		// initView must run first, since initData draws into mHead, which initView looks up.
		initView();
		initData();
	}
	
	private void initView() {
		back = (ImageButton)findViewById(R.id.friend_detail_info_back_button);
		mHead=(ImageView)findViewById(R.id.friend_detail_head_image);;
		
		mShareSignIcon=(ImageView)findViewById(R.id.friend_detail_share_icon);
		
		mPrivateLayout = (RelativeLayout) findViewById(R.id.friend_detail_private_button);
		mCircleLayout = (RelativeLayout) findViewById(R.id.friend_detail_circle_button);
		mShareLayout = (RelativeLayout) findViewById(R.id.friend_detail_share_button);
		
		mPrivateTextView=(TextView)findViewById(R.id.friend_detail_private_text);
		mCircleTextView=(TextView)findViewById(R.id.friend_detail_circle_text);
		mShareTextView=(TextView)findViewById(R.id.friend_detail_share_text);
		
		mContainer=(LinearLayout)findViewById(R.id.friend_detail_container);
		
		back.setOnClickListener(this);
		mPrivateLayout.setOnClickListener(this);
		mCircleLayout.setOnClickListener(this);
		mShareLayout.setOnClickListener(this);
		
		selectTab(0);
	}
	
	private void initData() {
		// Default icons are used only when avatar is not "1" and avatar_big is empty. For example,
		// avatar "1" with an empty avatar_big still goes to the loader branch. sex must be
		// non-null only on the non-public default path.
		if (!mFriend.avatar.equals("1") && R_CommonUtils.isEmpty(mFriend.avatar_big)) {// 没有上传头像
			if (mFriend.is_pubaccount == 0) {
				if (mFriend.sex.equals("1")) {
					mHead.setImageResource(R.drawable.default_man_icon);
				} else {
					mHead.setImageResource(R.drawable.default_woman_icon);
				}
			} else {// 公众号
				// Public accounts get the icon as a background, not as the image content, unlike
				// the two gender icons.
				mHead.setBackgroundResource(R.drawable.public_account_icon);
			}
		} else {// 上传了头像
			// The uid is prefixed with "U" to form the key, so uid 42 gives "U42". A bitmap
			// returned here is shown at once; otherwise the callback sets the image when loading
			// finishes.
			Bitmap bitmap = asyncBitmapLoader.loadHeader(
					mHead, mFriend.avatar_big, "U" + mFriend.uid, new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView,
								Bitmap imageDrawable) {
							imageView.setImageBitmap(imageDrawable);
						}
					});
			// A recycled bitmap cannot be drawn, so only a live, non-null result replaces the
			// current image.
			if (bitmap != null && !bitmap.isRecycled()) {
				mHead.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Every tab is first reset to grey, so only the selected one stays highlighted. Any value
	 * other than 0 to 2 leaves all three grey.
	 */
	private void resetTabsBG(int whichTab){
		mPrivateLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		mCircleLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		mShareLayout.setBackgroundResource(R.drawable.normal_grey_bg);
		//分享图标重置
		mShareSignIcon.setBackgroundResource(R.drawable.share_sign_icon_normal);
		
		mPrivateTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		mCircleTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		mShareTextView.setTextColor(R_CommonUtils.getColor(context, R.color.light_grey));
		
		switch (whichTab) {
		case 0:
			mPrivateLayout.setBackgroundResource(R.drawable.private_red_pressed);
			mPrivateTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			break;
		case 1:
			mCircleLayout.setBackgroundResource(R.drawable.circle_blue_pressed);
			mCircleTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			break;
		case 2:
			mShareLayout.setBackgroundResource(R.drawable.share_yellow_pressed);
			//分享图标高亮显示
			mShareSignIcon.setBackgroundResource(R.drawable.share_sign_icon_pressed);
			mShareTextView.setTextColor(R_CommonUtils.getColor(context, R.color.white));
			break;
		}
		
	
	}
	
	private void selectTab(int which) {
		// Clears the previous tab's content so that only one tab's view is ever in the container.
		mContainer.removeAllViews();
		View view = null;
		switch (which) {
		case 0:
			resetTabsBG(0);
			CURRENT_TAB = 0;
			view = LayoutInflater.from(context).inflate(R.layout.private_info_layout, null);
			break;
		case 1:
			resetTabsBG(1);
			CURRENT_TAB = 1;
			view = LayoutInflater.from(context).inflate(R.layout.private_circle_layout, null);
			break;
		case 2:
			resetTabsBG(2);
			CURRENT_TAB = 2;
			// Tab 2 inflates the same layout as tab 1.
			view = LayoutInflater.from(context).inflate(R.layout.private_circle_layout, null);
			break;
		default:
			// An unknown index shows the info layout but changes neither the highlight nor
			// CURRENT_TAB.
			view = LayoutInflater.from(context).inflate(R.layout.private_info_layout, null);
			break;
		}
		
		// inflate with a null root gives the view no layout params, so these make it fill the
		// container in both directions.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(layoutParams);
		mContainer.addView(view);
	
	}
	
	
	@Override
	public void onClick(View v) {
		// Clicks on any other view id are ignored.
		switch (v.getId()) {
		case R.id.friend_detail_info_back_button:
			finish();
			break;
		case R.id.friend_detail_private_button:
			selectTab(0);
			break;
		case R.id.friend_detail_circle_button:
			selectTab(1);
			break;
		case R.id.friend_detail_share_button:
			selectTab(2);
			break;
		}
		
	}
	
}
