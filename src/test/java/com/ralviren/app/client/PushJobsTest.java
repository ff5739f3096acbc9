package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import redis.clients.jedis.Jedis;

import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.redis.MessageBackClass;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_CreateCircle;
import com.ralviren.app.client.net.request.API_CreateGroupChat;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.request.API_InviteJoinCircle;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.request.API_SendMsgToCircle;
import com.ralviren.app.client.net.request.API_SendMsgToFriend;
import com.ralviren.app.client.net.request.API_SendMsgToGroup;
import com.ralviren.app.client.net.respons.CreateCircle_Result;
import com.ralviren.app.client.net.respons.CreateGroupChat_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.InvateMsg;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.WelcomeNew;
import com.ralviren.app.client.ui.dialog.OffLineDialog;

/** H1, H2, A13: one user's push service receives what the server publishes for him or his phone. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private static ServiceController<PushService> push;
	/**
	 * Each startCommand gets a new, increasing start id.
	 */
	private static int starts;

	@After
	public void stopPush() {
		stopPushService();
	}

	static void stopPushService() {
		if (push != null) push.destroy();
		push = null;
	}

	/** H1: a pushed message goes through MessageBackClass into SQLite, the chat list (unread), msg.received and a notification opening WelcomeNew; an open chat shows the next one. */
	@Test
	public void aMessageSentToMeReachesMyChatList() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		ModuleGroup tabs = openTabs();
		// runPushService picks up the PushService start the app queued, so the tabs open first.
		runPushService("usr" + b.uid);

		// The app holds one current user: the message goes out as a, then b is restored to receive
		// it.
		as(a);
		sendTo(b, "你好");
		as(b);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
		assertEquals("你好", DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).get(0).content);
		ChatItem shown = TabChat.chatItems.get(0);
		assertEquals("usr" + a.uid, shown.itemID);
		assertEquals(1, shown.unReadMsgCount);
		Intent received = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> MessageBackClass.ACTION_ON_MSG_RECEIVED.equals(i.getAction())).findFirst().get();
		assertEquals("你好", ((ChatMsgEntity) received.getSerializableExtra("msg")).content);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(WelcomeNew.class.getName(), shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// With the chat open, the second message must be added to its list directly.
		ChatDetails open = ChatJobsTest.openItem(tabs, "usr" + a.uid, ChatDetails.class); // a second one while I read
		as(a);
		sendTo(b, "在吗");
		as(b);
		ListView list = (ListView) open.findViewById(R.id.listview);
		deliver(() -> list.getAdapter().getCount() == 2);
		assertEquals("在吗", ((ChatMsgEntity) list.getAdapter().getItem(1)).content);
	}

	/** H1: what reached nobody while I was away comes again when my PushService asks for missed messages (notice.sendMissedNotice). */
	@Test
	public void messagesSentWhileIWasAwayArriveWhenMyPushServiceConnects() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		// The message is sent before b's PushService exists, so it can only come through the
		// missed-message request.
		as(a);
		sendTo(b, "在吗");
		as(b);
		openTabs();
		runPushService("usr" + b.uid);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
		assertEquals("在吗", DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).get(0).content);
	}

	/** H1: the network goes and comes back: the PushService connects again when its reconnect alarm fires, and messages arrive. */
	@Test
	public void reconnectsWhenTheNetworkComesBack() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		openTabs();
		runPushService("usr" + b.uid);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// No active network plus the broadcast makes the service drop its Redis subscription.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		deliver(() -> subscribers("usr" + b.uid) == 0);
		shadowOf(cm).setActiveNetworkInfo(online);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The idle lets the app handle the broadcast and schedule its reconnect alarm.
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Robolectric does not fire alarms, so the alarm's saved intent is handed to the service
		// by hand.
		push.withIntent(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, ++starts);
		deliver(() -> subscribers("usr" + b.uid) > 0);

		as(a);
		sendTo(b, "又连上了");
		as(b);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
	}

	/** H2: being added to a group (`_tp` 23) makes PushService subscribe again (actionResub): the group's messages arrive. */
	@Test
	public void beingAddedToAGroupSubscribesItsChannel() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		openTabs();
		runPushService("usr" + b.uid);

		as(a);
		API_CreateGroupChat create = new API_CreateGroupChat();
		create.group_name = "周末开黑";
		create.user_ids = new ArrayList<>(List.of(b.uid));
		String gid = ((CreateGroupChat_Result) APIManager.sendCommand(create, 112)).group_id;
		as(b);
		// A subscriber on "cht" plus the group id shows the service has subscribed again.
		deliver(() -> subscribers("cht" + gid) > 0);

		as(a);
		API_SendMsgToGroup send = new API_SendMsgToGroup();
		send.group_id = gid;
		send.msg_type = 1;
		send.content = "八点上线";
		APIManager.sendCommand(send, 113);
		as(b);
		// Other entries can sit in the same group chat; the sent message is the one with msg_type
		// 1.
		deliver(() -> DBManager.getInstance().getChatListByItemID("cht" + gid, b.uid).stream().anyMatch(m -> m.msgType == 1));
		assertEquals("八点上线", DBManager.getInstance().getChatListByItemID("cht" + gid, b.uid).stream()
				.filter(m -> m.msgType == 1).findFirst().get().content);
		assertEquals("cht" + gid, TabChat.chatItems.get(0).itemID);
	}

	/** H2, H1: I accept a circle invitation in 验证消息: PushService subscribes again, and once I left 验证消息 the circle's message counts unread and notifies. */
	@Test
	public void acceptingACircleInvitationSubscribesItsChannel() throws Exception {
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		API_CreateCircle create = new API_CreateCircle();
		create.circle_name = "圈" + a.uid;
		create.cate_id = "3";
		String cid = ((CreateCircle_Result) APIManager.sendCommand(create, 523)).circle_id;
		API_InviteJoinCircle invite = new API_InviteJoinCircle();
		invite.circle_id = cid;
		invite.friend_uid = new String[] { b.uid };
		APIManager.sendCommand(invite, 537);
		as(b);
		ModuleGroup tabs = openTabs();
		runPushService("usr" + b.uid);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("INVATE_MSG", b.uid).isEmpty());
		InvateMsg requests = ChatJobsTest.openItem(tabs, "INVATE_MSG", InvateMsg.class);
		ListView list = (ListView) requests.findViewById(R.id.invate_msg_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.agree).performClick();
		deliver(() -> subscribers("cirl" + cid) > 0);
		// The circle's message only counts unread and notifies once 验证消息 is closed.
		ChatJobsTest.opened.pause().stop().destroy(); // back to the chat list

		as(a);
		API_SendMsgToCircle send = new API_SendMsgToCircle();
		send.circle_id = cid;
		send.cate_id = "3";
		send.msg_type = 1;
		send.content = "欢迎";
		APIManager.sendCommand(send, 120);
		as(b);
		deliver(() -> TabChat.chatItems.get(0).itemID.equals("cirl" + cid));
		assertEquals(1, TabChat.chatItems.get(0).unReadMsgCount);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** This phone: the app reads its IMEI from TelephonyManager at start (APPSettings.DEVICE_ID, android_global<IMEI>). */
	public static class OldPhone extends UPL_Application {
		@Override
		public void onCreate() {
			// The device id must be set before super.onCreate(), since the app reads the IMEI at
			// start.
			shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
			super.onCreate();
		}
	}

	/** A13: the account signs in on another phone while this one listens: the pushed `_tp` 4096 closes the screens, Login shows OffLineDialog. */
	@Test
	@Config(application = OldPhone.class)
	public void signingInOnAnotherDeviceSendsThisOneBackToLogin() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String phone = TestSupport.newPhone();
		Login_Result b = TestSupport.login(phone);
		as(a);
		sendTo(b, "在吗");
		as(b);
		ModuleGroup tabs = openTabs();
		runPushService("android_global" + APPSettings.DEVICE_ID);
		// a's message comes with my missed messages: the push has asked for them, so only the pushed 4096 can tell me
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
		signInElsewhere(phone);
		assertBackAtLogin(tabs);
	}

	/** A13: signed in elsewhere while this phone's push was off: when it connects, notice.sendMissedNotice answers 1389, same end. */
	@Test
	@Config(application = OldPhone.class)
	public void signedInElsewhereWhileAwayTheMissedNoticeAnswers1389() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(phone);
		signInElsewhere(phone);
		ModuleGroup tabs = openTabs();
		// No subscription is awaited here: the 1389 answer sends the app to Login first.
		startPushService();
		assertBackAtLogin(tabs);
	}

	/** The same account logs in on another phone (API_Login sends that phone's device_id). */
	private static void signInElsewhere(String phone) throws Exception {
		String mine = APPSettings.DEVICE_ID;
		// The second login must carry another device id; this phone's id is restored right after.
		APPSettings.DEVICE_ID = "imei-2";
		APIManager.sendCommand(new API_GetAuthCode(phone, API_GetAuthCode.TYPE_REGIST_AUTH), 104);
		API_Login other = new API_Login();
		other.userName = phone;
		other.password = TestSupport.sentCode(phone);
		APIManager.sendCommand(other, 100);
		APPSettings.DEVICE_ID = mine;
	}

	/** The offline broadcast closed the tabs, the caches are cleared, and Login opens with OffLineDialog. */
	private static void assertBackAtLogin(ModuleGroup tabs) {
		// Both the Login start and the cleared cache are awaited, since they need not happen in
		// the same round.
		deliver(() -> shadowOf(tabs).peekNextStartedActivity() != null && UserCache.USER_DATA == null);
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(tabs.isFinishing());
		// Login is built from the started intent so its OffLineDialog can be checked.
		Robolectric.buildActivity(Login.class, next).setup();
		assertTrue(ShadowDialog.getLatestDialog() instanceof OffLineDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the tab host as a freshly started app does (no chat groups cached from another user). */
	static ModuleGroup openTabs() {
		// The static group cache would otherwise still hold the previous test's user's groups.
		UserCache.saveGroups(null);
		TestSupport.allowTabActivities();
		return Robolectric.buildActivity(ModuleGroup.class).setup().get();
	}

	/** Acts as this user (the app keeps one logged-in user). */
	static void as(Login_Result r) {
		UserCache.USER_DATA = r;
		// Both the static field and the cached user info are set, since the app reads the user
		// from both.
		UserInfo.loadUserInfoFromLoginResult(r).saveUserInfoToCache();
	}

	static void sendTo(Login_Result to, String text) throws Exception {
		API_SendMsgToFriend send = new API_SendMsgToFriend();
		send.to_uid = to.uid;
		send.msg_type = 1;
		send.content = text;
		APIManager.sendCommand(send, 111);
	}

	/** Runs the PushService that the app asked Android to start, until Redis has it subscribed to channel. */
	static void runPushService(String channel) throws Exception {
		startPushService();
		deliver(() -> subscribers(channel) > 0);
	}

	private static void startPushService() {
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services the app started are skipped; if no PushService start is queued, start
		// ends up null and this throws.
		while (!start.getComponent().getClassName().equals(PushService.class.getName())) {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		push = Robolectric.buildService(PushService.class, start).create().startCommand(0, ++starts);
	}

	/** Hands the app's later service starts (resubscribe, stop) to the PushService, a new one once it stopped itself. */
	static void forwardServiceStarts() {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (!i.getComponent().getClassName().equals(PushService.class.getName())) continue;
			// A PushService that stopped itself is replaced by a new one before it gets the next
			// start.
			if (shadowOf(push.get()).isStoppedBySelf()) {
				push.destroy();
				push = Robolectric.buildService(PushService.class, i).create();
			}
			push.withIntent(i).startCommand(0, ++starts);
		}
	}

	static long subscribers(String channel) {
		try {
			String[] host = UserCache.getInstance(RuntimeEnvironment.getApplication()).getHostCfg(true);
			try (Jedis jedis = new Jedis(host[0], Integer.parseInt(host[1]))) {
				// pubsubNumSub maps each channel to its subscriber count as a string.
				return Long.parseLong(jedis.pubsubNumSub(channel).get(channel));
			}
		} catch (Exception e) {
			// Checked exceptions are wrapped because the callers are BooleanSupplier lambdas.
			throw new AssertionError(e);
		}
	}

	/** Lets time pass for the push service (it hands each message on after 500 ms) until the condition holds. */
	static void deliver(BooleanSupplier condition) {
		TestSupport.await(() -> {
			// Each round moves the clock 600 ms, past the service's 500 ms hand-on delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			// Service starts are forwarded every round so resubscribe and stop requests reach the
			// service.
			if (push != null) forwardServiceStarts();
			return condition.getAsBoolean();
		});
	}
}
