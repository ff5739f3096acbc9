/*
 * Robolectric tests that drive the settings tab's sub-screens against the server: each test logs
 * in fresh users through TestSupport, opens screens by clicking rows with the open and start
 * helpers shared from SettingsJobsTest, acts on the UI, then checks both what the screen shows and
 * what the server or the local DBManager now holds. Asynchronous work is waited out with
 * TestSupport.await polling a condition. Some tests set static state (TabChat.chatItems,
 * ContactFriendList.phoneFriends, TestSupport.Rows.contacts, granted permissions) before opening
 * screens, so the order of steps within a test matters. Small helpers render list rows, confirm
 * dialogs and read the url a row would open.
 */
package com.ralviren.app.client;

import static com.ralviren.app.client.SettingsJobsTest.call;
import static com.ralviren.app.client.SettingsJobsTest.info;
import static com.ralviren.app.client.SettingsJobsTest.open;
import static com.ralviren.app.client.SettingsJobsTest.settings;
import static com.ralviren.app.client.SettingsJobsTest.start;
import static com.ralviren.app.client.SettingsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.BlackListMember;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetAllCircles;
import com.ralviren.app.client.net.respons.GetCircleList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.AboutActivity;
import com.ralviren.app.client.ui.activities.AdviceBackActivity;
import com.ralviren.app.client.ui.activities.BlackListAddActivity;
import com.ralviren.app.client.ui.activities.BlackListFromActivity;
import com.ralviren.app.client.ui.activities.BlackListManageActivity;
import com.ralviren.app.client.ui.activities.BlackListMemberActivity;
import com.ralviren.app.client.ui.activities.CirclesSetLActivity;
import com.ralviren.app.client.ui.activities.ClearRecordActivity;
import com.ralviren.app.client.ui.activities.ClientCenterActivity;
import com.ralviren.app.client.ui.activities.ContactFriendList;
import com.ralviren.app.client.ui.activities.ContactMatcher;
import com.ralviren.app.client.ui.activities.DoContactAuth;
import com.ralviren.app.client.ui.activities.FriendsIdentitySetActivity;
import com.ralviren.app.client.ui.activities.FriendsSetActivity;
import com.ralviren.app.client.ui.activities.OpenContactMatch;
import com.ralviren.app.client.ui.activities.RecentPeopleListActivity;
import com.ralviren.app.client.ui.activities.SettingsCurrentVersionActivity;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.TabSettings;
import com.ralviren.app.client.ui.activities.WebBrowser;

/** B10–B17: privacy, blacklist, contacts matching, records, service, feedback and about, from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPrefsJobsTest {

	/**
	 * The application object, used to read string resources so expected texts follow the app's own
	 * strings rather than copied literals.
	 */
	private static final Application APP = RuntimeEnvironment.getApplication();

	/** B10: "accept everyone" is saved; the friends screen shows it, and another user can now add me directly. */
	@Test
	public void friendRequestVerification() throws Exception {
		// Two fresh accounts; the later login is the current user, so the settings screens below
		// act as me, while other is only used for its own server calls.
		Login_Result other = TestSupport.login(TestSupport.newPhone());
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// start keeps the ActivityController rather than just the activity, so the friends screen
		// can be paused and resumed further down.
		ActivityController<FriendsSetActivity> friends = start(settings().get(), R.id.settings_friends_layout,
				FriendsSetActivity.class);
		// Picking accept-all finishes the mode screen; waiting on isFinishing makes sure the
		// choice was handled before the stored setting is read.
		Activity mode = open(friends.get(), R.id.settings_friends_apply_layout, FriendsIdentitySetActivity.class);
		mode.findViewById(R.id.settings_identity_accept_all_layout).performClick();
		TestSupport.await(mode::isFinishing);
		// The saved value is checked from the account's info, not from the screen.
		assertEquals("OPENED", info().settings.setting_join_me);
		// Pausing and resuming the friends screen is what the test relies on to make its summary
		// line show the new setting.
		friends.pause().resume();
		assertEquals(APP.getString(R.string.allow_all_to_add), text(friends.get(), R.id.settings_friends_apply_text));
		// With joining open, other's add-friend call to me returns msgCode 0 straight away.
		assertEquals("0", call(other, "friend.addFriend", "fuid", me.uid).getString("msgCode"));
	}

	/** B11: my interest circle is listed as public and made private. */
	@Test
	public void circlePrivacy() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// The circle name ends with the uid so it is unique to this user, and it is created
		// through the API so the circles screen has exactly one row.
		call(me, "circle.createCircle", "circle_name", "夜读" + me.uid, "cate_id", "3", "type", "1");
		Activity screen = open(settings().get(), R.id.settings_circles_layout, CirclesSetLActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.settings_circle_set_list);
		// The list fills asynchronously, so its adapter count is polled before any row is built.
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		// The toggle is read from a row built by row(), which asks the adapter for a fresh view.
		TextView toggle = (TextView) row(list, 0).findViewById(R.id.settings_circles_expandable_item_selected);
		assertEquals(APP.getString(R.string.public_tip), toggle.getText().toString());
		toggle.performClick();
		// The row is rebuilt on every poll because the toggle text changes only once the adapter
		// has new data, and an earlier view would keep the old text.
		TestSupport.await(() -> APP.getString(R.string.private_tip).equals(((TextView) row(list, 0)
				.findViewById(R.id.settings_circles_expandable_item_selected)).getText().toString()));
		// The server is asked directly for the circles of the same category, and the circle must
		// now report type 2.
		API_GetAllCircles mine = new API_GetAllCircles();
		mine.cate_id = 3;
		assertEquals("2", ((GetCircleList_Result) APIManager.sendCommand(mine, 509)).circlesInfo.get(0).type);
	}

	/** B12: from the tab's blacklist: add a friend (via "from friends"), see the list, remove him again. */
	@Test
	public void blacklistFriendAndRemove() throws Exception {
		// Bob opens joining so that me's addFriend makes them friends at once, giving the
		// from-friends picker exactly one row.
		Login_Result bob = nicknamed("Bob");
		call(bob, "user.settingForMyAccount", "setting_join_me", "OPENED");
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		call(me, "friend.addFriend", "fuid", bob.uid);
		// The path is blacklist screen, then the add button's choice screen, then the from-friends
		// member picker.
		BlackListAddActivity black = open(settings().get(), R.id.settings_blacklist_layout, BlackListAddActivity.class);
		ListView list = (ListView) black.findViewById(R.id.settings_blacklist_view);
		Activity from = open(black, R.id.settings_blacklist_add_button, BlackListFromActivity.class);
		Activity pick = open(from, R.id.settings_blacklist_from_friends, BlackListMemberActivity.class);
		assertEquals("好友", text(pick, R.id.settings_blacklist_members_selelct_title));
		ListView friends = (ListView) pick.findViewById(R.id.settings_blacklist_members_selelct_list);
		TestSupport.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		// Clicking the row ticks it; the sure button submits the ticked friends and the blacklist
		// screen's list refills.
		row(friends, 0).performClick();
		pick.findViewById(R.id.settings_blacklist_members_selelct_sure_button).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(bob.uid, ((BlackListMember) list.getAdapter().getItem(0)).uid);
		// Blacklisting also takes Bob out of my friend list; the JSON text is searched for his uid
		// entry.
		assertFalse(call(me, "friend.getMyFriends").getJSONArray("list").toString().contains("\"uid\":\"" + bob.uid + "\""));

		// The row's remove button takes him off the blacklist, checked both on the screen and by
		// the server's total.
		row(list, 0).findViewById(R.id.remove_friend).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		assertEquals("0", call(me, "user.getBlackList").getString("total"));
	}

	/** B12: from the friends settings: add by nickname (an unknown one is refused) and add a recent contact. */
	@Test
	public void blacklistByNicknameAndRecentContact() throws Exception {
		// Two users with unique nicknames; Carl becomes a recent contact only through the local
		// chat item below, not through the server.
		Login_Result bob = nicknamed("Bob"), carl = nicknamed("Carl");
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// A chat item keyed "usr" plus Carl's uid and owned by me is what the recent-contacts
		// picker lists.
		DBManager.getInstance().addChatItem("usr" + carl.uid, carl.uid, carl.nickname, "1", "hi", "", me.uid, "0");
		Activity friends = open(settings().get(), R.id.settings_friends_layout, FriendsSetActivity.class);
		Activity black = open(friends, R.id.settings_black_list_layout, BlackListManageActivity.class);
		ListView list = (ListView) black.findViewById(R.id.settings_blacklist_view);
		EditText name = (EditText) black.findViewById(R.id.search_content);
		// A nickname no user has (a fixed word plus my uid) must produce the not-found toast and
		// add nothing to the list.
		name.setText("Nobody" + me.uid);
		black.findViewById(R.id.add_black).performClick();
		TestSupport.await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		name.setText(bob.nickname);
		black.findViewById(R.id.add_black).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(bob.uid, ((BlackListMember) list.getAdapter().getItem(0)).uid);

		// On this screen the add button opens the recent-contacts picker, whose first item must be
		// Carl from the chat item above.
		Activity recent = open(black, R.id.settings_blacklist_add_button, RecentPeopleListActivity.class);
		ListView people = (ListView) recent.findViewById(R.id.settings_blacklist_members_selelct_list);
		assertEquals(carl.uid, ((Friend) people.getAdapter().getItem(0)).uid);
		row(people, 0).performClick();
		recent.findViewById(R.id.settings_blacklist_members_selelct_sure_button).performClick();
		// Both conditions are awaited together: the picker closes and the list grows to two
		// entries.
		TestSupport.await(() -> recent.isFinishing() && list.getAdapter().getCount() == 2);
		assertEquals("2", call(me, "user.getBlackList").getString("total"));
	}

	/** B13: matching on (SMS code, a wrong one refused), my contacts who use the app found, matching off again. */
	@Test
	public void contactMatching() throws Exception {
		// Bob binds a fresh phone number through the SMS-code calls, with the sent code read via
		// TestSupport, so the server can match that number to him.
		Login_Result bob = TestSupport.login(TestSupport.newPhone());
		String bobPhone = TestSupport.newPhone();
		call(bob, "user.sendIphoneCode", "phone", bobPhone);
		call(bob, "user.setMyPhone", "my_phone", bobPhone, "code", TestSupport.sentCode(bobPhone));
		// The fake contacts provider serves two rows: Bob's number written with a country prefix
		// and a space, and a number no account has, which the result list must still show as a
		// non-user.
		TestSupport.Rows.contacts = new String[][] { { "Bob", "+86 " + bobPhone }, { "Dan", "138-0000-0000" } };
		Robolectric.setupContentProvider(TestSupport.Rows.class, "com.android.contacts");
		// Clearing the static cache makes the matcher read contacts again instead of reusing a
		// result left from another test.
		ContactFriendList.phoneFriends = null;
		// A third fresh login becomes the current user, the one who switches matching on.
		TestSupport.login(TestSupport.newPhone());
		TabSettings tab = settings().get();

		Activity intro = open(tab, R.id.settings_contact_layout, OpenContactMatch.class);
		intro.findViewById(R.id.settings_phone_address_start_button).performClick();
		// Confirming the dialog starts DoContactAuth; Robolectric does not launch it, so it is
		// built from the intent the intro screen started.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		Activity auth = Robolectric.buildActivity(DoContactAuth.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		String myPhone = TestSupport.newPhone();
		EditText phone = (EditText) auth.findViewById(R.id.phone_num), code = (EditText) auth.findViewById(R.id.auth_code);
		phone.setText(myPhone);
		shadowOf(auth).setCurrentFocus(phone); // the field typed in keeps the focus (the screen hides the keyboard from it)
		auth.findViewById(R.id.get_auth_code).performClick();
		// The toast naming myPhone shows the code was sent to that number.
		TestSupport.await(() -> APP.getString(R.string.phone_num_tip, myPhone).equals(ShadowToast.getTextOfLatestToast()));
		// A made-up code has to be refused with the error toast before the real code is entered.
		code.setText("000000");
		auth.findViewById(R.id.next).performClick();
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		code.setText(TestSupport.sentCode(myPhone));
		auth.findViewById(R.id.next).performClick();
		TestSupport.await(auth::isFinishing);
		// After the auth screen closes, the server holds myPhone as my phone.
		assertEquals(myPhone, info().my_phone);

		Activity matcher = open(tab, R.id.settings_contact_layout, ContactMatcher.class);
		// ContactMatcher fills the static phoneFriends list in the background; the check button is
		// pressed only once it is set.
		TestSupport.await(() -> ContactFriendList.phoneFriends != null);
		matcher.findViewById(R.id.check_friends).performClick();
		TestSupport.await(matcher::isFinishing);
		// The result screen is built from the intent the matcher started as it finished.
		Activity found = Robolectric.buildActivity(ContactFriendList.class, shadowOf(matcher).getNextStartedActivity()).setup().get();
		ListView list = (ListView) found.findViewById(R.id.listview);
		// Both contacts are listed: Bob first and marked as an app user, the unknown number second
		// and not marked.
		assertEquals(2, list.getAdapter().getCount());
		Friend first = (Friend) list.getAdapter().getItem(0);
		assertEquals(bob.uid, first.uid);
		assertTrue(first.isQUser);
		assertFalse(((Friend) list.getAdapter().getItem(1)).isQUser);

		// Opening the matcher again and confirming close unbinds the phone: both the cached user
		// data and the server's info go back to an empty string.
		matcher = open(tab, R.id.settings_contact_layout, ContactMatcher.class);
		matcher.findViewById(R.id.close_contact_matcher).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(matcher::isFinishing);
		assertEquals("", UserCache.USER_DATA.my_phone);
		assertEquals("", info().my_phone);
	}

	/** B14: clearing the friends' chat records keeps the circles' ones; "clear all" empties the chat list. */
	@Test
	public void clearRecords() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		DBManager db = DBManager.getInstance();
		// One friend chat ("usr" prefix) and one circle chat ("cirl" prefix), each with a chat
		// item and one sent message owned by me.
		for (String item : new String[] { "usr10", "cirl20" }) {
			db.addChatItem(item, item.substring(4), "会话" + item, "1", "你好", "", me.uid, "0");
			ChatMsgEntity msg = new ChatMsgEntity();
			msg.belongAccount = me.uid;
			msg.chatItemID = item;
			msg.isComMsg = false;
			msg.content = "你好";
			db.saveChat(msg);
		}
		// The chat tab's static list is primed from the database so the test can check that
		// clearing empties it too.
		TabChat.chatItems.clear();
		TabChat.chatItems.addAll(db.getAllChatItems(me.uid));
		Activity screen = open(settings().get(), R.id.settings_clear_layout, ClearRecordActivity.class);
		// Clearing the friends' records removes the "usr" chat's messages and leaves the circle
		// chat's one.
		confirm(screen, R.id.settings_clear_friends_circles_record_button);
		assertEquals(0, db.getChatListByItemID("usr10", me.uid).size());
		assertEquals(1, db.getChatListByItemID("cirl20", me.uid).size());
		// Clear-all then removes the circle chat's messages, every chat item, and the chat tab's
		// list, and shows the success toast.
		confirm(screen, R.id.settings_one_clear_record_button);
		assertEquals(0, db.getChatListByItemID("cirl20", me.uid).size());
		assertTrue(db.getAllChatItems(me.uid).isEmpty());
		assertTrue(TabChat.chatItems.isEmpty());
		assertEquals(APP.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
	}

	/** B15: customer service: the dialer only with the call permission, and the mail app. */
	@Test
	public void customerService() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_client_center_layout, ClientCenterActivity.class);
		// Without CALL_PHONE granted, the click starts no activity at all.
		screen.findViewById(R.id.settings_client_center_layout).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Once the permission is granted, the same click starts a direct call intent to the
		// service number.
		shadowOf(APP).grantPermissions(Manifest.permission.CALL_PHONE);
		screen.findViewById(R.id.settings_client_center_layout).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		// The mail row starts a SENDTO intent with a mailto address.
		screen.findViewById(R.id.settings_client_mail_layout).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@app.example", mail.getDataString());
	}

	/** B16: feedback: nothing is sent while the text is empty; a text is sent and thanked for. */
	@Test
	public void sendFeedback() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity screen = open(settings().get(), R.id.settings_advice_layout, AdviceBackActivity.class);
		// Pressing send with the text still empty must leave no toast.
		screen.findViewById(R.id.settings_advice_sure_button).performClick();
		TestSupport.await(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.settings_advice_back_edit_view)).setText("希望增加夜间模式");
		screen.findViewById(R.id.settings_advice_sure_button).performClick();
		// With text entered, the screen finishes and shows the sent toast.
		TestSupport.await(screen::isFinishing);
		assertEquals(APP.getString(R.string.advice_sended), ShadowToast.getTextOfLatestToast());
	}

	/** B17: about: the version check (the server's newest is this one), the version screen, terms and about-us pages. */
	@Test
	public void aboutAndVersion() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		Activity about = open(settings().get(), R.id.settings_about_layout, AboutActivity.class);
		// The version row is filled asynchronously, so its text is polled until it reads 1.0.
		TestSupport.await(() -> text(about, R.id.settings_about_version_text).equals("1.0"));
		Activity version = open(about, R.id.settings_about_version_layout, SettingsCurrentVersionActivity.class);
		// With the server's newest version equal to this one, the version screen says so and hides
		// the update button.
		assertEquals("已是最新版本", text(version, R.id.settings_new_version_text));
		assertEquals(View.GONE, version.findViewById(R.id.settings_update_button).getVisibility());
		// Each row opens WebBrowser; only the key at the end of the url tells the pages apart.
		assertTrue(page(about, R.id.settings_about_service_layout).endsWith("key=terms"));
		assertTrue(page(about, R.id.settings_about_us_layout).endsWith("key=about_us"));
	}

	// ---- helpers

	/** A new user with a unique nickname starting with name (logged in until the next login). */
	private static Login_Result nicknamed(String name) throws Exception {
		// The uid is appended to the nickname so it is unique per user, and the local Login_Result
		// is updated to match what the server now holds.
		Login_Result u = TestSupport.login(TestSupport.newPhone());
		u.nickname = name + u.uid;
		call(u, "user.editProfile", "name", u.nickname);
		return u;
	}

	/**
	 * Asks the adapter for a new view of the position instead of taking a child of the list, so no
	 * layout pass is needed; clicks on it still reach the listeners the adapter sets.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks a clear-records row and confirms its dialog. */
	private static void confirm(Activity screen, int id) {
		// Clicks the row, then the positive button of the dialog it opened.
		screen.findViewById(id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(() -> true);
	}

	/** The url of the WebBrowser page the row opens. */
	private static String page(Activity from, int id) {
		// The started intent must target WebBrowser, and its url extra is returned for the caller
		// to check.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}
}
