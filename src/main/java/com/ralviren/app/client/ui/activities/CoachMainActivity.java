/*
 * Runs the coach's home screen. It binds the avatar, balance, help and overflow buttons, fills a
 * grid menu, and opens web pages, settings or login when they are tapped. onCreate wires the
 * views, registers a permission-guarded receiver for status broadcasts, starts the status-monitor
 * and GPS services, then asks the server whether a newer version exists; onDestroy unregisters
 * that receiver. Each status broadcast writes four badge counts into the grid adapter and
 * refreshes the balance text. The version check parses the installed version name as a float and
 * offers a download dialog when the server's number is higher.
 */
package com.ralviren.app.client.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;
import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.API_CheckVersion;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CheckVersion_Result;
import com.ralviren.app.client.net.respons.GetMessageStatus_Result;
import com.ralviren.app.client.service.GPSService;
import com.ralviren.app.client.service.StatusMonitorService;
import com.ralviren.app.client.ui.activities.util.SystemUiHider;
import com.ralviren.app.client.ui.adapters.MainMenuAdapter;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;
import com.ralviren.app.client.ui.views.ActionItem;
import com.ralviren.app.client.ui.views.BorderedGridView;
import com.ralviren.app.client.ui.views.RoundedTransformationBuilder;
import com.ralviren.app.client.ui.views.TitlePopup;

public class CoachMainActivity extends ZDMBaseActivity implements View.OnClickListener {
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int HIDER_FLAGS = 6;
	private static final boolean TOGGLE_ON_CLICK = true;
	private SystemUiHider mSystemUiHider;
	private ImageView showUserInfoButton, roundedImageView;
	private ImageButton showMoreButtonList,helpButton;
	/**
	 * Static, so shared by every instance; both are set only when the server reports a version
	 * higher than the installed one.
	 */
	public static String newVersion;
	public static String downloadURL;
	private TextView userBalance;
	private Transformation mTransformation;// 圆形头像
	private int recLen = 100;
	Handler handler = new Handler();
	private MainMenuAdapter mainMenuAdapter;
	/**
	 * Counts recLen down by 2 on each 1 ms repost. Starting from 100 it shows 100.00, 98.00 and so
	 * on, down to 0.00. After showing 0.00 it stops reposting, because recLen is no longer above
	 * 0.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			userBalance.setText(recLen + ".00");
			if (recLen > 0) {
				handler.postDelayed(this, 1);
				recLen = recLen - 2;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (currentUser.isLogin()) {
			showUserInfoButton.setBackgroundResource(R.drawable.bg_shape_radius_gray);
			if (currentUser.getUserPhoto() != null && !"".equals(currentUser.getUserPhoto())) {
				mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(100).borderColor(Color.WHITE).borderWidthDp(0)
						.oval(false).build();
				Picasso.with(this).load(currentUser.getUserPhoto()).fit().transform(mTransformation).into(showUserInfoButton);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach_main);
		// 加载界面
		showUserInfoButton = (ImageView) findViewById(R.id.btn_menu);
		roundedImageView = (ImageView) findViewById(R.id.amountRoundBorder);
		showUserInfoButton.setOnClickListener(this);
		roundedImageView.setOnClickListener(this);
		userBalance = (TextView) findViewById(R.id.userBalance);
		showMoreButtonList = (ImageButton) findViewById(R.id.right_btn);
		helpButton=(ImageButton) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		showMoreButtonList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPop(showMoreButtonList);
			}
		});

		// The balance text is replaced only for a positive balance, which is written as the value
		// followed by ".0". Otherwise the layout's own text stays until a status broadcast
		// arrives.
		if (currentUser.getBalance() > 0) {
			userBalance.setText(currentUser.getBalance() + ".0");
		}

		if (currentUser.isLogin()) {
			showUserInfoButton.setBackgroundResource(R.drawable.bg_shape_radius_gray);
			if (currentUser.getUserPhoto() != null && !"".equals(currentUser.getUserPhoto())) {
				mTransformation = new RoundedTransformationBuilder().cornerRadiusDp(100).borderColor(Color.WHITE).borderWidthDp(0)
						.oval(false).build();
				Picasso.with(this).load(currentUser.getUserPhoto()).fit().transform(mTransformation).into(showUserInfoButton);
			}
		}

		// The adapter is kept in a field because StatusCheckingReceiver writes badge counts into
		// it and refreshes it.
		BorderedGridView gridview = (BorderedGridView) findViewById(R.id.coachMenuGridView);
		mainMenuAdapter = new MainMenuAdapter(this);
		gridview.setAdapter(mainMenuAdapter);
		// 注册状态更新接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction(STATUS_UPDATING_SERVICE_ACTION);
		// Only senders holding STATUS_UPDATING_PERMISSION can reach this receiver. The
		// registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(statusCheckingReceiver, filter, STATUS_UPDATING_PERMISSION, null);
		// 启动状态监控服务
		StatusMonitorService.actionStart(this);
		// 启动GPS服务
		Intent serviceIntent = new Intent(this, GPSService.class);
		startService(serviceIntent);
		// Builds titlePopup, which showPop uses when right_btn is tapped.
		inint();
		// A NameNotFoundException is only printed, so the home screen still opens without a
		// version check.
		try {
			this.checkVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void showPop(View v) {
		titlePopup.show(v);
	}

	private void inint() {
		// The popup gets a single item, so taps on it always arrive at position 0.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setItemOnClickListener(onitemClick);
		titlePopup.addAction(new ActionItem(this, "历史订单", R.drawable.main_menu_order_history));
	}

	private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {

		@Override
		public void onItemClick(ActionItem item, int position) {
			// Only position 0, the order-history item, is handled; any other position does
			// nothing.
			switch (position) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("reload", true);
				intent.putExtra("url", "https://www.coach-app.example/?method=coach.historyOrder");
				intent.putExtra("title", "历史完成的订单");
				intent.setClass(CoachMainActivity.this, WebBrowser.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		// Handles only the three views that registered this activity as their listener; right_btn
		// has its own listener.
		switch (v.getId()) {
		case R.id.btn_menu:
			// Logged-in users go to TabSettings and everyone else goes to Login.
			if (currentUser.isLogin()) {
				Intent intent1 = new Intent();
				intent1.setClass(this, TabSettings.class);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent();
				intent1.setClass(this, Login.class);
				startActivity(intent1);
			}
			break;
		case R.id.amountRoundBorder:
			Intent intent = new Intent();
			intent.putExtra("url", "https://www.coach-app.example/?method=user.myWallet");
			// The analytics event is logged before the wallet page is opened.
			MobclickAgent.onEvent(CoachMainActivity.this, "user_myWallet");
			intent.putExtra("title", "我的账户钱包");
			intent.setClass(this, WebBrowser.class);
			startActivity(intent);
			break;
		case R.id.helpButton:
			Intent intent2 = new Intent();
			intent2.putExtra("reload", false);
			MobclickAgent.onEvent(CoachMainActivity.this, "index_coachHelpCenter");
			intent2.putExtra("url", "https://www.coach-app.example/?method=index.coachHelpCenter&name=coach_help");
			intent2.putExtra("title", "问题与帮助中心");
			intent2.setClass(CoachMainActivity.this, WebBrowser.class);
			startActivity(intent2);
			break;
		default:
			break;
		}

	}

	private TitlePopup titlePopup;
	public static String STATUS_UPDATING_SERVICE_ACTION = "android.intent.action.StatusCheckingReceiver";
	public static final String STATUS_UPDATING_PERMISSION = "com.ralviren.app.client.permission.STATUS_UPDATING";
	private BroadcastReceiver statusCheckingReceiver = new StatusCheckingReceiver();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(statusCheckingReceiver);
	}

	// 注册状态更新的广播获取者
	public class StatusCheckingReceiver extends BroadcastReceiver {
		private static final String TAG = "StatusCheckingReceiver";

		/**
		 * Reads the serialized "messageStatus" extra. Badge slots 0 to 3 receive new orders,
		 * orders, arrangements and messages, so the adapter's array needs at least four entries.
		 * The balance text shows the value when it is positive and "0.00" otherwise.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获得消息状态
			GetMessageStatus_Result getMessageStatus_Result = (GetMessageStatus_Result) intent.getSerializableExtra("messageStatus");
			mainMenuAdapter.badgeCounts[0] = getMessageStatus_Result.newOrderCount;
			mainMenuAdapter.badgeCounts[1] = getMessageStatus_Result.orderCount;
			mainMenuAdapter.badgeCounts[2] = getMessageStatus_Result.arrangeCount;
			mainMenuAdapter.badgeCounts[3] = getMessageStatus_Result.messageCount;
			// 更新适配器
			mainMenuAdapter.notifyDataSetChanged();
			// 用户的金额
			userBalance.setText(String.valueOf(getMessageStatus_Result.balance > 0 ? getMessageStatus_Result.balance : "0.00"));
		}
	}

	/**
	 * Holds the installed version as a float. checkVersion sets it, and the server response is
	 * compared against it.
	 */
	float versionCode = 0;

	/**
	 * 得到版本号
	 */
	public String getVersion() {
		// Returns "V" plus versionName, so "1.2" becomes "V1.2"; any exception yields "V0.0".
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return "V" + version;

		} catch (Exception e) {
			e.printStackTrace();
			return "V0.0";
		}
	}

	/**
	 * 检查版本进行更新
	 * 
	 * @throws PackageManager.NameNotFoundException
	 */
	private void checkVersion() throws PackageManager.NameNotFoundException {
		// 获取软件版本号
		PackageInfo pinfo = getPackageManager().getPackageInfo("com.ralviren.app.client", PackageManager.GET_CONFIGURATIONS);
		String versionName = pinfo.versionName;
		// The version name must be numeric. For example, "1.5" gives 1.5f, and a non-numeric name
		// throws NumberFormatException.
		this.versionCode = Float.parseFloat(versionName);// 版本号
		// UrlPool receives the raw version name, not the parsed float.
		UrlPool.version = versionName;
		// The request sends the float back as a string, so 1.5f goes out as "1.5".
		API_CheckVersion cv = new API_CheckVersion("" + this.versionCode);
		// The request runs asynchronously with a loading message; the callbacks below run once it
		// completes.
		new NetworkAsyncTask(CoachMainActivity.this, 136, cv,
				new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {

					}

					@Override
					public void onResult(Object result) {
						MobclickAgent.onEvent(CoachMainActivity.this, "newAppDownload_" + newVersion);
						CheckVersion_Result version_Result = (CheckVersion_Result) result;
						float lastestVersionFloat = Float.parseFloat(version_Result.lastestVersion);
						// The comparison is strict: latest 1.5 against installed 1.5 shows
						// nothing, while 1.6 opens the update dialog.
						if (lastestVersionFloat > versionCode) {
							newVersion = version_Result.lastestVersion;
							downloadURL = version_Result.downloadURL;
							showRemoveDialog("当前最新版本为" + newVersion + "，是否现在进行更新？", downloadURL);
						}
					}

					@Override
					public void onException(API_Result error) {
						// Server errors are shown only as a short toast of statusDesc.
						showShortToast(error.statusDesc);

					}
				}, getString(R.string.loading_doing), true).execute();

	}

	/**
	 * 显示更新提示对话框
	 * 
	 * @param message
	 *            提示内容
	 * @param url
	 *            下载地址
	 */
	private void showRemoveDialog(String message, final String url) {
		// Confirming opens the URL with ACTION_VIEW, so the system picks the app that handles it;
		// cancelling only closes the dialog.
		AlertCustomDialog dialog = new AlertCustomDialog(CoachMainActivity.this, message, new AlertCustomDialog.PositiveListener() {
			@Override
			public void onSureClick() {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		}, new AlertCustomDialog.NegativeListener() {

			@Override
			public void onCancleClick() {
			}
		});

		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; the onPause call below closes it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
