/*
 * Drives the circle screens end to end in Robolectric against the server replacement. Each test
 * logs in a fresh phone user through TestSupport, seeds server state with post, then opens screens
 * and follows the activities each one starts. Screens are built through open, which records their
 * controllers in the static opened list so closeScreens can pause, stop and destroy them after
 * every test. next waits for a started activity, checks its class and builds it from that same
 * intent. post, members and gameCircle reach the server through the app's own NetManager with the
 * user's authCode, so each job's server-side result can be checked.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.SpecilCard;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.FindGameCirclesToAdd;
import com.ralviren.app.client.ui.activities.GameCircleActivity;
import com.ralviren.app.client.ui.activities.GameCircleMumberList;
import com.ralviren.app.client.ui.activities.GameCircleSettings;
import com.ralviren.app.client.ui.activities.GameNotFind;
import com.ralviren.app.client.ui.activities.InterestCircleActivity;
import com.ralviren.app.client.ui.activities.SearchInterestCircleActivity;
import com.ralviren.app.client.ui.activities.SpecilCardDetails;
import com.ralviren.app.client.ui.activities.SpecilCardHistoryList;
import com.ralviren.app.client.ui.activities.SpecilCardList;
import com.ralviren.app.client.ui.activities.TabCircle;
import com.ralviren.app.client.ui.dialog.CircleMoreDialog;

/** E1–E5: the circle tab, game circles (join, members, settings, quit) and special cards, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/** E1: the tab lists my game and interest circles (from the login), opens them, and its + menu. */
	@Test
	public void circleTabListsMyCircles() throws Exception {
		// A new phone per test means the server holds no circles for this user beyond what the
		// test adds.
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// Joining happens before openTab, whose fresh login is what brings this circle into the
		// tab.
		post(me, "circle.addUserToCircle", "circle_id", gameCircle(me, "历史"));
		// The uid suffix keeps the interest circle's name unique among tests sharing one server.
		String mine = "读书会" + me.uid;
		post(me, "circle.createCircle", "circle_name", mine, "cate_id", "3", "type", "1");
		// openTab logs in again, so the cached circle data includes both circles joined above.
		TabCircle tab = openTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.listview);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Group 2 is the game-circle group; its child 0 is the one game circle joined above.
		assertEquals("学科圈", groups.getGroup(2));
		assertEquals("历史", ((Circle) groups.getChild(2, 0)).circle_name);
		assertEquals(mine, ((Circle) groups.getChild(3, 0)).circle_name);
		// Group 3 holds the single interest circle plus the trailing 查看全部 row, so it has two
		// children.
		assertEquals(2, groups.getChildrenCount(3)); // and 查看全部

		// getChildView builds the row itself, so the click runs the row's own listener rather than
		// the list's child-click callback.
		groups.getChildView(2, 0, false, null, list).performClick();
		assertEquals("历史", text(next(tab, GameCircleActivity.class), R.id.title));
		// Child 1 of group 3 is the 查看全部 row, marked as last child; its started screen is checked
		// by class name only, not built.
		groups.getChildView(3, 1, true, null, list).performClick();
		// The start can come after the click returns, so the test waits before taking the intent.
		TestSupport.await(() -> shadowOf(tab).peekNextStartedActivity() != null);
		assertEquals(InterestCircleActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// The + button shows a CircleMoreDialog whose add_circle entry starts the interest-circle
		// search.
		tab.findViewById(R.id.more_button).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		assertTrue(more instanceof CircleMoreDialog);
		more.findViewById(R.id.add_circle).performClick();
		assertEquals(SearchInterestCircleActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	/** E2: with no game circle 学科圈 leads to GameNotFind → all game circles (filtered) → one → 加入; perks need joining. */
	@Test
	public void findAndJoinGameCircle() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		TabCircle tab = openTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.listview);
		// With no joined game circle, clicking group 2's header, at position 2 with id 2, leads to
		// GameNotFind instead of a circle page.
		list.performItemClick(list.getExpandableListAdapter().getGroupView(2, false, null, list), 2, 2);
		GameNotFind notFound = next(tab, GameNotFind.class);
		notFound.findViewById(R.id.add_game).performClick();
		FindGameCirclesToAdd find = next(notFound, FindGameCirclesToAdd.class);
		ListView all = (ListView) find.findViewById(R.id.listview);
		// Six is the full count of game circles the server lists; filtering before they load would
		// test an empty list.
		TestSupport.await(() -> all.getAdapter().getCount() == 6);
		((EditText) find.findViewById(R.id.search_content)).setText("物理");
		// Setting the search text filters the adapter at once, leaving only the 物理 circle.
		assertEquals(1, all.getAdapter().getCount());
		// A null view is passed; the click is handled by position alone.
		all.performItemClick(null, 0, 0);

		GameCircleActivity page = next(find, GameCircleActivity.class);
		// The card count "2种" appearing marks the circle's details as loaded.
		TestSupport.await(() -> text(page, R.id.card_count).equals("2种"));
		// A non-member sees the join button and no settings entry.
		assertEquals(View.VISIBLE, page.findViewById(R.id.join_to_circle).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.settings).getVisibility());
		// For a non-member the perks tab only shows a tip dialog and starts no screen.
		page.findViewById(R.id.tab_specil_card).performClick(); // perks are for members only
		assertEquals(page.getString(R.string.get_special_card_tip), text(ShadowDialog.getLatestDialog(), R.id.dialog_msg));
		assertNull(shadowOf(page).getNextStartedActivity());

		page.findViewById(R.id.join_to_circle).performClick();
		// A successful join finishes the page, so the test waits for that before reading the
		// toast.
		TestSupport.await(page::isFinishing);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		// Membership is checked on the server twice: in the circle's user list and in the user's
		// own games.
		assertTrue(members(me, gameCircle(me, "物理")).contains(me.uid));
		assertTrue(post(me, "user.getUserInfoByUid", "uid", me.uid).getJSONArray("games").toString().contains("物理"));
	}

	/** E3: 成员 on a game circle's page lists its members. */
	@Test
	public void gameCircleMembers() throws Exception {
		// Two users join 化学 so the list must show other members, not just the viewer.
		Login_Result other = TestSupport.login(TestSupport.newPhone());
		post(other, "circle.addUserToCircle", "circle_id", gameCircle(other, "化学"));
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		post(me, "circle.addUserToCircle", "circle_id", gameCircle(me, "化学"));
		GameCircleActivity page = openGameCircle(me, "化学");
		page.findViewById(R.id.tab_circle_mumber).performClick();
		GameCircleMumberList screen = next(page, GameCircleMumberList.class);
		ListView list = (ListView) screen.findViewById(R.id.friendcircle_listview);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<String>();
		// uids are collected first so the checks do not depend on the list's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((Friend) list.getAdapter().getItem(i)).uid);
		assertTrue(shown.contains(other.uid));
		assertTrue(shown.contains(me.uid));
	}

	/** E4: in a game circle's settings: circle nickname, hide it, hide messages, block notices (kept), then quit. */
	@Test
	public void gameCircleSettingsAndQuit() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// The id is kept for the server calls and the local notice-block key below.
		String cid = gameCircle(me, "生物");
		post(me, "circle.addUserToCircle", "circle_id", cid);
		GameCircleActivity page = openGameCircle(me, "生物");
		page.findViewById(R.id.settings).performClick();
		GameCircleSettings settings = next(page, GameCircleSettings.class);
		String yes = settings.getString(R.string.settings_yes), no = settings.getString(R.string.settings_no);
		// The access_msg switch reading yes marks the settings as loaded from the server.
		TestSupport.await(() -> text(settings, R.id.access_msg).equals(yes));
		// a change that fails, unanswered or turned down, leaves the switch as it was and says so
		TestSupport.switchesStayOnFailure(settings, R.id.show_in_person_infomation, R.id.access_msg);
		// Removing the user on the server behind the screen's back makes the next toggle fail with
		// the server's message.
		post(me, "circle.removeUserFromCircle", "circle_id", cid, "uid", me.uid);
		settings.findViewById(R.id.access_msg).performClick();
		TestSupport.await(() -> "你不在该圈子中".equals(ShadowToast.getTextOfLatestToast()));
		// After that failure the switch still reads yes.
		assertEquals(yes, text(settings, R.id.access_msg));
		// Rejoining lets the following changes succeed.
		post(me, "circle.addUserToCircle", "circle_id", cid);

		// set_nickname opens an edit dialog; btn_send submits the typed name.
		settings.findViewById(R.id.set_nickname).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.msg_edit)).setText("小明");
		edit.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> text(settings, R.id.set_nickname).equals("小明"));
		// Each of the three switches flips from yes to no; id is a fresh variable per pass, so the
		// lambda may capture it.
		for (int id : new int[] { R.id.show_in_person_infomation, R.id.access_msg, R.id.access_new_msg_note }) {
			settings.findViewById(id).performClick();
			TestSupport.await(() -> text(settings, id).equals(no));
		}
		// Blocking notices is stored locally in DBManager under "cirl" plus the circle id for this
		// uid, and the lookup returns that key.
		assertEquals("cirl" + cid, DBManager.getInstance().getNoticeBlockByItemID("cirl" + cid, me.uid));

		// A second settings screen, built from a bare intent, must show the saved values on its
		// own.
		GameCircleSettings again = open(GameCircleSettings.class, new Intent(settings, GameCircleSettings.class)).get();
		TestSupport.await(() -> text(again, R.id.set_nickname).equals("小明"));
		assertEquals(no, text(again, R.id.show_in_person_infomation));
		assertEquals(no, text(again, R.id.access_msg));
		assertEquals(no, text(again, R.id.access_new_msg_note));
		// The server's blocked-notice collection lists exactly this circle under CIRCLE.
		assertEquals("[\"" + cid + "\"]", post(me, "user.getNoticeBlockedColl").getJSONArray("CIRCLE").toString());

		again.findViewById(R.id.quit_circle).performClick();
		// Quitting asks for confirmation; btn_ok confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		TestSupport.await(again::isFinishing);
		assertEquals(again.getString(R.string.quit_circle_success), ShadowToast.getTextOfLatestToast());
		assertFalse(members(me, cid).contains(me.uid));
		// The quit circle must also be gone from the cached circle list, not only from the server.
		for (Circle c : UserCache.USER_DATA.circles) assertFalse(c.circle_id.equals(cid));
	}

	/**
	 * E5: 特权 lists the game's cards (ended last); a card's details claim one code (notice.getNotice with the card id) and
	 * show it claimed, the code is in the history; the list claims too, and shows the server's refusal of a second claim.
	 */
	@Test
	public void specialCardsClaimAndHistory() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		post(me, "circle.addUserToCircle", "circle_id", gameCircle(me, "数学"));
		GameCircleActivity page = openGameCircle(me, "数学");
		// "3种" marks the details loaded; 数学 has three cards.
		TestSupport.await(() -> text(page, R.id.card_count).equals("3种"));
		page.findViewById(R.id.tab_specil_card).performClick();
		SpecilCardList cards = next(page, SpecilCardList.class);
		ListView list = (ListView) cards.findViewById(R.id.card_list);
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		// The ended card is sorted last, at index 2.
		assertTrue(((SpecilCard) list.getAdapter().getItem(2)).isDelCard);

		list.performItemClick(null, 2, 2);
		SpecilCardDetails ended = next(cards, SpecilCardDetails.class);
		// An ended card's details show 结束 on a disabled button.
		TestSupport.await(() -> text(ended, R.id.get_card).equals("结束"));
		assertFalse(ended.findViewById(R.id.get_card).isEnabled());

		list.performItemClick(null, 0, 0);
		SpecilCardDetails details = next(cards, SpecilCardDetails.class);
		TestSupport.await(() -> text(details, R.id.get_card).equals("领取"));
		assertEquals("数学题库月卡", text(details, R.id.card_title));
		details.findViewById(R.id.get_card).performClick();
		// After a claim the button reads 已领 and is disabled.
		TestSupport.await(() -> text(details, R.id.get_card).equals("已领"));
		assertFalse(details.findViewById(R.id.get_card).isEnabled());

		details.findViewById(R.id.card_history).performClick();
		SpecilCardHistoryList history = next(details, SpecilCardHistoryList.class);
		ListView mine = (ListView) history.findViewById(R.id.card_list);
		TestSupport.await(() -> mine.getAdapter().getCount() == 1);
		SpecilCard got = (SpecilCard) mine.getAdapter().getItem(0);
		assertEquals("数学题库月卡", got.card_title);
		// The claimed code itself is the failure message, so a mismatch shows what was returned.
		assertTrue(got.card_num_content, got.card_num_content.matches("CARD-01-00\\d"));

		// Row 0's view is built anew and its status button clicked; the list still offers the
		// card, and the server refuses the second claim.
		list.getAdapter().getView(0, null, list).findViewById(R.id.card_status).performClick(); // the list still offers it
		TestSupport.await(() -> "你已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
		list.getAdapter().getView(1, null, list).findViewById(R.id.card_status).performClick();
		// Claiming row 1 from the list updates its item; the test waits until all_fetch_flag is
		// false, then a fresh row view shows 已领.
		TestSupport.await(() -> !((SpecilCard) list.getAdapter().getItem(1)).all_fetch_flag);
		assertEquals("已领", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.card_status)).getText());
		// Two codes are held now: one claimed from the details, one from the list.
		assertEquals(2, post(me, "codeCard.getMyCodeCardList").getJSONArray("list").length());
	}

	// ---- helpers

	/** Screens the test opened; closed (destroyed, as Android does) after it, so their static state is reset. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/**
	 * Runs after every test so no screen from it outlives it.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		// The static list outlives each test instance, so it is emptied to keep the next test from
		// touching destroyed controllers.
		opened.clear();
	}

	/** Starts the screen with this intent, as Android would. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent i) {
		// setup runs create, start and resume; registering the controller ensures it is torn down.
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		opened.add(c);
		return c;
	}

	/** The circle tab as the tab host starts it, with my circles as a fresh login gives them. */
	static TabCircle openTab(Login_Result me) throws Exception {
		// Logging in again refreshes the cached user data, including circles, from the server's
		// current state.
		TestSupport.login(me.username);
		return open(TabCircle.class, new Intent(RuntimeEnvironment.getApplication(), TabCircle.class)).get();
	}

	/** A game circle's page, opened from the circle tab, with its details loaded. */
	private static GameCircleActivity openGameCircle(Login_Result me, String name) throws Exception {
		TabCircle tab = openTab(me);
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.listview);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Scans group 2's children, skipping null ones, and clicks the row whose name matches;
		// with no match, next fails as no screen starts.
		for (int i = 0; i < groups.getChildrenCount(2); i++) {
			if (groups.getChild(2, i) != null && ((Circle) groups.getChild(2, i)).circle_name.equals(name)) {
				groups.getChildView(2, i, false, null, list).performClick();
			}
		}
		GameCircleActivity page = next(tab, GameCircleActivity.class);
		// A member count ending in 人 marks the page's details as loaded.
		TestSupport.await(() -> text(page, R.id.mumber_count).endsWith("人"));
		return page;
	}

	/** The id of the game's circle. */
	private static String gameCircle(Login_Result u, String game) throws Exception {
		// cate_id 2 lists the game circles; an unknown name fails with an AssertionError carrying
		// that name.
		JSONArray list = post(u, "circle.listCircle", "cate_id", "2").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("circle_name").equals(game)) return list.getJSONObject(i).getString("circle_id");
		}
		throw new AssertionError(game);
	}

	/** The uids in the circle, as the server has them. */
	static List<String> members(Login_Result u, String cid) throws Exception {
		// size 1000 asks for all members in one page.
		JSONArray list = post(u, "circle.getCircleUsers", "circle_id", cid, "size", "1000").getJSONArray("list");
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) uids.add(list.getJSONObject(i).getString("uid"));
		return uids;
	}

	/** One request to the server replacement as user u (setup, or the other side of a job), with the app's NetManager. */
	static JSONObject post(Login_Result u, String method, String... params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("method", method));
		pairs.add(new BasicNameValuePair("authCode", u.authCode));
		// params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		String body = NetManager.getInstance().doPost(UrlPool.BASE_URL, pairs);
		// A bare array body is wrapped under "list", so callers always get a JSONObject, e.g.
		// "[1]" becomes {"list":[1]}.
		return body.startsWith("[") ? new JSONObject().put("list", new JSONArray(body)) : new JSONObject(body);
	}

	/** Builds the activity `from` started last, with its intent, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextScreen(from, type).get();
	}

	static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> type) {
		// Waits because the start may happen after the triggering click returns.
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity also removes the intent, so the same start is not returned twice.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return open(type, i);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The last shown dialog of this type (a progress dialog may have come after it). */
	static Dialog latest(Class<? extends Dialog> type) {
		Dialog found = null;
		// Keeps the last matching dialog and returns null if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d)) found = d;
		}
		return found;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
