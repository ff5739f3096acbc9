package com.ralviren.app.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.CoachCar;
import com.ralviren.app.client.beans.RunTimeRec;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetMessageStatus;
import com.ralviren.app.client.net.request.API_GetNearByCoaches;
import com.ralviren.app.client.net.respons.GetCoachList_Result;
import com.ralviren.app.client.net.respons.GetMessageStatus_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.GPSService;
import com.ralviren.app.client.service.StatusMonitorService;
import com.ralviren.app.client.ui.activities.CityChooseActivity;
import com.ralviren.app.client.ui.activities.CoachMainActivity;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.MarkerAnimationActivity;
import com.ralviren.app.client.ui.activities.PlaceChooseActivity;
import com.ralviren.app.client.ui.activities.SearchCoachResultListActivity;
import com.ralviren.app.client.ui.activities.SearchFriendActivity;
import com.ralviren.app.client.ui.activities.SettingsSexActivity;
import com.ralviren.app.client.ui.activities.WelcomeNew;
import com.ralviren.app.client.ui.adapters.MainMenuAdapter;
import com.ralviren.app.client.utils.RunTimeRecordReceiver;
import com.ralviren.app.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** I2 coach search, I3 coach dashboard (with J2 analytics), I4 location, I7 WeChat pay, J1 usage log. */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest {

	/** The coaches of data/coaches.json who log in with these phones. */
	private static final String COACH_WITH_ORDERS = "13800000001", COACH_ON_THE_ROAD = "13800000002";

	/** The form's pickers keep their choice in static fields; other screens open them in settings mode. */
	@After
	public void resetPickers() {
		SettingsSexActivity.isFromSet = true;
		SettingsSexActivity.mSelect = "";
		CityChooseActivity.isFromSet = true;
		CityChooseActivity.provinceString = CityChooseActivity.cityString = "";
	}

	/** I2: the search form with its sex and place pickers → the result list holds the verified coaches of that city. */
	@Test
	public void searchCoachesOfACity() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		ActivityController<SearchFriendActivity> ctl = Robolectric.buildActivity(SearchFriendActivity.class).setup();
		SearchFriendActivity form = ctl.get();
		form.findViewById(R.id.select_sex_layout).performClick();
		next(form, SettingsSexActivity.class).findViewById(R.id.settings_man_layout).performClick();
		pickCity(form, 3, 0); // 浙江 杭州
		ctl.pause().resume();
		assertEquals("浙江 杭州", ((TextView) form.findViewById(R.id.input_place_in)).getText().toString());
		assertEquals(form.getString(R.string.settings_male), ((TextView) form.findViewById(R.id.input_sex)).getText().toString());

		form.findViewById(R.id.search_friend_button).performClick();
		SearchCoachResultListActivity result = next(form, SearchCoachResultListActivity.class);
		ListView list = (ListView) result.findViewById(R.id.search_friend_result_listview);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(101, ((CoachCar) list.getAdapter().getItem(0)).getCarId());
		assertEquals(102, ((CoachCar) list.getAdapter().getItem(1)).getCarId());
		// an item acts as its row's "book" button
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("https://www.drivecoach.example/?method=coach.selectTime&car_id=102", HomeJobsTest.pageOpened(result));
	}

	/** I2's rule: only verified coaches are found (宁波 has an unverified one), and "nothing found" is shown. */
	@Test
	public void searchFindingNoVerifiedCoachSaysSo() throws Exception {
		SearchFriendActivity form = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		pickCity(form, 3, 1); // 浙江 宁波
		form.findViewById(R.id.search_friend_button).performClick();
		SearchCoachResultListActivity result = next(form, SearchCoachResultListActivity.class);
		TestSupport.await(() -> result.getString(R.string.search_nothings).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) result.findViewById(R.id.search_friend_result_listview)).getAdapter().getCount());
	}

	/**
	 * I3 + J2: the dashboard, started as its notification starts it; its StatusMonitorService polls notice.getNotice (127)
	 * into the badges and balance, and rings a new order once (a notification back to the dashboard); a menu item opens its
	 * page and reports the event to MobclickAgent.
	 */
	@Test
	public void coachDashboardShowsNotices() throws Exception {
		TestSupport.login(COACH_WITH_ORDERS);
		Context app = RuntimeEnvironment.getApplication();
		CoachMainActivity main = Robolectric.buildActivity(CoachMainActivity.class, new Intent(app, CoachMainActivity.class)).setup().get();
		ServiceController<StatusMonitorService> monitor = Robolectric.buildService(StatusMonitorService.class,
				startedService(main, StatusMonitorService.class)).create();
		try {
			TextView balance = (TextView) main.findViewById(R.id.userBalance);
			TestSupport.await(() -> balance.getText().toString().equals("860.5"));
			// another app's broadcast of the same action, with a made-up status or none, reaches no badge or balance
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			shadowOf(app.getPackageManager()).installPackage(other);
			GetMessageStatus_Result forged = new GetMessageStatus_Result();
			forged.balance = 99999;
			Context outsider = app.createPackageContext(other.packageName, 0);
			outsider.sendBroadcast(new Intent(CoachMainActivity.STATUS_UPDATING_SERVICE_ACTION).putExtra("messageStatus", forged));
			outsider.sendBroadcast(new Intent(CoachMainActivity.STATUS_UPDATING_SERVICE_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("860.5", balance.getText().toString());
			GridView grid = (GridView) main.findViewById(R.id.coachMenuGridView);
			assertArrayEquals(new int[] { 1, 2, 1, 0 }, ((MainMenuAdapter) grid.getAdapter()).badgeCounts);
			Notification ring = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(291);
			assertEquals(CoachMainActivity.class.getName(), shadowOf(ring.contentIntent).getSavedIntent().getComponent().getClassName());
			GetMessageStatus_Result again = (GetMessageStatus_Result) APIManager.sendCommand(new API_GetMessageStatus(), 127);
			assertEquals(1, again.newOrderCount);
			assertEquals(0, again.newOrderRing);

			grid.getChildAt(0).performClick();
			assertEquals("https://www.service.example/?method=coach.pendingOrder", HomeJobsTest.pageOpened(main));
			assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event coach_pendingOrder")));
		} finally {
			monitor.destroy();
		}
	}

	/** I3: the dashboard's avatar opens Login when logged out. */
	@Test
	public void dashboardAvatarAsksToLogIn() {
		CoachMainActivity main = Robolectric.buildActivity(CoachMainActivity.class).setup().get();
		main.findViewById(R.id.btn_menu).performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** I4: GPSService (started by the dashboard) hands each AMap fix to notice.pushLocation; the search finds the car there. */
	@Test
	public void coachLocationIsPushed() throws Exception {
		TestSupport.login(COACH_ON_THE_ROAD);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		CoachMainActivity main = Robolectric.buildActivity(CoachMainActivity.class, new Intent(app, CoachMainActivity.class)).setup().get();
		ServiceController<GPSService> gps = Robolectric.buildService(GPSService.class, startedService(main, GPSService.class)).create();
		try {
			feedFix(30.2500, 120.1700);
			// AMap hands on GCJ-02 coordinates, a few hundred metres off the GPS fix; the car's data position is 6 km away
			TestSupport.await(() -> car(102).getDistance(30.2500, 120.1700) < 1000);
		} finally {
			gps.destroy();
		}
	}

	/**
	 * I1 + I4: the home screen, opened by the splash, takes an AMap fix: search.index gets its coordinate (the server lists
	 * the nearest coach first) and each coach's distance is measured from there.
	 */
	@Test
	public void homeListMeasuresFromTheFix() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		WelcomeNew welcome = Robolectric.buildActivity(WelcomeNew.class).setup().get();
		TestSupport.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		ActivityController<MarkerAnimationActivity> home = Robolectric.buildActivity(MarkerAnimationActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup();
		try {
			feedFix(22.5431, 113.9436); // where car 103 stands, in 深圳; the others are in 杭州 and 宁波
			ListView list = (ListView) home.get().findViewById(R.id.coach_car_listview);
			TestSupport.await(() -> list.getAdapter().getCount() == 4 && ((CoachCar) list.getAdapter().getItem(0)).getCarId() == 103);
			CoachCar here = (CoachCar) list.getAdapter().getItem(0), farthest = (CoachCar) list.getAdapter().getItem(3);
			assertEquals(104, farthest.getCarId()); // 宁波
			// from 0,0 they would be over 12000 km away; AMap hands on the fix shifted to GCJ-02, by some hundred metres
			assertEquals(here.getDistance(22.5431, 113.9436), metresShown(list, 0), 1000);
			assertEquals(farthest.getDistance(22.5431, 113.9436), metresShown(list, 3), 1000);
		} finally {
			home.destroy();
		}
	}

	/** I7: WXPayEntryActivity (an Intent to the class, as WeChat starts it) gets the order's pay parameters and pays. */
	@Test
	public void payAnOrderWithWeChat() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		WXAPIFactory.setNextPayPaid(true);
		assertEquals("支付成功", pay(5002, "1b7e9d"));
	}

	/** I7's outcomes: WeChat answers "not paid"; an order whose check code does not match gets the server's message. */
	@Test
	public void unpaidAndUnknownOrdersAreShown() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		assertEquals("支付未完成", pay(5002, "1b7e9d"));
		assertEquals("订单不存在", pay(5002, "000000"));
	}

	/**
	 * J1: nothing in the tree sends RunTimeRecordReceiver's broadcast or fills its queue, so it is not in the manifest: the
	 * queue is filled and the broadcast delivered here as Android would (onReceive on the main thread). Each record goes
	 * to user.appRemainTimeLog (800, no parser: onResultNull); nothing is sent while offline.
	 */
	@Test
	public void usageRecordsAreLogged() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		Context app = RuntimeEnvironment.getApplication();
		RunTimeRecordReceiver.runTimeRec.add(record(61000, 1, "MarkerAnimationActivity"));
		Login.OFF_LINE = true;
		new RunTimeRecordReceiver().onReceive(app, new Intent());
		Login.OFF_LINE = false;
		assertEquals(1, RunTimeRecordReceiver.runTimeRec.size());

		RunTimeRecordReceiver.runTimeRec.add(record(2000, 2, "Login"));
		new RunTimeRecordReceiver().onReceive(app, new Intent());
		assertTrue(RunTimeRecordReceiver.runTimeRec.isEmpty());
		TestSupport.await(() -> usage(me.uid).length() == 2);
		JSONArray logged = usage(me.uid);
		assertEquals("61000 1 MarkerAnimationActivity", line(logged.getJSONObject(0)));
		assertEquals("2000 2 Login", line(logged.getJSONObject(1)));
		assertEquals("android_global", logged.getJSONObject(0).getString("device_type"));
	}

	// ---- helpers

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The form's place picker: a province, then one of its cities (both pickers close). */
	private static void pickCity(SearchFriendActivity form, int province, int city) {
		form.findViewById(R.id.select_place_layout).performClick();
		PlaceChooseActivity place = next(form, PlaceChooseActivity.class);
		((ListView) place.findViewById(R.id.settings_province_list)).performItemClick(null, province, province);
		CityChooseActivity cities = next(place, CityChooseActivity.class);
		((ListView) cities.findViewById(R.id.settings_city_list)).performItemClick(null, city, city);
		TestSupport.await(() -> cities.isFinishing() && place.isFinishing());
	}

	/** Feeds Android's LocationManager a GPS fix at that place, once AMap listens, after AMap's 2 s interval. */
	private static void feedFix(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		TestSupport.await(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty()); // AMap asks for GPS on its own thread
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(12);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle satellites = new Bundle();
		satellites.putInt("satellites", 8);
		fix.setExtras(satellites);
		shadowOf(lm).simulateLocation(fix);
	}

	/** The distance the list's row shows ("距我512米", "距我9.5公里"), in metres. */
	private static double metresShown(ListView list, int row) {
		String shown = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.coachDistance)).getText().toString();
		return shown.endsWith("公里") ? 1000 * Double.parseDouble(shown.substring(2, shown.length() - 2))
				: Double.parseDouble(shown.substring(2, shown.length() - 1));
	}

	/** The Intent `from` started the service with (services are not run by Robolectric until a test builds them). */
	private static Intent startedService(Activity from, Class<?> cls) {
		for (Intent i; (i = shadowOf(from).getNextStartedService()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** The car as search.index shows it now. */
	private static CoachCar car(int carId) {
		try {
			GetCoachList_Result r = (GetCoachList_Result) APIManager.sendCommand(new API_GetNearByCoaches(), 1000);
			return r.coachCarArrayList.stream().filter(c -> c.getCarId() == carId).findFirst().get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Starts WXPayEntryActivity for the order; the toast it finishes with. */
	private static String pay(int order, String hc) {
		System.setProperty("shop.address", UrlPool.ADDRESS); // the pay parameters come from this machine
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("order", order).putExtra("hc", hc);
		WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		TestSupport.await(a::isFinishing);
		return ShadowToast.getTextOfLatestToast();
	}

	private static RunTimeRec record(long runTime, int flag, String page) {
		RunTimeRec r = new RunTimeRec();
		r.runTime = runTime;
		r.flag = flag;
		r.page = page;
		return r;
	}

	/** The server's usage log for that user (its test-only peek /usage). */
	private static JSONArray usage(String uid) {
		try (InputStream in = new URL(UrlPool.ADDRESS + "usage").openStream()) {
			JSONArray all = new JSONArray(new String(in.readAllBytes(), "UTF-8")), mine = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("uid").equals(uid)) mine.put(all.getJSONObject(i));
			}
			return mine;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String line(JSONObject o) throws Exception {
		return o.getString("run_time") + " " + o.getString("flag") + " " + o.getString("page");
	}
}
