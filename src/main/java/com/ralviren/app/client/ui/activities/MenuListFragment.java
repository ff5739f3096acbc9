/*
 * A side menu fragment for a SlidingMenu, showing the current user's photo and nickname plus
 * entries for settings, bookings, wallet, legal terms and messages. Setup happens in
 * onActivityCreated, which finds the menu views through the host activity, so the inflated menu
 * must already be in the activity's view tree by then. Each tap closes the menu and then opens
 * either the settings screen or WebBrowser, with a page address and title as extras.
 * setSlidingMenu must be called before any tap, because onClick uses the menu without a null
 * check. The message badge can be shown or hidden later by the host through the two badge methods.
 */
package com.ralviren.app.client.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ralviren.app.client.R;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.ui.views.BadgeView;
import com.ralviren.app.client.ui.views.RoundedTransformationBuilder;

public class MenuListFragment extends Fragment implements android.view.View.OnClickListener{
	SlidingMenu slidingMenu = null;
	ImageView profilePhoto = null;
	TextView userName;
	UserInfo currentUser = null;
	LinearLayout uSetting;
	LinearLayout mLaw, mWallet, mBooking, mMesages;

	private Transformation mTransformation;
	
	private BadgeView messageBadgeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pmenu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up on the activity rather than on this fragment's view, which only works once the
		// menu layout is attached.
		uSetting = (LinearLayout)getActivity().findViewById(R.id.profile_layout);
		uSetting.setOnClickListener(this);
		
		mBooking = (LinearLayout)getActivity().findViewById(R.id.menu_booking);
		mBooking.setOnClickListener(this);
		
		mWallet = (LinearLayout)getActivity().findViewById(R.id.menu_wallet);
		mWallet.setOnClickListener(this);
		
		mLaw = (LinearLayout)getActivity().findViewById(R.id.menu_law);
		mLaw.setOnClickListener(this);
		
		mMesages = (LinearLayout)getActivity().findViewById(R.id.menu_message);
		mMesages.setOnClickListener(this);
		
		ImageView  imageView = (ImageView)getActivity().findViewById(R.id.menuMessageIcon);
		// The badge is created once per fragment instance, so running this again reuses it instead
		// of wrapping the icon twice.
		if (messageBadgeView == null) {
			messageBadgeView = new BadgeView(getActivity(), imageView);
		}
		 // 显示BadgeView   
		messageBadgeView.show(); 
		
		currentUser = UserInfo.getInstance();
		profilePhoto = (ImageView) uSetting.findViewById(R.id.profile_photo);
		// Unlike the other views, this one is found in the fragment's own view.
		userName = (TextView)getView().findViewById(R.id.userName);
		// A 30dp corner radius with a 2dp white border and oval off gives a rounded square, not a
		// circle.
		mTransformation = new RoundedTransformationBuilder()
		.cornerRadiusDp(30)
		.borderColor(Color.WHITE)
		.borderWidthDp(2)
		.oval(false)
		.build();
		
		// 加载用户图片
		if (currentUser.getUserPhoto() != null && !"".equals(currentUser.getUserPhoto())){
			// Runs only for a non-empty photo address; otherwise the layout's default image stays.
			// fit() makes Picasso wait until the view has a size, then scale the image to it.
			Picasso.with(getActivity()).load(currentUser.getUserPhoto()).fit().transform(mTransformation).into(profilePhoto);
		}
		
		// An empty or missing nickname leaves the text set in the layout.
		if (currentUser.getNickname() != null && !"".equals(currentUser.getNickname())){
			userName.setText(currentUser.getNickname());
		}
	}
	
	/**
	 * Must be set before the first tap, since every branch of onClick calls toggle on it.
	 */
	public void setSlidingMenu(SlidingMenu sm){
		slidingMenu = sm;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.profile_layout:
			// Toggling from a tap inside the open menu closes it with animation before the next
			// screen starts.
			slidingMenu.toggle(true);
			// 进入用户设置
			Intent intent = new Intent();
			
			intent.setClass(getActivity(), TabSettings.class);
			getActivity().startActivity(intent);
			break;
		case R.id.menu_booking:
			slidingMenu.toggle(true);
			// Reuses the intent variable declared in the first case, as all switch cases share one
			// scope.
			intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=user.bookingOrder");
			intent.putExtra("title", "陪练订单");
			intent.setClass(getActivity(), WebBrowser.class);
			startActivity(intent);
			
			break;
		case R.id.menu_wallet:

			slidingMenu.toggle(true);
			
			intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=user.myWallet");
			intent.putExtra("title", "我的钱包");
			intent.setClass(getActivity(), WebBrowser.class);
			startActivity(intent);
			break;
		case R.id.menu_law:

			slidingMenu.toggle(true);
			
			intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=index.policies");
			intent.putExtra("title", "法律条款");
			intent.setClass(getActivity(), WebBrowser.class);
			startActivity(intent);
			break;
		case R.id.menu_message:

			slidingMenu.toggle(true);
			
			intent = new Intent();
			intent.putExtra("url", "https://www.sample-host.example/?method=message.msgList");
			intent.putExtra("title", "消息");
			intent.setClass(getActivity(), WebBrowser.class);
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * 显示红点提示
	 */
	public void showMessageBadge() {
		// Does nothing before onActivityCreated has made the badge, so early calls are silently
		// dropped.
		if (messageBadgeView != null) {
			messageBadgeView.show();
		}
		
	}


	/**
	 * 隐藏红点提示
	 */
	public void hideMessageBadge() {
		// Same guard as showMessageBadge: hiding before the badge exists does nothing.
		if (messageBadgeView != null) {
			messageBadgeView.hide();
		}
		
	}
}
