/*
 * Robolectric tests drive the interest-circle screens against a live backend. Each test logs in
 * fresh users by phone and seeds circles, memberships and friendships through direct API posts. It
 * then clicks through the activities, waits for their asynchronous loads, and checks both the
 * widgets and the server state with further posts. Screen and posting helpers come from
 * CircleJobsTest. The local helpers create a circle under cate_id "3", open group 3 of the circle
 * tab's expandable list or its first child, and capture one Redis pub/sub message while an action
 * runs.
 */
package com.ralviren.app.client;

import static com.ralviren.app.client.CircleJobsTest.latest;
import static com.ralviren.app.client.CircleJobsTest.members;
import static com.ralviren.app.client.CircleJobsTest.next;
import static com.ralviren.app.client.CircleJobsTest.nextScreen;
import static com.ralviren.app.client.CircleJobsTest.open;
import static com.ralviren.app.client.CircleJobsTest.openTab;
import static com.ralviren.app.client.CircleJobsTest.post;
import static com.ralviren.app.client.CircleJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.CircleDescActivity;
import com.ralviren.app.client.ui.activities.CircleTopicActivity;
import com.ralviren.app.client.ui.activities.CreateInterestCircleActivity;
import com.ralviren.app.client.ui.activities.CreateInterestGameList;
import com.ralviren.app.client.ui.activities.InterestCircleActivity;
import com.ralviren.app.client.ui.activities.InterestCircleCreatorSetActivity;
import com.ralviren.app.client.ui.activities.InterestCircleDetailActivity;
import com.ralviren.app.client.ui.activities.InterestCircleMemberListActivity;
import com.ralviren.app.client.ui.activities.InterestCircleSetActivity;
import com.ralviren.app.client.ui.activities.InterestInviteMemberActivity;
import com.ralviren.app.client.ui.activities.InterestNoDataActivity;
import com.ralviren.app.client.ui.activities.InterestRemoveMemberListActivity;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.SearchInterestCircleActivity;
import com.ralviren.app.client.ui.activities.SearchInterestCircleResultList;
import com.ralviren.app.client.ui.activities.SettingsGameList;
import com.ralviren.app.client.ui.activities.TabCircle;
import com.ralviren.app.client.ui.dialog.AlertCustomDialog;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/** E6–E11: interest circles — list, search and join, create, detail and edits, invitations, settings. */
@RunWith(RobolectricTestRunner.class)
public class InterestCircleJobsTest {

	@After
	public void closeScreens() {
		// Teardown is delegated to a new CircleJobsTest instance, so screens opened here are
		// closed by the same routine those tests use.
		new CircleJobsTest().closeScreens();
	}

	/** E6: 兴趣圈 lists the circles I made first, then those I joined, filters them, opens one; with none, InterestNoData. */
	@Test
	public void myInterestCircles() throws Exception {
		// The other user creates the circle that me will join; me logs in last, and the UserCache
		// check below is made against me's data.
		Login_Result other = TestSupport.login(TestSupport.newPhone());
		String joined = circle(other, "Zoo" + other.uid);
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// With no interest circles yet, tapping group 3 must open InterestNoDataActivity rather
		// than the list.
		openGroup(me, 3, InterestNoDataActivity.class);

		circle(me, "Mine" + me.uid);
		post(me, "circle.addUserToCircle", "circle_id", joined);
		// After me creates one circle and joins another, the same tap opens the list, which must
		// load exactly two rows.
		InterestCircleActivity screen = openGroup(me, 3, InterestCircleActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.interest_circle_listview);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		// The created circle is expected at row 0 and the joined one at row 1.
		assertEquals("Mine" + me.uid, ((Circle) list.getAdapter().getItem(0)).circle_name);
		assertEquals("Zoo" + other.uid, ((Circle) list.getAdapter().getItem(1)).circle_name);
		assertEquals(2, UserCache.USER_DATA.circles.stream().filter(c -> c.cate_id.equals("3")).count()); // as logged in
		((EditText) screen.findViewById(R.id.search_content)).setText("zoo");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		InterestCircleDetailActivity detail = next(screen, InterestCircleDetailActivity.class);
		// The creator text shows the other user's nickname, which ties the opened detail to the
		// joined circle.
		TestSupport.await(() -> text(detail, R.id.creator_text).equals(other.nickname));
		assertEquals(joined, InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.circle_id);
	}

	/** E7: search by name from InterestNoData, join an open circle from the results, ask to join one that needs consent. */
	@Test
	public void searchAndJoinInterestCircles() throws Exception {
		Login_Result owner = TestSupport.login(TestSupport.newPhone());
		// Both circles are created public by circle(); the second is then edited to auth_enabled
		// "0", and the test treats it as needing the owner's consent.
		String open = circle(owner, "Photo" + owner.uid), closed = circle(owner, "Stars" + owner.uid);
		post(owner, "circle.editCircle", "circle_id", closed, "circle_name", "Stars" + owner.uid, "auth_enabled", "0");
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		InterestNoDataActivity none = openGroup(me, 3, InterestNoDataActivity.class);
		none.findViewById(R.id.find_commune).performClick();
		SearchInterestCircleActivity search = next(none, SearchInterestCircleActivity.class);
		ListView recommended = (ListView) search.findViewById(R.id.commune_list);
		// The recommended list must finish loading before a search is started.
		TestSupport.await(() -> recommended.getAdapter().getCount() > 0);

		((EditText) search.findViewById(R.id.commune_name)).setText(owner.uid);
		search.findViewById(R.id.search_commune).performClick();
		SearchInterestCircleResultList results = next(search, SearchInterestCircleResultList.class);
		ListView found = (ListView) results.findViewById(R.id.commune_list);
		TestSupport.await(() -> found.getAdapter().getCount() == 2);
		assertEquals(open, ((Circle) found.getAdapter().getItem(0)).circle_id);
		// The apply button is taken from a freshly built row view; clicking it still reaches the
		// adapter's handler.
		found.getAdapter().getView(0, null, found).findViewById(R.id.apply).performClick();
		TestSupport.await(() -> results.getString(R.string.join_msg_has_send).equals(ShadowToast.getTextOfLatestToast()));
		// The open circle adds me at once, with no confirmation by the owner.
		assertTrue(members(owner, open).contains(me.uid));
		// Once joined, the row opens the member view, whose button reads join_to_chat and whose
		// settings entry is visible.
		found.performItemClick(null, 0, 0); // the joined row opens the member page, and its chat
		InterestCircleDetailActivity member = next(results, InterestCircleDetailActivity.class);
		TestSupport.await(() -> text(member, R.id.join_to_chat).equals(member.getString(R.string.join_to_chat)));
		assertEquals(View.VISIBLE, member.findViewById(R.id.settings).getVisibility());
		// The tab host is opened before the tap so that ChatJobsTest.start can pick up the
		// ChatDetails screen from it.
		ModuleGroup tabs = PushJobsTest.openTabs();
		member.findViewById(R.id.join_to_chat).performClick();
		ChatJobsTest.start(tabs, ChatDetails.class);
		// The chat item id is "cirl" followed by the circle id.
		assertEquals("cirl" + open, ChatDetails.CHAT_ITEM.itemID);

		// With no request pending, confirmAdd on the consent circle answers msgCode "404"; after
		// the request below it answers "0".
		assertEquals("404", post(owner, "circle.confirmAdd", "uid", me.uid, "circle_id", closed).getString("msgCode"));
		found.performItemClick(null, 1, 1);
		InterestCircleDetailActivity detail = next(results, InterestCircleDetailActivity.class);
		// For a non-member, the button of the consent circle reads apply_enjoy_circle.
		TestSupport.await(() -> text(detail, R.id.join_to_chat).equals(detail.getString(R.string.apply_enjoy_circle)));
		detail.findViewById(R.id.join_to_chat).performClick();
		// After the tap the button switches to applying, but membership waits for the owner's
		// confirmAdd.
		TestSupport.await(() -> text(detail, R.id.join_to_chat).equals(detail.getString(R.string.applying)));
		assertEquals(detail.getString(R.string.apply_msg_has_send1), ShadowToast.getTextOfLatestToast());
		assertFalse(members(owner, closed).contains(me.uid));
		assertEquals("0", post(owner, "circle.confirmAdd", "uid", me.uid, "circle_id", closed).getString("msgCode"));
		assertTrue(members(owner, closed).contains(me.uid));
	}

	/** E8: create from InterestNoData: the name is required; note, a game and 私密 go with it; then invite members. */
	@Test
	public void createInterestCircle() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		InterestNoDataActivity none = openGroup(me, 3, InterestNoDataActivity.class);
		none.findViewById(R.id.create_commune).performClick();
		ActivityController<CreateInterestCircleActivity> ctl = nextScreen(none, CreateInterestCircleActivity.class);
		CreateInterestCircleActivity create = ctl.get();
		// Tapping create with an empty name only toasts circle_name_nonull; no next screen is
		// opened.
		create.findViewById(R.id.create_circle_button).performClick();
		assertEquals(create.getString(R.string.circle_name_nonull), ShadowToast.getTextOfLatestToast());

		String name = "Chess" + me.uid;
		((EditText) create.findViewById(R.id.create_interest_circle_edit_name)).setText(name);
		// The note is typed on CircleDescActivity, and its sure button returns it to the create
		// form.
		create.findViewById(R.id.create_circle_edit_desc_layout).performClick();
		CircleDescActivity desc = next(create, CircleDescActivity.class);
		((EditText) desc.findViewById(R.id.circle_desc_edit_view)).setText("每周六下棋");
		desc.findViewById(R.id.circle_desc_sure_button).performClick();
		create.findViewById(R.id.create_circle_go_game_list).performClick();
		CreateInterestGameList games = next(create, CreateInterestGameList.class);
		ListView all = (ListView) games.findViewById(R.id.listview);
		// At least six games must load; the list may hold more.
		TestSupport.await(() -> all.getAdapter().getCount() >= 6); // (the list also adds the games it saved before)
		// The row view is passed with the click so the tap toggles that row; completed then keeps
		// the selection in the static tempList.
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		games.findViewById(R.id.completed).performClick();
		String gameId = CreateInterestGameList.tempList.get(0).game_id;
		// Cycles the form through pause and resume, as a return from the game list would.
		ctl.pause().resume(); // back on the form
		// The private toggle makes the circle type "2", while circle() creates type "1".
		create.findViewById(R.id.create_circle_private_set_button).performClick();
		create.findViewById(R.id.create_circle_button).performClick();

		// A successful create leads to the invite screen, whose static CIRCLE carries the new
		// circle id.
		next(create, InterestInviteMemberActivity.class);
		assertEquals(create.getString(R.string.create_circle_success), ShadowToast.getTextOfLatestToast());
		JSONObject made = post(me, "circle.getCircleInfo", "circle_id", InterestInviteMemberActivity.CIRCLE.circle_id);
		assertEquals(name, made.getString("circle_name"));
		assertEquals("每周六下棋", made.getString("note"));
		assertEquals("2", made.getString("type"));
		assertEquals(gameId, made.getJSONArray("games").getJSONObject(0).getString("game_id"));
		// An exact-name search under cate_id "3" returns total "0", so private circles stay out of
		// search.
		assertEquals("0", post(me, "circle.findCircle", "keyword", name, "cate_id", "3").getString("total")); // private
	}

	/** E9: the creator edits the note, the topic and the games on the circle's detail; 成员 lists the members. */
	@Test
	public void circleDetailEditsAndMembers() throws Exception {
		Login_Result other = TestSupport.login(TestSupport.newPhone());
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// me creates the circle and the other user joins it, giving the two members counted below.
		String cid = circle(me, "Hike" + me.uid);
		post(other, "circle.addUserToCircle", "circle_id", cid);
		ActivityController<InterestCircleDetailActivity> ctl = openDetail(me);
		InterestCircleDetailActivity detail = ctl.get();
		// The count is formatted as members over 100, here "2/100".
		assertEquals(detail.getString(R.string.people_num, "2/100"), text(detail, R.id.mumber_count));

		detail.findViewById(R.id.desc_layout).performClick();
		CircleDescActivity desc = next(detail, CircleDescActivity.class);
		((EditText) desc.findViewById(R.id.circle_desc_edit_view)).setText("周末爬山");
		desc.findViewById(R.id.circle_desc_sure_button).performClick();
		TestSupport.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.subject_layout).performClick();
		CircleTopicActivity topic = next(detail, CircleTopicActivity.class);
		((EditText) topic.findViewById(R.id.circle_desc_edit_view)).setText("香山");
		// Clearing the toast makes sure the next "修改成功" comes from the topic edit, not from the
		// note edit.
		ShadowToast.reset();
		topic.findViewById(R.id.circle_desc_sure_button).performClick();
		TestSupport.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.create_circle_go_game_list).performClick();
		SettingsGameList games = next(detail, SettingsGameList.class);
		GridView grid = (GridView) games.findViewById(R.id.gridView);
		// The settings grid shows exactly six games.
		TestSupport.await(() -> grid.getAdapter().getCount() == 6);
		String picked = ((Game) grid.getAdapter().getItem(1)).game_id;
		// Taps item 1; the chosen list is whatever tempList holds after completed, and it must
		// include the picked game.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		games.findViewById(R.id.completed).performClick();
		List<String> chosen = new ArrayList<String>();
		for (Game g : SettingsGameList.tempList) chosen.add(g.game_id);
		assertTrue(chosen.contains(picked));
		ctl.pause().resume(); // back on the detail
		// The detail adds one child view per chosen game to its container.
		TestSupport.await(() -> ((LinearLayout) detail.findViewById(R.id.create_circle_game_container)).getChildCount() == chosen.size());
		JSONObject saved = post(me, "circle.getCircleInfo", "circle_id", cid);
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < saved.getJSONArray("games").length(); i++) kept.add(saved.getJSONArray("games").getJSONObject(i).getString("game_id"));
		// The server's games must equal tempList in the same order.
		assertEquals(chosen, kept);
		assertEquals("周末爬山", saved.getString("note"));
		assertEquals("香山", saved.getString("subject"));

		detail.findViewById(R.id.tab_circle_mumber).performClick();
		InterestCircleMemberListActivity list = next(detail, InterestCircleMemberListActivity.class);
		// The member list title formats the count, 2 here.
		TestSupport.await(() -> text(list, R.id.title).equals(list.getString(R.string.circle_mumber_count_num, 2)));
	}

	/** E10: the creator picks a friend on 邀请成员; the friend gets the invitation pushed and may then join. */
	@Test
	public void inviteFriendToCircle() throws Exception {
		Login_Result friend = TestSupport.login(TestSupport.newPhone());
		// The friend's setting_join_me is set to OPENED before any invitation is sent.
		post(friend, "user.settingForMyAccount", "setting_join_me", "OPENED");
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// me adds exactly one friend, so the invite list must show exactly that friend.
		post(me, "friend.addFriend", "fuid", friend.uid);
		String cid = circle(me, "Band" + me.uid);
		InterestCircleDetailActivity detail = openDetail(me).get();
		detail.findViewById(R.id.invite_member_layout).performClick();
		InterestInviteMemberActivity invite = next(detail, InterestInviteMemberActivity.class);
		ListView friends = (ListView) invite.findViewById(R.id.friend_list);
		TestSupport.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		assertEquals(friend.uid, ((Friend) friends.getAdapter().getItem(0)).uid);
		// Tapping the row view selects the friend for the invitation.
		friends.getAdapter().getView(0, null, friends).performClick();

		// Subscribes to "usr" plus the friend's uid with the friend's auth code, then taps
		// start_chat; it returns after the first push.
		List<String> pushed = listen("usr" + friend.uid, friend.authCode, () -> invite.findViewById(R.id.start_chat).performClick());
		next(invite, InterestCircleDetailActivity.class);
		assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());
		JSONObject msg = new JSONObject(pushed.get(0));
		// The push carries _tp "39" and, in _m, a nested JSON string holding the circle id.
		assertEquals("39", msg.getString("_tp"));
		assertEquals(cid, new JSONObject(msg.getString("_m")).getString("circle_id"));
		// The friend confirms his own membership through confirmAdd, after which the creator sees
		// him among the members.
		post(friend, "circle.confirmAdd", "uid", friend.uid, "circle_id", cid); // accepted (InvateMsg)
		assertTrue(members(me, cid).contains(friend.uid));
	}

	/** E11: a member blocks notices and quits; the creator needs consent, goes private, removes a member, deletes. */
	@Test
	public void memberAndCreatorSettings() throws Exception {
		Login_Result owner = TestSupport.login(TestSupport.newPhone());
		String cid = circle(owner, "Cook" + owner.uid);
		// Two users join; member quits in the first part, and other is removed by the creator
		// later.
		Login_Result member = TestSupport.login(TestSupport.newPhone()), other = TestSupport.login(TestSupport.newPhone());
		post(member, "circle.addUserToCircle", "circle_id", cid);
		post(other, "circle.addUserToCircle", "circle_id", cid);

		InterestCircleDetailActivity detail = openDetail(member).get();
		detail.findViewById(R.id.settings).performClick();
		InterestCircleSetActivity mine = next(detail, InterestCircleSetActivity.class);
		String yes = mine.getString(R.string.settings_yes), no = mine.getString(R.string.settings_no);
		// The member settings screen loads with access_msg reading yes.
		TestSupport.await(() -> text(mine, R.id.access_msg).equals(yes));
		TestSupport.switchesStayOnFailure(mine, R.id.show_in_person_infomation, R.id.access_msg);
		// Turning access_new_msg_note off shows no and adds the circle id to the member's CIRCLE
		// notice-blocked list.
		mine.findViewById(R.id.access_new_msg_note).performClick();
		TestSupport.await(() -> text(mine, R.id.access_new_msg_note).equals(no));
		assertTrue(post(member, "user.getNoticeBlockedColl").getJSONArray("CIRCLE").toString().contains(cid));
		// Quitting needs the AlertCustomDialog confirmed; the screen then finishes and the member
		// is gone.
		mine.findViewById(R.id.quit_circle).performClick();
		latest(AlertCustomDialog.class).findViewById(R.id.positive_button).performClick();
		TestSupport.await(mine::isFinishing);
		assertFalse(members(owner, cid).contains(member.uid));

		InterestCircleDetailActivity own = openDetail(owner).get();
		own.findViewById(R.id.settings).performClick();
		InterestCircleCreatorSetActivity set = next(own, InterestCircleCreatorSetActivity.class);
		// Circles made by circle() start with need_to_auth reading no.
		TestSupport.await(() -> text(set, R.id.need_to_auth).equals(no)); // anyone may join
		TestSupport.await(() -> text(set, R.id.accept_msg).equals(yes) && text(set, R.id.show_in_person_infomation).equals(yes));
		TestSupport.switchesStayOnFailure(set, R.id.show_in_person_infomation, R.id.accept_msg);
		// Turning consent on shows yes, and the server then reports auth_enabled "0", as checked
		// below.
		set.findViewById(R.id.need_to_auth).performClick();
		TestSupport.await(() -> text(set, R.id.need_to_auth).equals(yes));
		// Going private shows permit_add_user as no and sets type "2"; auth_opened reads "1"
		// afterwards.
		set.findViewById(R.id.private_set).performClick();
		TestSupport.await(() -> text(set, R.id.permit_add_user).equals(no));
		JSONObject c = post(owner, "circle.getCircleInfo", "circle_id", cid);
		assertEquals("0", c.getString("auth_enabled"));
		assertEquals("2", c.getString("type"));
		assertEquals("1", c.getString("auth_opened"));

		set.findViewById(R.id.remove_member_layout).performClick();
		InterestRemoveMemberListActivity remove = next(set, InterestRemoveMemberListActivity.class);
		ListView list = (ListView) remove.findViewById(R.id.circle_listview);
		// Only the other member is listed; the creator is not offered for removal.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1); // not the creator
		// Removing that row empties the list and leaves the owner as the sole member.
		list.getAdapter().getView(0, null, list).findViewById(R.id.remove_friend).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 0);
		assertEquals(java.util.Collections.singletonList(owner.uid), members(owner, cid));

		// The creator's quit_circle deletes the circle: getCircleInfo answers "404", and UserCache
		// no longer holds it.
		set.findViewById(R.id.quit_circle).performClick();
		latest(AlertCustomDialog.class).findViewById(R.id.positive_button).performClick();
		TestSupport.await(set::isFinishing);
		assertEquals("404", post(owner, "circle.getCircleInfo", "circle_id", cid).getString("msgCode"));
		for (Circle x : UserCache.USER_DATA.circles) assertFalse(x.circle_id.equals(cid));
	}

	// ---- helpers

	/** A new public interest circle made by u (anyone may join). */
	private static String circle(Login_Result u, String name) throws Exception {
		// Creates the circle with type "1" and cate_id "3", and returns the circle_id assigned by
		// the server.
		return post(u, "circle.createCircle", "circle_name", name, "cate_id", "3", "type", "1").getString("circle_id");
	}

	/** Taps a group of the circle tab and builds the screen it opens. */
	private static <T extends Activity> T openGroup(Login_Result me, int group, Class<T> type) throws Exception {
		TabCircle tab = openTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.listview);
		// The group's header view is built and clicked with the group index as both position and
		// id.
		list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), group, group);
		// Waits for the screen of the expected type to open from the tab.
		return next(tab, type);
	}

	/** My only interest circle's detail, opened from the circle tab, with its details loaded. */
	private static ActivityController<InterestCircleDetailActivity> openDetail(Login_Result me) throws Exception {
		TabCircle tab = openTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.listview);
		// Child 0 of group 3 is the first interest circle, so callers must belong to exactly one.
		list.getExpandableListAdapter().getChildView(3, 0, false, null, list).performClick();
		ActivityController<InterestCircleDetailActivity> ctl = nextScreen(tab, InterestCircleDetailActivity.class);
		// A non-empty member count is taken as the sign that the circle details have loaded.
		TestSupport.await(() -> text(ctl.get(), R.id.mumber_count).length() > 0);
		return ctl;
	}

	/** What reaches this Redis channel (as the app subscribes: AUTH auth_pass authCode) while action runs. */
	private static List<String> listen(String channel, String authCode, Runnable action) throws Exception {
		List<String> got = new ArrayList<String>();
		// getHostCfg(true) gives the host at index 0 and the port at index 1.
		String[] host = UserCache.getInstance(RuntimeEnvironment.getApplication()).getHostCfg(true);
		JedisPubSub sub = new JedisPubSub() {
			@Override
			public void onMessage(String c, String message) {
				got.add(message);
				// After the first message is stored, unsubscribing ends the blocking subscribe, so
				// the thread closes its Jedis connection.
				unsubscribe();
			}
		};
		Thread t = new Thread(() -> {
			// subscribe blocks until unsubscribed, so it runs on its own thread.
			try (Jedis jedis = new Jedis(host[0], Integer.parseInt(host[1]))) {
				// The two-argument AUTH sends a user name and a password to Redis.
				jedis.auth("auth_pass", authCode);
				jedis.subscribe(sub, channel);
			}
		});
		t.start();
		// Redis does not deliver messages published before a subscription, so the action runs only
		// once the subscription is active.
		TestSupport.await(sub::isSubscribed);
		action.run();
		// Waits until at least one message has arrived.
		TestSupport.await(() -> !got.isEmpty());
		return got;
	}
}
