/*
 * Tests the chairman's guild management screens. Each test builds a guild whose members were added
 * through the API, then opens CommuneManagement along the app's own path from the guild home. It
 * clicks through the screens that one starts and checks the server's guild details afterwards. It
 * reuses CommuneJobsTest's static helpers, so the same rules hold: UserCache holds one current
 * user, switched by login and as(), and each next screen is built from the intent the previous one
 * started. member() leaves the chairman current, so members can be added back to back before
 * acting as chairman.
 */
package com.ralviren.app.client;

import static com.ralviren.app.client.CommuneJobsTest.apply;
import static com.ralviren.app.client.CommuneJobsTest.as;
import static com.ralviren.app.client.CommuneJobsTest.confirm;
import static com.ralviren.app.client.CommuneJobsTest.create;
import static com.ralviren.app.client.CommuneJobsTest.details;
import static com.ralviren.app.client.CommuneJobsTest.dialogItem;
import static com.ralviren.app.client.CommuneJobsTest.next;
import static com.ralviren.app.client.CommuneJobsTest.openOwnGuild;
import static com.ralviren.app.client.CommuneJobsTest.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.Game;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_ConfirmFriends;
import com.ralviren.app.client.net.request.API_ConfirmOneJoinCommune;
import com.ralviren.app.client.net.request.API_EditCommune;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.CommuneCircle;
import com.ralviren.app.client.ui.activities.CommuneManagement;
import com.ralviren.app.client.ui.activities.CommuneRemoveUsersActivity;
import com.ralviren.app.client.ui.activities.InviteCommuneMemberAcitivity;
import com.ralviren.app.client.ui.activities.JobAllocation;
import com.ralviren.app.client.ui.activities.SettingsGameList;
import com.ralviren.app.client.ui.activities.SoundAllocation;

/** Managing a guild (job F4): CommuneManagement and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class CommuneManagementJobsTest {

	/** F4: the chairman names a vice-chairman, gives a member the voice, and changes the guild's games (its notice stays). */
	@Test
	public void viceChairmanVoiceAndGames() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("管" + a.uid, "1");
		// Both joiners are let in by the chairman, who is the current user again afterwards.
		Login_Result b = member(comid, a), c = member(comid, a);
		API_EditCommune notice = new API_EditCommune(); // the guild has a notice (no screen of the app writes one)
		notice.comid = comid;
		notice.name = "管" + a.uid;
		notice.announcement = "周五开黑";
		// The notice is saved first so the later game change can be checked to leave it untouched.
		APIManager.sendCommand(notice, 548);
		// The controller is kept so the screen can be paused and resumed after the game picker
		// closes.
		ActivityController<CommuneManagement> controller = openManagement();
		CommuneManagement manage = controller.get();

		manage.findViewById(R.id.icon_1).performClick(); // no vice-chairman yet: choose one
		JobAllocation jobs = next(manage, JobAllocation.class);
		ListView members = (ListView) jobs.findViewById(R.id.list_view);
		TestSupport.await(() -> members.getAdapter().getCount() > 0);
		((EditText) jobs.findViewById(R.id.search_content)).setText(b.nickname); // searching finds him
		TestSupport.await(() -> members.getAdapter().getCount() == 1);
		assertEquals(b.uid, ((Friend) members.getAdapter().getItem(0)).uid);
		pick(jobs, b.uid);
		// The confirm button on this screen is the start_chat view, and the screen finishes once
		// the server accepts.
		jobs.findViewById(R.id.start_chat).performClick();
		TestSupport.await(jobs::isFinishing);
		// Index 0 is the chairman, so the new vice-chairman is the second manager.
		Friend vice = details(comid).managers.get(1);
		assertEquals(b.uid, vice.uid);
		assertEquals("5", vice.group_id);

		manage.findViewById(R.id.icon_4).performClick(); // nobody may talk yet: choose who may
		SoundAllocation voice = next(manage, SoundAllocation.class);
		pick(voice, c.uid);
		voice.findViewById(R.id.start_chat).performClick();
		TestSupport.await(voice::isFinishing);
		// The member given the voice is the first entry in the guild's voice list.
		assertEquals(c.uid, details(comid).soundmanagers.get(0).uid);

		manage.findViewById(R.id.go_game_list).performClick();
		SettingsGameList games = next(manage, SettingsGameList.class);
		GridView grid = (GridView) games.findViewById(R.id.gridView);
		// More than one game must be listed, so an unselected one exists for the scan below.
		TestSupport.await(() -> grid.getAdapter().getCount() > 1);
		int add = 0;
		while (((Game) grid.getAdapter().getItem(add)).isSelect) add++; // the guild's game comes selected
		String added = ((Game) grid.getAdapter().getItem(add)).game_name;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, 0);
		shadowOf(Looper.getMainLooper()).idle();
		games.findViewById(R.id.completed).performClick();
		// Resuming the management screen makes it redraw its games.
		controller.pause().resume();
		// The game container gains one child per game, so more than one means both games are
		// shown.
		TestSupport.await(() -> ((ViewGroup) manage.findViewById(R.id.game_container)).getChildCount() > 1);
		String played = details(comid).inGame;
		// The original game and the added one must both appear in the server's game list.
		assertTrue(played.contains("数学") && played.contains(added));
		// Changing the games keeps the notice that was saved at the start.
		assertEquals("周五开黑", details(comid).announcement);
	}

	/** F4: the chairman removes a member, and invites a friend, who accepts. */
	@Test
	public void removeAndInviteMembers() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("邀" + a.uid, "2");
		Login_Result b = member(comid, a);
		Login_Result d = TestSupport.login(TestSupport.newPhone());
		// d asks a for friendship and a confirms, so d appears in a's invite list.
		API_AddFriendApply ask = new API_AddFriendApply();
		ask.friendUID = a.uid;
		APIManager.sendCommand(ask, 109);
		as(a);
		API_ConfirmFriends yes = new API_ConfirmFriends();
		yes.fuids = new ArrayList<>(List.of(d.uid));
		APIManager.sendCommand(yes, 117);
		CommuneManagement manage = openManagement().get();

		manage.findViewById(R.id.remove_member_layout).performClick();
		CommuneRemoveUsersActivity remove = next(manage, CommuneRemoveUsersActivity.class);
		ListView removable = (ListView) remove.findViewById(R.id.friendcircle_listview);
		// Only b can be removed, because the chairman is not listed.
		TestSupport.await(() -> removable.getAdapter().getCount() == 1);
		assertEquals(b.uid, ((Friend) removable.getAdapter().getItem(0)).uid);
		removable.getAdapter().getView(0, null, removable).findViewById(R.id.remove_friend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The removal needs confirming in a dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(() -> removable.getAdapter().getCount() == 0);
		assertEquals("1", details(comid).memberNum);

		manage.findViewById(R.id.invite_member_layout).performClick();
		InviteCommuneMemberAcitivity invite = next(manage, InviteCommuneMemberAcitivity.class);
		ListView friends = (ListView) invite.findViewById(R.id.friend_list);
		// The adapter stays null until the friend list has loaded, so that is checked before the
		// count.
		TestSupport.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		friends.getAdapter().getView(0, null, friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The subscription is opened before the invitation is sent, so the push cannot be missed.
		List<String> toFriend = pushes("usr" + d.uid);
		invite.findViewById(R.id.start_chat).performClick();
		TestSupport.await(invite::isFinishing);
		assertEquals(invite.getString(R.string.invite_apply_msg_has_send), ShadowToast.getTextOfLatestToast());
		TestSupport.await(() -> !toFriend.isEmpty());
		JSONObject invitation = new JSONObject(toFriend.get(0));
		// The type value the pushed invitation carries.
		assertEquals("7", invitation.getString("_tp"));

		as(d); // accepts, as InvateMsg does with the pushed invitation
		API_ConfirmOneJoinCommune accept = new API_ConfirmOneJoinCommune();
		// The comid is taken from the pushed invitation's message, not from the test's own
		// variable.
		accept.comid = new JSONObject(invitation.getString("_m")).getString("comid");
		accept.uid = d.uid;
		accept.flag = "1";
		// join_auto "1" is sent in addition to the accept flag.
		accept.join_auto = "1";
		assertTrue(((API_Result) APIManager.sendCommand(accept, 557)).isSuccess());
		assertEquals("2", details(comid).memberNum);
	}

	/** F4: a full guild takes nobody more; its chairman may apply for it to become a super guild. */
	@Test
	public void fullGuildAppliesAsSuperGuild() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String comid = create("满" + a.uid, "3");
		// Twenty-nine members plus the chairman make 30, the limit the create screen shows.
		for (int i = 1; i < 30; i++) member(comid, a);
		TestSupport.login(TestSupport.newPhone());
		API_JoinCommune late = new API_JoinCommune();
		late.comid = comid;
		// A late applicant is turned down, and the refusal comes back in statusDesc.
		assertEquals("该公会人数已满", ((API_Result) APIManager.sendCommand(late, 556)).statusDesc);
		as(a);

		CommuneManagement manage = openManagement().get();
		// When the guild is full, the invite entry is disabled and the super-guild entry is shown.
		assertFalse(manage.findViewById(R.id.invite_member_layout).isEnabled());
		View superGuild = manage.findViewById(R.id.super_commune_layout);
		assertEquals(View.VISIBLE, superGuild.getVisibility());
		superGuild.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.settings_sign_name_edit_view)).setText("我们满员了");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> manage.getString(R.string.apply_sended).equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- helpers

	/** A new user who applied to the guild and whom its chairman let in; the chairman acts again afterwards. */
	private static Login_Result member(String comid, Login_Result chairman) throws Exception {
		// Applies as the new user, then confirms as the chairman, so the chairman stays current on
		// return.
		Login_Result u = TestSupport.login(TestSupport.newPhone());
		apply(comid);
		as(chairman);
		confirm(comid, u.uid);
		return u;
	}

	/** The chairman's guild home → settings → 管理 (manage dialog) → CommuneManagement. */
	private static ActivityController<CommuneManagement> openManagement() throws Exception {
		// Returns the controller, not the activity, so callers can pause and resume the management
		// screen.
		CommuneCircle home = openOwnGuild();
		home.findViewById(R.id.settings).performClick();
		dialogItem(R.id.commune_management);
		android.content.Intent start = shadowOf(home).getNextStartedActivity();
		// Fails at once if the manage dialog item started any screen other than CommuneManagement.
		assertEquals(CommuneManagement.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(CommuneManagement.class, start).setup();
	}

	/** Selects the member uid in a member-choosing list (JobAllocation, SoundAllocation). */
	private static void pick(android.app.Activity screen, String uid) {
		// Waits for the list to load, clicks every row whose uid matches, then idles so the clicks
		// take effect.
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Friend) list.getAdapter().getItem(i)).uid.equals(uid)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
