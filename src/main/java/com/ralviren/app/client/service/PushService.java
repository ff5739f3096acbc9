/*
 * Runs a background service that holds one Redis pub/sub subscription for the logged-in user and
 * hands each published message to MessageBackClass on the main thread. Start, stop and resubscribe
 * requests arrive as intents sent by the static action methods, and onStart dispatches them.
 * connect runs on a dedicated handler thread and blocks inside the Jedis subscribe call, so
 * resubscription is posted to a second handler thread. After each subscribe, a delayed handler
 * message asks the server for notices missed on the subscribed channels. Connectivity broadcasts
 * and a wake-up alarm drive reconnection.
 */
package com.ralviren.app.client.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.redis.Controler;
import com.ralviren.app.client.net.redis.MessageBackClass;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.utils.ChatMsgHelper;
import com.ralviren.app.client.utils.ConnectionLog;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

@SuppressLint("NewApi")
public class PushService extends Service {
	public final static String PUSHSERVICE_NAME = "com.ralviren.app.client.service.PushService";

	public final static String TAG = "PushService";

	/**
	 * Set only by actionStart and passed to MessageBackClass for every pushed message, so it stays
	 * null until actionStart has run.
	 */
	private static Context context;

	/**
	 * Socket 连结超时间 (默认为15000)
	 */
	private static short SOCKET_TIME_OUT = 15000;
	/**
	 * MQTT connect ID
	 */
	public static String MQTT_CLIENT_ID = "ZDM";
	/**
	 * Action to start the MQTT service.
	 */
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";

	/**
	 * Action to stop the MQTT service.
	 */
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";

	/**
	 * Action to reconnect the Service and force a reconnection.
	 */
	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID + ".RECONNECT";
	
	/**
	 * Sent by actionResub; onStart answers it with noticeRedisKeyChanged.
	 */
	public static final String ACTION_RESUBSCRIBE = "com.ralviren.app.client.pushservice.redis.resub";

	/**
	 * UI running flag
	 */
	public static boolean IS_UI_RUNNING = false;

	/**
	 * Connection log for the push service. Good for debugging.
	 */
	private ConnectionLog mLog;

	/**
	 * Status of the connection
	 */
	private boolean IS_REDIS_RUNNING = false;
	
	/**
	 * Set by stop and cleared by onCreate and start; connect returns at once while it is true, so
	 * a connect already posted before a stop opens nothing.
	 */
	private boolean isQuit = false;
	
	/**
	 * Overwritten by each new ReciveMessage with its tag, the creation time in milliseconds.
	 */
	public static String TestKey= "";

	/**
	 * Created without a looper, so it binds to the thread that builds the service, the main
	 * thread. Message 0 carries a comma-terminated channel list for the missed-notice request;
	 * message 1 carries one published message and the tag of the receiver that got it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String sid = msg.getData().getString("sid");
				final List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
				paramPairs.add(new BasicNameValuePair("method", "notice.sendMissedNotice"));
				paramPairs.add(new BasicNameValuePair("authCode", UserCache.getAuthCode()));
				// Drops the trailing comma, e.g. "g1,g2," becomes "g1,g2"; an empty list sends an
				// empty sid.
				if(sid.length()>0){
				   paramPairs.add(new BasicNameValuePair("sid", sid.substring(0,sid.length()-1)));	
				}else{
				   paramPairs.add(new BasicNameValuePair("sid", ""));	
				}
				// getMissedMessage does a blocking HTTP post, so it is moved off the main thread.
				new Thread(new Runnable(){
					@Override
					public void run() {
						getMissedMessage(paramPairs);
					}
				}).start(); 
			}
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				String stringmsg = bundle.getString("msg");
				String stringtag = bundle.getString("tag");
				MessageBackClass.MessageBack(stringmsg, context,
						PushService.this, stringtag);
			}
		}

	};

	/**
	 * Non-null only after the constructor has connected and authenticated; stop and
	 * noticeRedisKeyChanged choose their branch on it.
	 */
	private RedisConnection RedisConnection;// 连接成功后返回进行对话的连线

	/**
	 * connThread runs connect, which stays blocked in subscribe while subscribed, so
	 * resubscription needs its own thread and handler.
	 */
	private HandlerThread connThread = null;
	private HandlerThread resubThread = null;
	private Handler connHandler = null;
	private Handler resubHandler = null;
	private String TagConnThread = "TagConnThread";
	private String TagResubThread = "TagResubThread";
	/**
	 * 重试连接
	 * 
	 */
	private static final long INITIAL_RETRY_INTERVAL = 10000;// 10秒

	/**
	 * Kept so cancelReconnect can cancel the last alarm; both stay null until scheduleReconnect
	 * first runs.
	 */
	@SuppressLint("NewApi")
	PendingIntent pi = null;
	AlarmManager alarmMgr = null;

	/**
	 * Posts the request and reads msgCode and message from the JSON reply. Code "1389" stops this
	 * service, broadcasts the offline action and logs the chat user out. Any exception, including
	 * a reply that is not JSON, is printed and swallowed.
	 */
	public void getMissedMessage(List<NameValuePair> paramPairs){
		try {
			String jsonResult = NetManager.getInstance().doPost(UrlPool.BASE_URL, paramPairs);
			final JSONObject jsonObject = new JSONObject(jsonResult);
			API_Result common_result = new API_Result();

			if (jsonObject.has("msgCode") && jsonObject.has("message")) {
				common_result.statusCode = jsonObject.getString("msgCode");
				common_result.statusDesc = jsonObject.getString("message");
			}
			if (common_result.statusCode.equals("1389")) {
				PushService.actionStop(UPL_Application.context);
				// 发送广播给coach,student
				final Intent intent = new Intent("com.ralviren.app.otherdevon.offline");
				UPL_Application.context.sendBroadcast(intent);
				ChatMsgHelper.offLineLogout();
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only this entry point stores the static context, before starting the service.
	 */
	public static void actionStart(Context ctx) {
		context = ctx;
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_START);
		context.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}
	
	public static void actionResub(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_RESUBSCRIBE);
		ctx.startService(i);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		log("Creating service");
		isQuit = false;

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(connectReceiver, mFilter);

		// Open logs
		try {
			mLog = new ConnectionLog();
			log("Opened log at " + mLog.getPath());
		} catch (IOException e) {
			log("Failed to open log", e);
		}
		// Both threads start here so start can post connect at once; start rebuilds them if stop
		// has discarded them.
		connThread = new HandlerThread(TagConnThread);
		resubThread = new HandlerThread(TagResubThread);
		connThread.start();
		resubThread.start();
		connHandler = new Handler(connThread.getLooper());// 创建处理handler
		resubHandler = new Handler(resubThread.getLooper());
	}

	@Override
	public void onDestroy() {
		// stop runs before the receiver is unregistered, closing the Redis connection and
		// cancelling any reconnect alarm.
		stop();
		unregisterReceiver(connectReceiver);
		try {
			if (mLog != null) {
				mLog.close();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		log("Service started with intent=" + intent);
		Controler.getInstance().setContext(this.getApplicationContext());
		// A null intent, as on a system restart of the service, leads to no action.
		if (intent != null) {
			if (intent.getAction().equals(ACTION_STOP) == true) {
				Log.i("RRR", "ACTION_STOP  " + this);
				stop();
				// stopSelf leads to onDestroy, which calls stop again; that second call finds no
				// connection and only cancels the alarm.
				stopSelf();
			} else if (intent.getAction().equals(ACTION_START) == true) {
				start();
				Log.i("RRR", "ACTION_START  " + this);
			} else if (intent.getAction().equals(ACTION_RESUBSCRIBE) == true) {
				Log.i("RRR", "ACTION_RESUBSCRIBE  " + this);
				noticeRedisKeyChanged();
			} else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
				Log.i("RRR", "ACTION_RECONNECT  " + this);
				if (isNetworkAvailable()) {
					start();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void log(String message) {
		log(message, null);
	}

	/**
	 * Writes to logcat, at error level when a throwable is given, and to the connection log file
	 * if it opened; file write failures are ignored.
	 */
	private void log(String message, Throwable e) {
		if (e != null) {
			Log.e(TAG, message, e);
		} else {
			Log.i(TAG, message);
		}
		if (mLog != null) {
			try {
				mLog.println(message);
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * Connecting is posted to the connection thread because subscribe blocks, which must not
	 * happen on the main thread.
	 */
	private void start() {
		Log.i("RRR", "Starting service...");
		isQuit = false;
		if (connHandler == null) {
			connThread = new HandlerThread(TagConnThread);
			resubThread = new HandlerThread(TagResubThread);
			connThread.start();
			resubThread.start();
			connHandler = new Handler(connThread.getLooper());
			resubHandler = new Handler(resubThread.getLooper());
		}
		connHandler.post(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		});
	}

	/**
	 * Threads and handlers are torn down only when a connection exists.
	 */
	private void stop() {
		isQuit = true;
		if (RedisConnection != null) {
			// Cleared before disconnect: disconnecting makes the blocked subscribe throw, and
			// connect's catch then sees false and schedules no reconnect.
			IS_REDIS_RUNNING = false;
			connThread.interrupt();
			resubThread.interrupt();
			connHandler.removeCallbacks(connThread);
			resubHandler.removeCallbacks(resubThread);
			connThread = null;
			resubThread = null;
			connHandler = null;
			resubHandler = null;
			RedisConnection.disconnect();
			RedisConnection = null;
		} else {
			Log.i("RRR", "mConnection = null called by stop() 111");
		}
		// Runs in both branches, so a pending reconnect alarm never outlives a stop.
		cancelReconnect();
	}

	/**
	 * Clears the cached keys, then reads the channel keys from Controler and the host and port
	 * from UserCache. With an auth code it connects, authenticates and subscribes, and the call
	 * stays blocked for as long as the subscription lasts.
	 */
	private void connect() {
		log("Connecting..." + isQuit);
		// 取正在监听的TOPIC
		if(isQuit)return;
		try {
			UserCache cach = UserCache.getInstance(UPL_Application.context);
			cach.removeAllKeys();
			List<String> listKeys = Controler.getInstance(UPL_Application.context).getAllKeys();
			if (listKeys == null || listKeys.size() == 0) {
				log("no key find!!!");
				IS_REDIS_RUNNING = false;
			}
			for (int i = 0; i < listKeys.size(); i++) {
				log("connect()--->订阅key = " + listKeys.get(i));
			}
			String[] hostPortArray = UserCache.getInstance(UPL_Application.context).getHostCfg(true);
			if(hostPortArray==null || R_CommonUtils.isEmpty(hostPortArray[0]) || R_CommonUtils.isEmpty(hostPortArray[1])){
				log("host or port accor a problem");
				IS_REDIS_RUNNING = false;
			}
			String AuthCode = UserCache.getAuthCode();
			if(R_CommonUtils.isEmpty(AuthCode)){
				log("authCode is empty,this client has not logined");
				IS_REDIS_RUNNING = false;
			}else{
				RedisConnection = new RedisConnection(hostPortArray[0],
						Integer.valueOf(hostPortArray[1]), AuthCode);
				log("Connection established to jedis on topic  is ok");

				Log.i("RRR", "mConnection has been create");
				RedisConnection.subScribe(listKeys);
			}
		} catch (Exception e) {
			log("RedisException: "
					+ (e.getMessage() != null ? e.getMessage() : "NULL")
					+ ",IS_REDIS_RUNNING=" + IS_REDIS_RUNNING);
			// IS_REDIS_RUNNING is set only just before subscribe, so only a failure after
			// subscribing leads to stop and a retry. A failure while connecting or authenticating
			// logs and ends, leaving any retry to a connectivity change.
			if (IS_REDIS_RUNNING) {
				stop();
				scheduleReconnect();
			}
		}
	}

	/**
	 * Schedules a reconnect in 10 seconds.
	 */
	@SuppressLint("NewApi")
	public void scheduleReconnect() {
		// Reconnect in 10 seconds
		long now = System.currentTimeMillis();
		// For example, with now = 1,000,000 ms the alarm fires at 1,010,000 ms. Using the same
		// intent and request code 0 returns the same PendingIntent, so each call replaces the
		// previous alarm instead of adding one.
		log("Rescheduling connection in " + INITIAL_RETRY_INTERVAL + "ms.");
		final Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction(ACTION_RECONNECT);
		pi = PendingIntent.getService(this, 0, i, 0);
		alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + INITIAL_RETRY_INTERVAL, pi);
	}

	/**
	 * Cancels the pending reconnect, if there is one.
	 */
	public void cancelReconnect() {
		// Nothing to cancel if no alarm has ever been scheduled.
		if (alarmMgr != null) {
			alarmMgr.cancel(pi);
		}
	}

	/**
	 * KEY发生改变时重新订阅
	 */
	public void noticeRedisKeyChanged() {
		// The connection thread is blocked in subscribe, so the unsubscribe and subscribe commands
		// are sent from the resubscribe thread on the same Jedis connection.
		if (RedisConnection != null) {
			Log.i("RRR", "mConnection != null");
			resubHandler.post(new Runnable() {
				@Override
				public void run() {// 启动重新订阅
					try {
						RedisConnection.getSubscribeReciver().reSubScribe();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			// Without a connection there is nothing to resubscribe; it only cancels a pending
			// reconnect alarm.
			Log.i("RRR", "mConnection == null");
			cancelReconnect();
			if (connHandler != null) {
				connHandler.removeCallbacks(connThread);
			}
		}

	}

	/**
	 * Query the system for an active network connection
	 * 
	 * @return true if a network connection is available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager mConnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		// No active network counts as unavailable.
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * Redis 连接，负责认证与订阅
	 * 
	 */
	public class RedisConnection {

		/**
		 * One connection, used first to authenticate and then for the blocking subscription.
		 */
		private Jedis jedis = null;

		private ReciveMessage reciveMessage;

		public ReciveMessage getSubscribeReciver() {
			return reciveMessage;
		}

		/**
		 * Connects with the socket timeout and authenticates with a fixed first argument and the
		 * user's auth code. The reply is only logged, and any failure propagates to connect.
		 */
		public RedisConnection(String host, int port, String authCode)
				throws Exception {
			this.jedis = new Jedis(host, port, SOCKET_TIME_OUT);
			this.jedis.connect();
			String codeString = this.jedis.auth("auth_pass", authCode);
			log("codeString = " + codeString);
		}

		/**
		 * The channel list is copied into an array for Jedis and joined into a comma-terminated
		 * sid, e.g. ["g1","g2"] gives "g1,g2,". The missed-notice request is queued before
		 * subscribe because that call does not return while subscribed.
		 */
		public void subScribe(List<String> chanl) throws Exception {
			this.reciveMessage = new ReciveMessage(chanl, jedis);
			try {
				String[] chanlString = new String[chanl.size()];
				for (int i = 0; i < chanl.size(); i++) {
					chanlString[i] = chanl.get(i);
				}
				StringBuilder sb = new StringBuilder();
				for (String chan:chanl){
					sb.append(chan+",");
				}
				String sid = sb.toString();
		        Message msg = new Message();
		        msg.what = 0;
		        Bundle bundle = new Bundle();
				bundle.putString("sid", sid);
				msg.setData(bundle);
				handler.sendMessageDelayed(msg, 500);
				IS_REDIS_RUNNING = true;
				this.jedis.subscribe(this.reciveMessage, chanlString);
			} catch (Exception e) {
				// Any failure is replaced by an exception with no message, so connect logs "NULL"
				// as the cause.
				throw new Exception();
			}
		}

		public void disconnect() {
			this.jedis.disconnect();
		}
	}

	/**
	 * redis订阅处理接口
	 * 
	 */
	public class ReciveMessage extends JedisPubSub {
		/**
		 * Copy of the channels currently subscribed, replaced on each reSubScribe; keySize holds
		 * the count after the last reSubScribe.
		 */
		List<String> oldKeys = null;
		int keySize = 0;

		Jedis jedis;

		String tag = "";

		Controler ctr = Controler.getInstance();

		public ReciveMessage(List<String> listKeys, Jedis jedis) {
			oldKeys = new ArrayList<String>();
			oldKeys.addAll(listKeys);
			this.jedis = jedis;
			// The creation time travels with every message from this receiver as its tag.
			this.tag = ""+System.currentTimeMillis();
			TestKey = this.tag;
		}

		// useless
		@Override
		public void onPSubscribe(String pattern, int subscribedChannels) {
		}

		// useless
		@Override
		public void onPUnsubscribe(String pattern, int subscribedChannels) {
		}

		// useless
		@Override
		public void onPMessage(String pattern, String channel, String message) {
		}

		@Override
		public void onSubscribe(String channel, int subscribedChannels) {
		}

		@Override
		public void onUnsubscribe(String channel, int subscribedChannels) {
		}

		@Override
		public void onMessage(String channel, String message) {
	        Message msg = new Message();
	        msg.what = 1;
	        Bundle bundle = new Bundle();
			bundle.putString("msg", message);
			bundle.putString("tag", this.tag);
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, 500);

		}

		/**
		 * Unsubscribes every old key except "usr" plus the user id, then subscribes to the keys
		 * the cache returns after removeAllKeys. For example, with old keys [usr7, g1, g2] and uid
		 * 7 it unsubscribes g1 and g2. If the new keys are [usr7, g3], usr7 is subscribed again
		 * along with g3. A missed-notice request for the new keys follows after 1000 ms.
		 */
		public void reSubScribe() throws MalformedURLException, IOException,
				JSONException {
			UserCache cach = UserCache.getInstance(UPL_Application.context);
			cach.removeAllKeys();
			oldKeys.remove("usr" + UserCache.getUid());
			String[] unsubArray = new String[oldKeys.size()];
			for (int i = 0; i < oldKeys.size(); i++) {
				unsubArray[i] = oldKeys.get(i);
			}
			this.unsubscribe(unsubArray);
			oldKeys.clear();
			oldKeys.addAll(cach.getAllKeys());
			keySize = oldKeys.size();
			StringBuilder sb = new StringBuilder();
			String[] chanlString = new String[keySize];
			for (int i = 0; i < oldKeys.size(); i++) {
				if(i<chanlString.length){
					chanlString[i] = oldKeys.get(i);
				}
				Log.i("RRR", "resub 订阅key = " + chanlString[i]);
				sb.append(oldKeys.get(i)+",");
			}
			String sid = sb.toString();
	        Message msg = new Message();
	        msg.what = 0;
	        Bundle bundle = new Bundle();
			bundle.putString("sid", sid);
			msg.setData(bundle);
			handler.sendMessageDelayed(msg, 1000);
			this.subscribe(chanlString);
		}
	}

	/**
	 * 监听网络情况的广播
	 */
	private BroadcastReceiver connectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (isNetworkAvailable()) {
					scheduleReconnect();
				} else {
					stop();
				}
			}
		}
	};

}
