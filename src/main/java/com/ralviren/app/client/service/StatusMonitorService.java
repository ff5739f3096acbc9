/*
 * Polls the server for message status from a background timer and reacts to new orders. onCreate
 * schedules a task that sends an API_GetMessageStatus request through NetworkAsyncTask every ten
 * seconds. When the result reports a positive newOrderRing, it plays a sound if CoachMainActivity
 * is in front, or posts a notification otherwise. It then broadcasts the result to listeners. The
 * timer task and its callbacks share the static context stored by actionStart, and polling lasts
 * until onDestroy cancels the timer.
 */
package com.ralviren.app.client.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.ralviren.app.client.R;
import com.ralviren.app.client.net.NetworkAsyncTask;
import com.ralviren.app.client.net.request.API_GetMessageStatus;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetMessageStatus_Result;
import com.ralviren.app.client.ui.activities.CoachMainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StatusMonitorService extends Service {
	public final static String SERVICE_NAME = "com.ralviren.app.client.service.StatusMonitorService";

	public final static String TAG = "StatusMonitorService";

	private Timer timer;
	private TimerTask task;
	
	/**
	 * Stored by actionStart and read on the timer and callback threads; if the service is started
	 * without actionStart it stays null.
	 */
	private static Context context;

	private static final String ACTION_START = "SERVICE.START";
	private static final String ACTION_STOP = "SERVICE.STOP";

	public static void actionStart(Context ctx) {
		context = ctx;
		Intent i = new Intent(context, StatusMonitorService.class);
		i.setAction(ACTION_START);
		context.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, StatusMonitorService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once and reused by every poll, so each broadcast carries the latest result under
		// the messageStatus extra.
		final Intent statusIntent = new Intent();
		statusIntent.setAction(CoachMainActivity.STATUS_UPDATING_SERVICE_ACTION);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				final API_GetMessageStatus messageStatus = new API_GetMessageStatus();
				new NetworkAsyncTask(context, 127, messageStatus, new NetworkAsyncTask.OnNetworkResult() {
					@Override
					public void onResultNull() {}
					
					@Override
					public void onResult(Object result) {
						final GetMessageStatus_Result getMessageStatus_Result = (GetMessageStatus_Result) result;
						// A zero or negative count skips the alert but still reaches the broadcast
						// below.
						if(getMessageStatus_Result.newOrderRing > 0){
							boolean isActivityRunning = false;
							// Returning here also skips the broadcast for this poll.
							if(context == null){
								return;
							}
							ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
							// Only the front task is fetched, and the alert counts as in-app only
							// when its top activity is exactly CoachMainActivity.
							List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
							if(list != null && list.size() > 0 && "com.ralviren.app.client.ui.activities.CoachMainActivity".equals(list.get(0).topActivity.getClassName()))
								isActivityRunning = true;

							if(isActivityRunning){
								// A new player is made for each alert, and the listeners below
								// release it once playback ends or fails.
								final MediaPlayer mediaPlayer = new MediaPlayer();
								if (mediaPlayer.isPlaying())
									mediaPlayer.reset();
								try {
									AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd("new_order.m4a");
									mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
									mediaPlayer.prepare();
									mediaPlayer.start();
								} catch (IOException e) {
									e.printStackTrace();
								}
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										mediaPlayer.release();
									}
								});
								mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										mediaPlayer.release();
										return false;
									}
								});
							}else{
								NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								Intent intent = new Intent(context,CoachMainActivity.class);
								Random random = new Random();
								// The request code is random in 0 to 99, and FLAG_UPDATE_CURRENT
								// refreshes the extras of any existing matching PendingIntent.
								PendingIntent pi = PendingIntent.getActivity(context,random.nextInt(100), intent, PendingIntent.FLAG_UPDATE_CURRENT);
								Notification notify = new Notification.Builder(context).setAutoCancel(true)
										.setTicker("优驾陪练")
								.setSmallIcon(R.drawable.add_chat_icon)
						        .setContentTitle("新陪练订单通知")
						        .setContentText("有学员预约了您的陪练订单,请点击查看!")
						        .setSound(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.new_order))
						        .setWhen(System.currentTimeMillis())
						        .setContentIntent(pi).getNotification();
								notify.contentIntent = pi;
								// The fixed id 291 makes a newer order alert replace an earlier
								// one still showing, instead of stacking.
								nm.notify(291, notify);
							}
						}
						statusIntent.putExtra("messageStatus", getMessageStatus_Result);
						sendBroadcast(statusIntent);
					}
					
					@Override
					public void onException(API_Result obj) {
					}
				}, "", false).execute();
			}
		};
		// The first poll runs one second after creation, then every ten seconds on the Timer
		// thread.
		timer.schedule(task, 1000, 10000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops future polls, but a request already sent may still deliver its result.
		timer.cancel();
		Log.v("CountService", "on destroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered, so the service is driven only through start commands.
		return null;
	}


}
