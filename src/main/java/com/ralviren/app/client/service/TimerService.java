/*
 * Runs a 90-second countdown on a background thread and reports it through broadcasts. When the
 * service is started it registers a receiver for START_READ_SECOND. Each such broadcast clears
 * STOP_READ and launches a countdown thread, unless IS_READING shows that one is already running.
 * The thread broadcasts SECOND_NOW with the remaining seconds in TIME_TAG once a second from 90
 * down to 1, then broadcasts READ_OVER. Setting STOP_READ, as onDestroy does, ends the countdown
 * early with READ_OVER; the static flags are shared by the receiver, the thread and any other
 * class that reads them.
 */
package com.ralviren.app.client.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TimerService extends Service {
	private Context context;
	public static final String TIME_TAG = "timer.second";
	public static final String START_READ_SECOND = "com.ruift.code.read.second.start";
	public static final String SECOND_NOW = "com.ruift.code.read.second";
	public static final String READ_OVER = "com.ruift.code.read.second.finish";
	/**
	 * Set true when a countdown thread starts and false when it ends or is stopped; it is the only
	 * guard against starting a second thread.
	 */
	public static boolean IS_READING = false;
	public static boolean STOP_READ = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.context = this;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		IntentFilter filter = new IntentFilter();
		filter.addAction(START_READ_SECOND);
		// onDestroy unregisters this receiver, so it relies on this registration having happened.
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(START_READ_SECOND)) {
				// Clearing the flag before the check lets a new start request cancel a stop that a
				// running thread has not yet seen.
				STOP_READ = false;
				// A request while a countdown runs does not restart it from 90.
				if (!IS_READING) {
					new readSec().start();
				}
			}
		}
	};

	class readSec extends Thread {

		public readSec() {
		}

		@Override
		public void run() {
			IS_READING = true;
			// The loop makes 91 passes: i = 90..1 broadcast the seconds and i = 0 broadcasts
			// READ_OVER. It still sleeps after the last pass, so the thread ends about a second
			// after READ_OVER.
			for (int i = 90; i >= 0; i--) {
				// Polled once per pass, so a stop takes effect within about one second.
				if (STOP_READ) {
					Intent intent = new Intent(READ_OVER);
					context.sendBroadcast(intent);
					IS_READING = false;
					break;
				}
				if (i > 0) {
					Intent intent = new Intent(SECOND_NOW);
					intent.putExtra(TIME_TAG, i);
					context.sendBroadcast(intent);
				} else if (i == 0) {
					Intent intent = new Intent(READ_OVER);
					context.sendBroadcast(intent);
					IS_READING = false;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Signals a running thread to end at its next poll.
		STOP_READ = true;
		unregisterReceiver(receiver);
	}
}
