/*
 * Drives the settings tab's profile and account screens as a user would, and checks each outcome
 * on the server replacement, in the local caches and in the tab's rows. A test logs in a fresh
 * phone, builds TabSettings or the ModuleGroup host, and clicks a row. open or start then turns
 * the intent that the click recorded into a running activity, and submit, tryName or password fill
 * its fields and confirm. Outcomes are read back with info, or with call as a raw request from a
 * given user. TestSupport.await polls for replies that arrive later. Some activities read static
 * flags, which tests set before starting them.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.CityChooseActivity;
import com.ralviren.app.client.ui.activities.EditNameActivity;
import com.ralviren.app.client.ui.activities.EditSignNameActivity;
import com.ralviren.app.client.ui.activities.EditUserJobActivity;
import com.ralviren.app.client.ui.activities.EditUserTitleActivity;
import com.ralviren.app.client.ui.activities.ExitFromSettings;
import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.ModifyPasswordActivity;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.PlaceChooseActivity;
import com.ralviren.app.client.ui.activities.SetQQActivity;
import com.ralviren.app.client.ui.activities.SettingsGameList;
import com.ralviren.app.client.ui.activities.SettingsSexActivity;
import com.ralviren.app.client.ui.activities.TabSettings;
import com.ralviren.app.client.ui.dialog.CommonOneBtnDialog;

/** B1–B9 profile and A10–A12 account jobs of the settings tab, each screen started as the tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * The single Robolectric application, used to build intents and to look up expected strings.
	 */
	private static final Application APP = RuntimeEnvironment.getApplication();

	/** B1: the nickname is saved and the tab shows it when it comes back. */
	@Test
	public void editNickname() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		ActivityController<TabSettings> tab = settings();
		Activity screen = open(tab.get(), R.id.settings_name_layout, EditNameActivity.class);
		submit(screen, R.id.settings_edit_name_view, "小明" + me.uid, R.id.settings_edit_name_sure_button);
		assertEquals("小明" + me.uid, info().nickname);
		// Pausing and resuming the tab runs its resume path again, so the row checked next must
		// show the profile as refreshed there.
		tab.pause().resume();
		assertEquals("小明" + me.uid, text(tab.get(), R.id.settings_name_text));
	}

	/** B1: an empty nickname or one another user has is refused with the server's message; nothing changes. */
	@Test
	public void nicknameEmptyOrTakenIsRefused() throws Exception {
		Login_Result other = TestSupport.login(TestSupport.newPhone());
		// Another user takes this nickname first through a raw user.editProfile call, so the
		// second attempt below collides with it.
		call(other, "user.editProfile", "name", "占用" + other.uid);
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_name_layout, EditNameActivity.class);
		tryName(screen, "", "昵称不能为空");
		tryName(screen, "占用" + other.uid, "该昵称已被使用");
		// After both refusals the screen stays open, and the nickname keeps the value it had right
		// after this user's login.
		assertFalse(screen.isFinishing());
		assertEquals("用户" + me.uid, info().nickname);
	}

	/** B2: the signature keeps at most 30 characters (a 31st is refused with a toast) and is saved. */
	@Test
	public void editSignature() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_sign_layout, EditSignNameActivity.class);
		EditText edit = (EditText) screen.findViewById(R.id.settings_sign_name_edit_view);
		// Exactly thirty characters, the limit. Appending a thirty-first must raise the limit
		// toast and leave the field at these thirty.
		String thirty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		edit.setText(thirty);
		edit.setSelection(30);
		edit.append("多");
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals(thirty, edit.getText().toString());
		submit(screen, R.id.settings_sign_name_edit_view, "好好学习", R.id.settings_sign_name_sure_button);
		assertEquals("好好学习", info().signContent);
	}

	/** B3: job. */
	@Test
	public void editJob() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_job_layout, EditUserJobActivity.class);
		submit(screen, R.id.settings_edit_job_view, "教师", R.id.settings_edit_job_sure_button);
		assertEquals("教师", info().job);
	}

	/** B4: title. */
	@Test
	public void editTitle() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_title_layout, EditUserTitleActivity.class);
		submit(screen, R.id.settings_edit_title_view, "班长", R.id.settings_edit_title_sure_button);
		assertEquals("班长", info().userTitle);
		// The title is checked twice: on the server and in the cached login data in
		// UserCache.USER_DATA.
		assertEquals("班长", UserCache.USER_DATA.userTitle);
	}

	/** B5: QQ. */
	@Test
	public void setQQ() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_qq_layout, SetQQActivity.class);
		submit(screen, R.id.settings_edit_qq_view, "10001", R.id.settings_qq_set_sure_button);
		assertEquals("10001", info().qq);
	}

	/** B6: sex, female and then "unspecified" (its request was built but never sent); the tab's sex row shows each. */
	@Test
	public void setSex() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		SettingsSexActivity.isFromSet = false; // as the coach search leaves it
		ActivityController<TabSettings> tab = settings();
		Activity screen = open(tab.get(), R.id.settings_sex_layout, SettingsSexActivity.class);
		// Each choice finishes the screen once saved. The female row stores sex "2" and the nosex
		// row below stores "0", and after a resume each shows as its string in the tab's sex row.
		screen.findViewById(R.id.settings_woman_layout).performClick();
		TestSupport.await(screen::isFinishing);
		assertEquals("2", info().sex);
		tab.pause().resume();
		assertEquals(APP.getString(R.string.settings_female), text(tab.get(), R.id.settings_sex_text));
		screen = open(tab.get(), R.id.settings_sex_layout, SettingsSexActivity.class);
		screen.findViewById(R.id.settings_nosex_layout).performClick();
		TestSupport.await(screen::isFinishing);
		assertEquals("0", info().sex);
		tab.pause().resume();
		assertEquals(APP.getString(R.string.settings_no_male), text(tab.get(), R.id.settings_sex_text));
	}

	/** B7: residence: a province, then a city; the province list closes too. */
	@Test
	public void setResidence() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		CityChooseActivity.isFromSet = false;
		ActivityController<TabSettings> tab = settings();
		Activity provinces = open(tab.get(), R.id.settings_place_layout, PlaceChooseActivity.class);
		AdapterView<?> list = (AdapterView<?>) provinces.findViewById(R.id.settings_province_list);
		// Province row 2 and then city row 1 are clicked. The city screen is built from the intent
		// that the province list started, and both screens must finish before the pair is read
		// back.
		list.performItemClick(null, 2, 2);
		CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class,
				shadowOf(provinces).getNextStartedActivity()).setup().get();
		((AdapterView<?>) cities.findViewById(R.id.settings_city_list)).performItemClick(null, 1, 1);
		TestSupport.await(() -> cities.isFinishing() && provinces.isFinishing());
		Login_Result r = info();
		assertEquals("广东 深圳", r.resideprovince + " " + r.residecity);
		tab.pause().resume();
		assertEquals("广东 深圳", text(tab.get(), R.id.settings_place_text));
	}

	/** B8: played subjects picked in SettingsGameList are saved by the tab when it comes back. */
	@Test
	public void setPlayedGames() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(phone);
		SettingsGameList.IS_FROM_SETTINGS = false; // as a picker elsewhere leaves it
		SettingsGameList.aLL_GAMES = null; // as the last picker's onDestroy leaves it
		ActivityController<TabSettings> tab = settings();
		// start keeps the controller so the picker can be destroyed later, which open would not
		// allow.
		ActivityController<SettingsGameList> picker = start(tab.get(), R.id.settings_games_layout, SettingsGameList.class);
		AdapterView<?> grid = (AdapterView<?>) picker.get().findViewById(R.id.gridView);
		// The wait lasts until the grid holds at least three games, so that position 2 exists
		// before picking.
		TestSupport.await(() -> grid.getAdapter().getCount() > 2);
		pick(grid, 0);
		pick(grid, 2);
		// Names are taken from the adapter now and compared with the server's games as a set, so
		// their order does not matter.
		Set<String> chosen = Set.of(game(grid, 0), game(grid, 2));
		picker.get().findViewById(R.id.completed).performClick();
		assertTrue(picker.get().isFinishing());
		// Destroying the picker runs its onDestroy before the tab resumes. The save is awaited
		// after the resume: the cached list must reach two games, match the server, and leave
		// canUpdateGames false.
		picker.destroy();
		tab.pause().resume();
		TestSupport.await(() -> UserCache.USER_DATA.games != null && UserCache.USER_DATA.games.size() == 2);
		assertEquals(chosen, serverGames());
		assertFalse(TabSettings.canUpdateGames);

		// after a refresh (the log-in reply) the picker opens with both chosen, and saving it unchanged keeps them
		TestSupport.login(phone);
		// The second login refreshes the profile. Positions 0 and 2 must then open already
		// selected, and completing without changes must keep both on the server.
		Activity again = open(tab.get(), R.id.settings_games_layout, SettingsGameList.class);
		AdapterView<?> grid2 = (AdapterView<?>) again.findViewById(R.id.gridView);
		TestSupport.await(() -> grid2.getAdapter().getCount() > 2);
		assertTrue(((Game) grid2.getAdapter().getItem(0)).isSelect && ((Game) grid2.getAdapter().getItem(2)).isSelect);
		again.findViewById(R.id.completed).performClick();
		tab.pause().resume();
		// The picker's static tempList emptying is the point after which the server's list is
		// compared again.
		TestSupport.await(SettingsGameList.tempList::isEmpty);
		assertEquals(chosen, serverGames());
	}

	/**
	 * Reads the played games through the GetUserinfoByUid_Result reply, whose mFriend.games holds
	 * them. Collecting names into a set ignores order and duplicates.
	 */
	private static Set<String> serverGames() throws Exception {
		API_GetUserInfoByUid profile = new API_GetUserInfoByUid();
		profile.uid = UserCache.USER_DATA.uid;
		Set<String> names = new HashSet<>();
		for (Game g : ((GetUserinfoByUid_Result) APIManager.sendCommand(profile, 567)).mFriend.games) names.add(g.game_name);
		return names;
	}

	/** B9: an avatar picked from the gallery is uploaded (user.avatarFromApp) and shown. */
	@Test
	public void uploadAvatar() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		// A real 40×40 PNG is written to a temp file, so the picked content holds image bytes.
		File picture = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TestSupport.Rows.path = picture.getPath();
		// USER_ICON is cleared so that the wait below passes only once the uploaded avatar has
		// been set.
		UserCache.USER_ICON = null;
		Robolectric.setupContentProvider(TestSupport.Rows.class, "media");
		TabSettings tab = settings().get();
		tab.findViewById(R.id.settings_avatar_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_photo_dialog_album_button).performClick();
		// The album button's request for a result is awaited, checked to be a GET_CONTENT pick,
		// and answered with RESULT_OK and the image URI.
		TestSupport.await(() -> shadowOf(tab).peekNextStartedActivityForResult() != null);
		Intent asked = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(tab).receiveResult(asked, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		TestSupport.await(() -> UserCache.USER_ICON != null);
		assertEquals("1", info().avatar);
	}

	/** A10: a new password (twice the same) is set; then the tab host goes to Login, where it works. */
	@Test
	public void changePassword() throws Exception {
		String phone = TestSupport.newPhone();
		TestSupport.login(phone);
		ModuleGroup group = openTabs();
		Activity screen = open(tab(group), R.id.settings_password_layout, ModifyPasswordActivity.class);
		// Mismatched new passwords must be refused with the mismatch toast. The matching pair is
		// sent next.
		password(screen, "old", "secret1", "secret2");
		assertEquals(APP.getString(R.string.input_psw_twice_not_match), ShadowToast.getTextOfLatestToast());
		password(screen, "old", "secret1", "secret1");
		// Success shows a one-button dialog. Its OK must finish the whole tab host and start
		// Login.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CommonOneBtnDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(group::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
		API_Login login = new API_Login();
		login.userName = phone;
		login.password = "secret1";
		// Afterwards the new password logs in. The mismatched one, never set, gets status "403".
		assertTrue(((Login_Result) APIManager.sendCommand(login, 100)).isSuccess());
		login.password = "secret2";
		assertEquals("403", ((Login_Result) APIManager.sendCommand(login, 100)).statusCode);
	}

	/** A10: a wrong old password is refused with the server's message. */
	@Test
	public void changePasswordWithWrongOldOne() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// The raw call first sets a known password, with an empty old one, so "wrong1" cannot
		// match. The screen must then show the server's wrong-old-password message and stay open.
		call(me, "user.updatePassword", "oldpassword", "", "newpassword", "secret1");
		Activity screen = open(settings().get(), R.id.settings_password_layout, ModifyPasswordActivity.class);
		password(screen, "wrong1", "secret2", "secret2");
		TestSupport.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
	}

	/** A11: logging out ends the session on the server, clears the local account and opens Login. */
	@Test
	public void logOut() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		TabSettings tab = settings().get();
		tab.findViewById(R.id.settings_logout_layout).performClick();
		// After confirming, the old auth code must get msgCode "401". The cached login data must
		// be gone, and the stored UserInfo must no longer count as logged in.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(tab::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals("401", call(me, "user.getUserInfoByUid").getString("msgCode"));
		assertNull(UserCache.USER_DATA);
		assertFalse(UserInfo.loadUserInfoFromCache().isLogin());
	}

	/** A12: "exit" in the settings tab closes the tab host. */
	@Test
	public void exitApp() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		ModuleGroup group = openTabs();
		Activity dialog = open(tab(group), R.id.settings_exit_layout, ExitFromSettings.class);
		// exitBtn0 must finish both the exit dialog activity and the tab host.
		dialog.findViewById(R.id.exitBtn0).performClick();
		TestSupport.await(group::isFinishing);
		assertTrue(dialog.isFinishing());
	}

	// ---- helpers

	/** The settings tab as the side menu starts it. */
	static ActivityController<TabSettings> settings() {
		// setup() runs create, start and resume, so the tab's rows are filled when it returns.
		return Robolectric.buildActivity(TabSettings.class, new Intent(APP, TabSettings.class)).setup();
	}

	/** The tab host with its settings tab chosen. */
	private static ModuleGroup openTabs() {
		TestSupport.allowTabActivities();
		// TestSupport.allowTabActivities runs before the host is built. The settings tab is then
		// chosen by clicking child 3 of the module_tabs bar.
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class).setup().get();
		((ViewGroup) group.findViewById(R.id.module_tabs)).getChildAt(3).performClick();
		return group;
	}

	private static TabSettings tab(ModuleGroup group) {
		// The settings tab is the embedded activity the host's LocalActivityManager holds under
		// the id "settings".
		return (TabSettings) group.getLocalActivityManager().getActivity("settings");
	}

	/** Clicks the view and starts, as Android would, the screen the click asked for. */
	static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		return start(from, id, expected).get();
	}

	static <T extends Activity> ActivityController<T> start(Activity from, int id, Class<T> expected) {
		from.findViewById(id).performClick();
		// Robolectric only records started intents. The recorded one must name the expected class,
		// and the new activity is built from that same intent, so its extras reach it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Types the value, confirms, and waits until the screen closed on the server's answer. */
	private static void submit(Activity screen, int editId, String value, int sureId) {
		((EditText) screen.findViewById(editId)).setText(value);
		screen.findViewById(sureId).performClick();
		TestSupport.await(screen::isFinishing);
	}

	private static void tryName(Activity screen, String name, String toast) {
		((EditText) screen.findViewById(R.id.settings_edit_name_view)).setText(name);
		screen.findViewById(R.id.settings_edit_name_sure_button).performClick();
		// Waits until the latest toast is exactly the expected text. The screen is left open for
		// the next try.
		TestSupport.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void password(Activity screen, String old, String pass, String again) {
		((EditText) screen.findViewById(R.id.settings_old_pwd_edit)).setText(old);
		((EditText) screen.findViewById(R.id.settings_new_pwd_edit)).setText(pass);
		((EditText) screen.findViewById(R.id.settings_new_pwd_confirm_edit)).setText(again);
		screen.findViewById(R.id.settings_confirm_modify_button).performClick();
	}

	private static void pick(AdapterView<?> grid, int position) {
		// The click carries a view that the adapter built for that position. The await with an
		// already-true condition follows before the next pick.
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, position);
		TestSupport.await(() -> true);
	}

	private static String game(AdapterView<?> grid, int position) {
		return ((Game) grid.getAdapter().getItem(position)).game_name;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** My profile as the next user.getUserInfoByUid (cmd 103) gives it. */
	static Login_Result info() throws Exception {
		API_GetUserInfoByUid api = new API_GetUserInfoByUid();
		// This requires UserCache.USER_DATA to be set, so info only works while a user is logged
		// in.
		api.uid = UserCache.USER_DATA.uid;
		api.fetch_all = "1";
		return (Login_Result) APIManager.sendCommand(api, 103);
	}

	/** One request to the server replacement as user u (set-up, or the other side of a job), sent with the app's NetManager. */
	static JSONObject call(Login_Result u, String method, String... params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("method", method));
		pairs.add(new BasicNameValuePair("authCode", u.authCode));
		// Extra parameters come in name/value pairs. For example, ("oldpassword", "",
		// "newpassword", "secret1") gives two fields, while an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// The reply body is parsed as one JSON object, such as the one whose msgCode the log-out
		// test reads.
		return new JSONObject(NetManager.getInstance().doPost(UrlPool.BASE_URL, pairs));
	}
}
