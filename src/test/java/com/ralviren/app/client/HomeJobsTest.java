package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_EditNickname;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.TimerService;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.MarkerAnimationActivity;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.RelationRecommend;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.TabCircle;
import com.ralviren.app.client.ui.activities.TabSettings;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.activities.WelcomeNew;

/** A1 restored session, A2 log in to the tab host, A3 tab host from registration, I1 coaches on the home screen, I5 side menu, I6 Login's links. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** A1: a user cached as logged in is refreshed by the splash (user.getUserInfoByUid, 103), which then opens the home screen. */
	@Test
	public void startRefreshesTheCachedUser() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// The nickname changes on the server after the user was cached, so the splash must fetch
		// it again.
		API_EditNickname edit = new API_EditNickname(); // the account changed on the server since it was cached
		edit.nickname = "改名" + me.uid;
		APIManager.sendCommand(edit, 498);

		WelcomeNew welcome = Robolectric.buildActivity(WelcomeNew.class).setup().get();
		assertEquals(MarkerAnimationActivity.class, next(welcome));
		UserInfo cached = UserInfo.loadUserInfoFromCache();
		// The cache now has the server's nickname and keeps the same authCode.
		assertEquals("改名" + me.uid, cached.getNickname());
		assertEquals(me.authCode, cached.getAuthCode());
	}

	/**
	 * A2 from the launcher: home → 立即预约 (logged out) → Login: phone → confirm → SMS code (104) with TimerService's
	 * countdown → user.login (100) → chat groups (115) → the tab host on its chat tab, the home list below it; Login then
	 * offers the same phone.
	 */
	@Test
	public void logInWithPhoneAndSmsCode() throws Exception {
		String phone = TestSupport.newPhone();
		WelcomeNew welcome = Robolectric.buildActivity(WelcomeNew.class).setup().get(); // the launcher (LauncherTest)
		assertEquals(MarkerAnimationActivity.class, next(welcome));
		MarkerAnimationActivity home = Robolectric.buildActivity(MarkerAnimationActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.coach_car_listview);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		// Logged out, booking opens Login instead of the booking page.
		list.getAdapter().getView(0, null, list).findViewById(R.id.submitOrder).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // by UPL_Application
		assertEquals(TimerService.class.getName(), started.getComponent().getClassName());
		// The countdown text needs the service running.
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
		try {
			type(login, R.id.edt_username, phone);
			login.findViewById(R.id.sendSecurityCodeButton).performClick();
			// Sending the code first asks to confirm the phone.
			ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
			TextView send = (TextView) login.findViewById(R.id.sendSecurityCodeButton);
			// While counting down, the button shows digits followed by the get_auth_code_1 text.
			TestSupport.await(() -> send.getText().toString().matches("\\d+" + login.getString(R.string.get_auth_code_1)));
			assertEquals(login.getString(R.string.authcode_has_send), ShadowToast.getTextOfLatestToast());

			type(login, R.id.edt_psw, TestSupport.sentCode(phone));
			login.findViewById(R.id.btn_login).performClick();
			// Logging in waits on two server replies before the tab host starts.
			TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		} finally {
			// Stopped in finally, so a failed wait doesn't leave the service running.
			timer.destroy();
		}
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ModuleGroup.class.getName(), intent.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals(phone, UserCache.USER_DATA.username);
		assertEquals(UserCache.USER_DATA.authCode, UserInfo.loadUserInfoFromCache().getAuthCode());
		assertTrue(UserInfo.loadUserInfoFromCache().isLogin());

		// Must come before ModuleGroup is built.
		TestSupport.allowTabActivities();
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class, intent).setup().get();
		ViewGroup tabs = (ViewGroup) group.findViewById(R.id.module_tabs);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof TabChat);
		Class<?>[] shown = { TabCircle.class, TabShare.class, TabSettings.class };
		// Child 0 is the chat tab, already current; children 1 to 3 open the other three tabs.
		for (int i = 1; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			assertEquals(shown[i - 1], group.getLocalActivityManager().getCurrentActivity().getClass());
		}
		// the home list stays below: leaving the tab host shows it (a tab's own back key sends the app to the desktop, as written)
		group.onBackPressed();
		assertTrue(group.isFinishing());
		assertFalse(home.isFinishing());
		// A new Login offers the last phone that logged in.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.edt_username)).getText().toString());
	}

	/** A2's checks: empty and malformed phone, empty code (on the screen), a wrong code (the server's message). */
	@Test
	public void loginMistakesAreShown() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The send button checks for an empty phone before anything else.
		login.findViewById(R.id.sendSecurityCodeButton).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_username, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_username, TestSupport.newPhone());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_psw, "000000");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong code is caught by the server, so its message arrives later.
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A failed log-in starts nothing.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/** A3: RelationRecommend's "return" opens the tab host (whose tabs the log-in test goes through). */
	@Test
	public void relationRecommendReturnOpensTheTabHost() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		RelationRecommend recommend = Robolectric.buildActivity(RelationRecommend.class).setup().get();
		recommend.findViewById(R.id.return_to_MQ).performClick();
		assertEquals(ModuleGroup.class, next(recommend));
	}

	/** I1: the home screen lists the coaches (search.index, 1000); "book" opens the booking page when logged in (Login when not: A2). */
	@Test
	public void homeListsCoachesAndBooks() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		MarkerAnimationActivity home = Robolectric.buildActivity(MarkerAnimationActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.coach_car_listview);
		TestSupport.await(() -> list.getAdapter().getCount() == 4); // all of data/coaches.json
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张伟", ((TextView) row.findViewById(R.id.userNickname)).getText().toString());
		row.findViewById(R.id.submitOrder).performClick();
		assertEquals("https://www.drivecoach.example/?method=coach.selectTime&car_id=101", pageOpened(home));
	}

	/** I5: the home screen's menu button opens the side menu; its items open TabSettings and the web pages. */
	@Test
	public void sideMenuOpensSettingsAndPages() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		MarkerAnimationActivity home = Robolectric.buildActivity(MarkerAnimationActivity.class).setup().get();
		home.findViewById(R.id.btn_menu).performClick();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		home.findViewById(R.id.profile_layout).performClick();
		assertEquals(TabSettings.class, next(home));
		home.findViewById(R.id.btn_menu).performClick();
		home.findViewById(R.id.menu_wallet).performClick();
		assertEquals("https://www.sample-host.example/?method=user.myWallet", pageOpened(home));
		assertTrue(!home.getSlidingMenu().isMenuShowing());
	}

	/** I6: Login's privacy-policy and coach-recruitment links open in WebBrowser. */
	@Test
	public void loginLinksOpenTheirPages() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.loginTermServiceText).performClick();
		assertEquals("https://www.sample-host.example/?method=index.getSourceFromKey&key=policies", pageOpened(login));
		login.findViewById(R.id.joinCoach).performClick();
		assertEquals("https://www.sample-host.example/?method=user.coachRegister", pageOpened(login));
	}

	// ---- helpers

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The class of the activity `from` starts next (waiting for the network reply that starts it). */
	private static Class<?> next(Activity from) throws Exception {
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Taking the intent consumes it, so a later check sees only what comes after.
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	/** `from` opens WebBrowser: started with that Intent, the URL its WebView is asked to load. */
	static String pageOpened(Activity from) {
		// Consumes the intent and builds the browser from it, so it loads the URL that was passed.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), intent.getComponent().getClassName());
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
		return shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl();
	}
}
