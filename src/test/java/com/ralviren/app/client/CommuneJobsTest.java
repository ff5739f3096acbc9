/*
 * Robolectric tests that walk the guild screens by clicking their views, then check the server's
 * state through direct APIManager requests. Each screen a click opens is rebuilt from its recorded
 * intent by next(), so control passes from screen to screen as on a device. The static helpers
 * send requests as whichever user UserCache currently holds; login() and as() switch that user, so
 * the order of calls decides who acts. Static fields such as SearchCommuneList.COMMUNE_NAME,
 * GameList.tempList and CommuneCircle.IS_SIMPLE_SHOW outlive a test, so tests set or reset them
 * before use. pushes() listens on a Redis channel from its own thread.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_Cancel;
import com.ralviren.app.client.net.request.API_ConfirmOneJoinCommune;
import com.ralviren.app.client.net.request.API_CreateCommune;
import com.ralviren.app.client.net.request.API_GetCheckPendingUserList;
import com.ralviren.app.client.net.request.API_GetCircleSettings;
import com.ralviren.app.client.net.request.API_GetCommuneDetails;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.CreateCommune_Result;
import com.ralviren.app.client.net.respons.GetCheckPendingUserList_Result;
import com.ralviren.app.client.net.respons.GetCirclePersonalSettings_Result;
import com.ralviren.app.client.net.respons.GetCommuneDetails_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.AddCommuneMemberChatActivity;
import com.ralviren.app.client.ui.activities.CommnueNotFind;
import com.ralviren.app.client.ui.activities.CommuneCircle;
import com.ralviren.app.client.ui.activities.CommuneCircleSettings;
import com.ralviren.app.client.ui.activities.CommuneMemberList;
import com.ralviren.app.client.ui.activities.ConfirmCommuneMumbers;
import com.ralviren.app.client.ui.activities.CreateCommune;
import com.ralviren.app.client.ui.activities.FindCommune;
import com.ralviren.app.client.ui.activities.GameList;
import com.ralviren.app.client.ui.activities.SearchCommuneList;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.TabCircle;

/** Guilds (jobs F1–F3, F5, F6; F4 in CommuneManagementJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CommuneJobsTest {

	/** F1: find a guild by name from the recommendations screen, apply from the results, open its page. */
	@Test
	public void findGuildAndApply() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String name = "寻" + a.uid;
		// create() sends as the current user, so a becomes the founder. The name carries a's uid
		// so that a search for it matches this guild alone.
		String comid = create(name, "1");
		// Subscribes before b applies, so the chairman's push is caught rather than published to
		// nobody.
		List<String> toChairman = pushes("usr" + a.uid);
		// Logging b in makes b the current user, so every click below acts as b.
		Login_Result b = TestSupport.login(TestSupport.newPhone());

		CommnueNotFind notFound = Robolectric.buildActivity(CommnueNotFind.class).setup().get();
		notFound.findViewById(R.id.find_commune).performClick();
		FindCommune find = next(notFound, FindCommune.class);
		// Waits for the recommendation list to fill before typing and searching.
		TestSupport.await(() -> list(find, R.id.commune_list).getCount() > 0); // the hot guilds
		((EditText) find.findViewById(R.id.commune_name)).setText(name);
		find.findViewById(R.id.search_commune).performClick();
		SearchCommuneList results = next(find, SearchCommuneList.class);
		ListView found = (ListView) results.findViewById(R.id.listview);
		// Exactly one result, because the name is unique to this run through a's uid.
		TestSupport.await(() -> found.getAdapter().getCount() == 1);
		assertEquals(comid, ((Commune) found.getAdapter().getItem(0)).comid);

		// getView builds a fresh row from the adapter. Clicking its apply button runs the same
		// handler as the row on screen.
		found.getAdapter().getView(0, null, found).findViewById(R.id.apply).performClick();
		// The item's isapplyed flag turns true only after the apply request has returned.
		TestSupport.await(() -> ((Commune) found.getAdapter().getItem(0)).isapplyed);
		assertEquals(results.getString(R.string.commune_apply_msg_has_send), ShadowToast.getTextOfLatestToast());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		CommuneCircle page = next(results, CommuneCircle.class);
		TestSupport.await(() -> text(page, R.id.title).equals(name));
		// "1/30人": the chairman is the only member, and 30 is the same limit that createGuild
		// reads on the create screen.
		assertEquals("1/30人", text(page, R.id.mumber_count));
		assertEquals(page.getString(R.string.applying), text(page, R.id.send_join_commune));

		// The list is filled by the Redis thread, so the test polls it instead of reading it once.
		TestSupport.await(() -> !toChairman.isEmpty()); // the chairman is told, and has the application to decide
		JSONObject told = new JSONObject(toChairman.get(0));
		// The push carries type "4". Its "_m" field is itself a JSON string, which is parsed again
		// to read the applicant's uid.
		assertEquals("4", told.getString("_tp"));
		assertEquals(b.uid, new JSONObject(told.getString("_m")).getString("from_uid"));
		// The pending list is requested as the current user, so the test switches back to chairman
		// a first.
		as(a);
		assertEquals(1, pending(comid).total);
	}

	/** F1 rules: a search whose games the guild doesn't play finds nothing; one can't apply while in a guild. */
	@Test
	public void searchAndApplyErrorsAreShown() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		// Two users each found a guild. The second stays logged in, so the applicant below already
		// belongs to a guild.
		create("另" + a.uid, "2");
		TestSupport.login(TestSupport.newPhone());
		create("我" + UserCache.getUid(), "2");
		// SearchCommuneList is built without an intent, so it takes its query from these static
		// fields.
		SearchCommuneList.COMMUNE_NAME = "另" + a.uid;
		SearchCommuneList.GAMES = "6,"; // the guild plays game 2 only
		Robolectric.buildActivity(SearchCommuneList.class).setup();
		// The server's "nothing found" text reaches the user as a toast.
		TestSupport.await(() -> "OTZ,没有找到您要寻找的内容！".equals(ShadowToast.getTextOfLatestToast()));

		// With the game filter cleared, the name alone finds the other guild. The apply is then
		// refused because the current user already has a guild.
		SearchCommuneList.GAMES = "";
		SearchCommuneList results = Robolectric.buildActivity(SearchCommuneList.class).setup().get();
		ListView found = (ListView) results.findViewById(R.id.listview);
		TestSupport.await(() -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).findViewById(R.id.apply).performClick();
		TestSupport.await(() -> "您已加入公会，不能再申请加入其他公会".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** F2: create a guild, its games picked in GameList; the user is its chairman afterwards. */
	@Test
	public void createGuild() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		CommnueNotFind notFound = Robolectric.buildActivity(CommnueNotFind.class).setup().get();
		notFound.findViewById(R.id.create_commune).performClick();
		Intent start = shadowOf(notFound).getNextStartedActivity();
		ActivityController<CreateCommune> controller = Robolectric.buildActivity(CreateCommune.class, start).setup();
		CreateCommune create = controller.get();
		// The limit text ends with "30人" once the screen has loaded it.
		TestSupport.await(() -> text(create, R.id.commune_num_limit).endsWith("30人"));

		create.findViewById(R.id.select_games).performClick();
		GameList games = next(create, GameList.class);
		GridView grid = (GridView) games.findViewById(R.id.gridView);
		TestSupport.await(() -> grid.getAdapter().getCount() > 0);
		// Starts from the first game not yet selected, so the click below selects a game and does
		// not deselect one.
		int pick = 0;
		while (((Game) grid.getAdapter().getItem(pick)).isSelect) pick++; // GameList keeps its list between pickers
		grid.performItemClick(grid.getAdapter().getView(pick, null, grid), pick, 0);
		// Runs the work posted by the item click before completed reads the selection.
		shadowOf(Looper.getMainLooper()).idle();
		games.findViewById(R.id.completed).performClick();
		assertTrue(games.isFinishing());
		// Cycles CreateCommune through pause and resume, as returning from GameList would; the
		// game names are checked afterwards.
		controller.pause().resume();
		String game = ((Game) grid.getAdapter().getItem(pick)).game_name;
		// Each picked game name is shown followed by a newline.
		assertTrue(text(create, R.id.game_names).contains(game + "\n"));

		((EditText) create.findViewById(R.id.commune_name)).setText("创" + a.uid);
		create.findViewById(R.id.create_commune).performClick();
		TestSupport.await(create::isFinishing);
		// Reads the user back from the server, not from the local cache.
		Commune mine = userDetails(a.uid).communeinfos.get(0);
		assertEquals("创" + a.uid, mine.commune);
		// The founder's group_id is "6"; in approveApplicants a confirmed member's is "2".
		assertEquals("6", mine.group_id);
		assertTrue(details(mine.comid).inGame.contains(game));
		// the refreshed user holds the new guild: the circle tab opens its home at once
		TabCircle tab = Robolectric.buildActivity(TabCircle.class).setup().get();
		next(tab, CommuneCircle.class);
		assertEquals(mine.comid, CommuneCircle.CURRENT_COMMUNE_CIRCLE.comid);
	}

	/** F2 rules: the screen wants a name and a game; the server lets a user found (or be in) one guild only. */
	@Test
	public void createGuildChecksNameGameAndOneGuildPerUser() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		CreateCommune create = Robolectric.buildActivity(CreateCommune.class).setup().get();
		// Clicking with an empty name gives the name prompt first; the game check comes only after
		// a name is set.
		create.findViewById(R.id.create_commune).performClick();
		assertEquals(create.getString(R.string.input_commune_name), ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.commune_name)).setText("无游戏");
		create.findViewById(R.id.create_commune).performClick();
		assertEquals(create.getString(R.string.game_has_not_been_select2), ShadowToast.getTextOfLatestToast());

		// Founds a guild through the API, so the user is already in one when the screen submits
		// below.
		create("一" + UserCache.getUid(), "1");
		Game g = new Game();
		g.game_id = "2";
		g.game_name = "物理";
		// Fills GameList's shared selection directly, in place of the picker, so the screen's
		// local checks pass and the server's refusal is what shows.
		GameList.tempList.add(g);
		((EditText) create.findViewById(R.id.commune_name)).setText("二" + UserCache.getUid());
		create.findViewById(R.id.create_commune).performClick();
		TestSupport.await(() -> "您已加入公会，不能再创建公会".equals(ShadowToast.getTextOfLatestToast()));
		// Empties the shared list so these games don't carry into other tests. This line is not
		// reached if an await above fails.
		GameList.tempList.clear();
	}

	/** F3: a member opens his guild, its member list, starts a chat with a member, and leaves the guild. */
	@Test
	public void guildHomeMembersAndQuit() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("家" + a.uid, "3");
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		apply(comid);
		as(a);
		// Flag "1" makes confirm() admit b as the chairman. The test then switches back to b.
		confirm(comid, b.uid);
		as(b);

		CommuneCircle home = openOwnGuild();
		// "2/30人": the chairman plus b.
		assertEquals("2/30人", text(home, R.id.mumber_count));
		assertEquals(a.nickname, text(home, R.id.leader_name));
		home.findViewById(R.id.tab_circle_mumber).performClick();
		CommuneMemberList members = next(home, CommuneMemberList.class);
		ListView shown = (ListView) members.findViewById(R.id.list_view);
		TestSupport.await(() -> shown.getAdapter().getCount() == 2);
		// The chairman comes first, with "(会长)" added to his nickname.
		assertEquals(a.nickname + "(会长)", ((Friend) shown.getAdapter().getItem(0)).nickname);
		members.findViewById(R.id.right_btn).performClick();
		AddCommuneMemberChatActivity pick = next(members, AddCommuneMemberChatActivity.class);
		ListView others = (ListView) pick.findViewById(R.id.friend_list);
		// The only other member is chairman a, at position 0. The idle lets the selection settle
		// before start_chat reads it.
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		pick.findViewById(R.id.start_chat).performClick();
		// Starting the chat sends a broadcast and leaves the chat target in TabChat's static
		// TEMP_CHAT_ITEM.
		assertEquals("com.ralviren.app.client.chat.simple", lastBroadcast().getAction());
		assertEquals(a.uid, TabChat.TEMP_CHAT_ITEM.toID);

		home.findViewById(R.id.settings).performClick(); // a plain member goes straight to the settings
		CommuneCircleSettings settings = next(home, CommuneCircleSettings.class);
		settings.findViewById(R.id.quit_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(settings::isFinishing);
		// After b quits, the member count falls back to "1" and b's communeinfos come back null.
		assertEquals("1", details(comid).memberNum);
		assertNull(userDetails(b.uid).communeinfos);
	}

	/** F5: the chairman lets one applicant in and turns the other down. */
	@Test
	public void approveApplicants() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("审" + a.uid, "4");
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		apply(comid);
		// A third user applies too. Its login result is not kept, because only b's row is checked
		// by name.
		TestSupport.login(TestSupport.newPhone());
		apply(comid);
		as(a);

		CommuneCircle home = openOwnGuild();
		home.findViewById(R.id.settings).performClick();
		// For the chairman, settings opens a manage dialog instead of the settings screen.
		dialogItem(R.id.confirm_mumbers);
		ConfirmCommuneMumbers confirm = next(home, ConfirmCommuneMumbers.class);
		ListView applicants = (ListView) confirm.findViewById(R.id.mumber_list);
		TestSupport.await(() -> applicants.getAdapter().getCount() == 2);
		// Applicants are listed in the order they applied, so b is first.
		assertEquals(b.nickname, ((Friend) applicants.getAdapter().getItem(0)).nickname);
		applicants.getAdapter().getView(0, null, applicants).findViewById(R.id.allowed).performClick();
		TestSupport.await(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
		applicants.getAdapter().getView(1, null, applicants).findViewById(R.id.ignore).performClick();
		TestSupport.await(() -> "已忽略".equals(ShadowToast.getTextOfLatestToast()));
		// Ignoring sets hasProcessed on the row's item, which marks the request as answered.
		assertTrue(((Friend) applicants.getAdapter().getItem(1)).hasProcessed);

		assertEquals("2", details(comid).memberNum);
		// Both applications are settled, so none are left pending on the server.
		assertEquals(0, pending(comid).total);
		assertEquals("2", userDetails(b.uid).communeinfos.get(0).group_id);
	}

	/** F6: the chairman sets his guild nickname, dismisses the guild (a countdown shows) and cancels the dismissal. */
	@Test
	public void guildSettingsDismissAndCancel() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("散" + a.uid, "5");

		CommuneCircle home = openOwnGuild();
		home.findViewById(R.id.settings).performClick();
		dialogItem(R.id.commune_settings);
		CommuneCircleSettings settings = next(home, CommuneCircleSettings.class);
		String yes = settings.getString(R.string.settings_yes);
		// Waits until both switches show the "yes" text loaded from the server.
		TestSupport.await(() -> text(settings, R.id.access_msg).equals(yes) && text(settings, R.id.show_in_person_infomation).equals(yes));
		TestSupport.switchesStayOnFailure(settings, R.id.show_in_person_infomation, R.id.access_msg);
		settings.findViewById(R.id.set_nickname_area).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.msg_edit)).setText("老大");
		edit.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> text(settings, R.id.set_nickname).equals("老大"));
		// The first manager in the guild details is the chairman, whose circle nickname was just
		// set.
		assertEquals("老大", details(comid).managers.get(0).circle_nickname);

		settings.findViewById(R.id.dismiss_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(() -> text(settings, R.id.dismiss_circle).equals("取消解散"));
		// After a dismissal the screen shows a countdown of three days.
		assertEquals("公会将于3天0小时后解散！", text(settings, R.id.tv));
		// The circle settings report dismiss "1" while a dismissal is pending, and "0" after it is
		// cancelled.
		assertEquals("1", circleSettings().dismiss);

		// The same button now cancels the dismissal and shows "公会解散" again.
		settings.findViewById(R.id.dismiss_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(() -> text(settings, R.id.dismiss_circle).equals("公会解散"));
		assertEquals("0", circleSettings().dismiss);

		// the plain cancel request (API_Cancel) goes as the logged-in chairman too
		settings.findViewById(R.id.dismiss_circle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(() -> text(settings, R.id.dismiss_circle).equals("取消解散"));
		API_Cancel cancel = new API_Cancel();
		// Uses the guild circle id held in TabCircle's static COMMUNE_CIRCLE_ID, the same id
		// circleSettings() reads.
		cancel.circle_id = TabCircle.COMMUNE_CIRCLE_ID;
		assertTrue(((API_Result) APIManager.sendCommand(cancel, 706)).isSuccess());
		assertEquals("0", circleSettings().dismiss);
	}

	// ---- helpers (shared with CommuneManagementJobsTest)

	/**
	 * The current user's guild home, opened from the circle tab's 公会圈 with his circles and guild as a fresh login gives them.
	 */
	static CommuneCircle openOwnGuild() throws Exception {
		// Logs in again with the stored username, so USER_DATA holds the guild the user gained
		// since the last login.
		TestSupport.login(UserCache.USER_DATA.username);
		CommuneCircle.IS_SIMPLE_SHOW = false; // reset by the CommuneCircle closed last
		TabCircle tab = Robolectric.buildActivity(TabCircle.class).setup().get();
		ExpandableListView groups = (ExpandableListView) tab.findViewById(R.id.listview);
		// Clicks group position 1 of the circle tab's expandable list, the 公会圈 entry.
		groups.performItemClick(groups.getExpandableListAdapter().getGroupView(1, false, null, groups), 1, 1);
		CommuneCircle home = next(tab, CommuneCircle.class);
		// Takes the guild name from the freshly logged-in user data; the title matches it once the
		// page has loaded.
		String name = UserCache.USER_DATA.communeinfos.get(0).commune;
		TestSupport.await(() -> text(home, R.id.title).equals(name));
		return home;
	}

	/** Clicks an item of the manage dialog the chairman's settings button shows. */
	static void dialogItem(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Runs the click's posted work, so the activity it starts is recorded before next() reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the activity `from` started last, with its intent, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once. The assertion fails if a different screen was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static String text(Activity a, int id) {
		// Fails with a ClassCastException if the view is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static Intent lastBroadcast() {
		// Returns the most recent broadcast. It throws if none was sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/** The messages pushed on this Redis channel from now on (as PushService receives them). */
	static List<String> pushes(String channel) throws Exception {
		// A list that is safe to iterate while the Redis thread adds to it and the test thread
		// reads it.
		List<String> got = new CopyOnWriteArrayList<>();
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onMessage(String ch, String message) {
				got.add(message);
			}
		};
		// The host config gives the host at index 0 and the port, as a string, at index 1.
		String[] host = UserCache.getInstance(RuntimeEnvironment.getApplication()).getHostCfg(true);
		// subscribe blocks until the listener unsubscribes, so it runs on its own thread. The
		// Jedis connection closes when it returns.
		new Thread(() -> {
			try (Jedis j = new Jedis(host[0], Integer.parseInt(host[1]))) {
				j.subscribe(listener, channel);
			}
		}).start();
		// Redis pub/sub keeps no messages for late subscribers, so this waits until the
		// subscription is confirmed before returning.
		TestSupport.await(listener::isSubscribed);
		return got;
	}

	/** Acts as this user from now on (the app keeps one logged-in user). */
	static void as(Login_Result r) {
		// Switches user without a new login: later requests use r's data as UserCache holds it.
		UserCache.USER_DATA = r;
		com.ralviren.app.client.beans.UserInfo.loadUserInfoFromLoginResult(r).saveUserInfoToCache();
	}

	/** The current user founds a guild (as CreateCommune sends it): its comid. */
	static String create(String name, String... gameIds) throws Exception {
		API_CreateCommune api = new API_CreateCommune();
		api.commune_name = name;
		api.game_id = gameIds;
		// The returned comid is what the other helpers take to identify the guild.
		return ((CreateCommune_Result) APIManager.sendCommand(api, 547)).comid;
	}

	static void apply(String comid) throws Exception {
		API_JoinCommune api = new API_JoinCommune();
		api.comid = comid;
		// Applies as the current user. The result is not checked.
		APIManager.sendCommand(api, 556);
	}

	static void confirm(String comid, String uid) throws Exception {
		API_ConfirmOneJoinCommune api = new API_ConfirmOneJoinCommune();
		api.comid = comid;
		api.uid = uid;
		api.flag = "1";
		APIManager.sendCommand(api, 557);
	}

	static Commune details(String comid) throws Exception {
		API_GetCommuneDetails api = new API_GetCommuneDetails();
		api.comid = comid;
		return ((GetCommuneDetails_Result) APIManager.sendCommand(api, 550)).commune;
	}

	static GetCheckPendingUserList_Result pending(String comid) throws Exception {
		API_GetCheckPendingUserList api = new API_GetCheckPendingUserList();
		api.comid = comid;
		// total counts the applications still waiting on the chairman.
		return (GetCheckPendingUserList_Result) APIManager.sendCommand(api, 549);
	}

	static Friend userDetails(String uid) throws Exception {
		API_GetUserInfoByUid api = new API_GetUserInfoByUid();
		api.uid = uid;
		// The user as the server holds it. Its communeinfos is null once the user is in no guild.
		return ((GetUserinfoByUid_Result) APIManager.sendCommand(api, 567)).mFriend;
	}

	private static GetCirclePersonalSettings_Result circleSettings() throws Exception {
		API_GetCircleSettings api = new API_GetCircleSettings();
		api.circle_id = TabCircle.COMMUNE_CIRCLE_ID;
		return (GetCirclePersonalSettings_Result) APIManager.sendCommand(api, 122);
	}
}
