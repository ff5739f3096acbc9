package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.ContactFriendList;
import com.ralviren.app.client.ui.activities.FindFriendActivity;
import com.ralviren.app.client.ui.activities.FriendCircleActivity;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.FriendList;
import com.ralviren.app.client.ui.activities.FriendRecommentActivity;
import com.ralviren.app.client.ui.activities.InvateMsg;
import com.ralviren.app.client.ui.activities.PhoneFriendInfoActivity;
import com.ralviren.app.client.ui.activities.QClientCenterActivity;
import com.ralviren.app.client.ui.activities.QGovermentActivity;
import com.ralviren.app.client.ui.activities.SearchFriendActivity;
import com.ralviren.app.client.ui.activities.TabChat;

/** C1–C7 friends: each screen started as its caller starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/** InvateMsg marks the UI as showing messages (no unread counts) until it pauses, which these tests leave undone: don't hand that on. */
	@After
	public void leaveTheChatScreens() {
		PushService.IS_UI_RUNNING = false;
	}

	/** C1: 好友圈 lists the service accounts and my friends, filters them by the letters typed, removes one on long press (the search no longer finds him). */
	@Test
	public void friendListSearchAndRemove() throws Exception {
		Login_Result bob = user("Bob", "OPENED"), carl = user("Carl", "OPENED");
		Login_Result me = user("Me", "NEED_AUTH");
		call(me, "friend.addFriend", "fuid", bob.uid);
		call(me, "friend.addFriend", "fuid", carl.uid);

		FriendCircleActivity screen = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.friendcircle_listview);
		TestSupport.await(() -> list.getAdapter().getCount() == 4);
		assertEquals("3", friend(list, 0).uid);
		assertEquals("4", friend(list, 1).uid);
		assertEquals(bob.uid, friend(list, 2).uid);
		assertEquals(carl.uid, friend(list, 3).uid);
		assertEquals(4, DBManager.getInstance().getCacheFriends(me.uid).size());

		EditText search = (EditText) screen.findViewById(R.id.search_content);
		search.setText("car");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(carl.uid, friend(list, 0).uid);
		search.setText("  ");
		assertEquals(4, list.getAdapter().getCount());

		// the chat tab's friends page: a letter of the side bar jumps to the first friend with it
		TabChat chatTab = Robolectric.buildActivity(TabChat.class).setup().get();
		chatTab.findViewById(R.id.friendButton).performClick();
		ListView page = (ListView) chatTab.findViewById(R.id.listView);
		View friendsPage = (View) page.getParent(), bar = friendsPage.findViewById(R.id.myView);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 2.5f / 27, 0));
		assertEquals("C", ((TextView) friendsPage.findViewById(R.id.tvLetter)).getText().toString());
		assertEquals(carl.uid, friend(page, page.getSelectedItemPosition()).uid);
		chatTab.findViewById(R.id.groupButton).performClick(); // the circles page has none yet: its bar finds nothing
		View circlesPage = (View) chatTab.findViewById(R.id.interest_circle_listview).getParent(), circleBar = circlesPage.findViewById(R.id.myView);
		circleBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, circleBar.getHeight() * 2.5f / 27, 0));

		// the service accounts can't be removed; a friend can
		ShadowDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		assertFalse(friends(me).contains(bob.uid));
		assertFalse(friends(bob).contains(me.uid));
		assertTrue(friends(me).contains(carl.uid));
		assertEquals(3, DBManager.getInstance().getCacheFriends(me.uid).size());
		search.setText("bob");
		assertEquals(0, list.getAdapter().getCount());
	}

	/** C2: the two service accounts of the friend list open their info pages, whose button opens their chat. */
	@Test
	public void serviceAccountsOpenTheirChats() throws Exception {
		Login_Result me = user("Me", "NEED_AUTH");
		FriendCircleActivity screen = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.friendcircle_listview);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);

		String[][] accounts = { { "OL_SERVICE", "3" }, { "PUB_ACCOUNT", "4" } };
		Class<?>[] pages = { QClientCenterActivity.class, QGovermentActivity.class };
		for (int i = 0; i < 2; i++) {
			list.performItemClick(null, i, i);
			Activity page = start(screen, pages[i].asSubclass(Activity.class));
			page.findViewById(R.id.q_goverment_check_msg_button).performClick();
			start(page, ChatDetails.class);
			assertEquals(accounts[i][0], ChatDetails.CHAT_ITEM.itemID);
			assertEquals(accounts[i][1], ChatDetails.CHAT_ITEM.toID);
			assertEquals("chat.sendMessageToFriend", ChatDetails.SEND_MSG_METHOD);
			assertEquals(accounts[i][1], DBManager.getInstance().getAItem(accounts[i][0], me.uid).toID);
		}
	}

	/** C3: 好友圈 "more" → 找朋友, whose items open the recommendations and the search; contacts need a bound phone. */
	@Test
	public void findFriendsHub() throws Exception {
		user("Me", "NEED_AUTH");
		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		circle.findViewById(R.id.friendcircle_more_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.add_chat_button).performClick();
		FriendList pick = start(circle, FriendList.class);
		pick.findViewById(R.id.start_chat).performClick();
		assertEquals(pick.getString(R.string.no_friends_select), ShadowToast.getTextOfLatestToast());

		circle.findViewById(R.id.friendcircle_more_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.search_friend_dialog_button).performClick();
		FindFriendActivity hub = start(circle, FindFriendActivity.class);
		hub.findViewById(R.id.find_friend_recomment_button).performClick();
		assertEquals(FriendRecommentActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.find_friend_search_button).performClick();
		assertEquals(SearchFriendActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.find_friend_phone_address_add_button).performClick();
		assertEquals(hub.getString(R.string.phone_address_no_open), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());
		hub.sendBroadcast(new Intent(FindFriendActivity.FINISH_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.isFinishing());
	}

	/**
	 * C4: 推荐 lists the people of my city, of my games and of my guild (all users when I have none of them); a row's
	 * button opens the profile, where "add" adds an open user at once and sends a note to one who checks requests.
	 */
	@Test
	public void recommendedFriendsAndAdding() throws Exception {
		String city = "C" + TestSupport.newPhone();
		Login_Result near = user("Near", "OPENED", "resideprovince", "浙江", "residecity", city);
		Login_Result player = user("Player", "NEED_AUTH", "game_ids[]", "4", "commune_ids[]", "3");
		Login_Result me = user("Me", "NEED_AUTH", "resideprovince", "浙江", "residecity", city, "game_ids[]", "4",
				"commune_ids[]", "3");
		assertEquals(city, me.residecity);

		// the games and guild my log-in brings open their tabs, the game tab first
		FriendRecommentActivity byGame = Robolectric.buildActivity(FriendRecommentActivity.class).setup().get();
		ListView players = (ListView) byGame.findViewById(R.id.same_game_recomment_listview);
		TestSupport.await(() -> players.getAdapter().getCount() > 0);
		assertEquals(player.uid, friend(players, 0).uid);
		byGame.findViewById(R.id.same_commune_button).performClick();
		ListView members = (ListView) byGame.findViewById(R.id.same_commnue_recomment_listview);
		TestSupport.await(() -> members.getAdapter().getCount() > 0);
		assertEquals(player.uid, friend(members, 0).uid);
		byGame.findViewById(R.id.same_place_button).performClick();
		ListView places = (ListView) byGame.findViewById(R.id.same_place_recomment_listview);
		TestSupport.await(() -> places.getAdapter().getCount() == 1);
		assertEquals(near.uid, friend(places, 0).uid);

		// add the open user: the row's button → profile → add
		places.getAdapter().getView(0, null, places).findViewById(R.id.add_friend).performClick();
		FriendDetailInfoActivity profile = start(byGame, FriendDetailInfoActivity.class);
		TestSupport.await(() -> profile.findViewById(R.id.private_info_add_friend_button) != null);
		profile.findViewById(R.id.private_info_add_friend_button).performClick();
		TestSupport.await(() -> profile.getString(R.string.add_success_tip).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(friends(me).contains(near.uid));
		assertTrue(friends(near).contains(me.uid));

		// ask the one who checks requests: a note goes with it, and they can confirm it
		players.performItemClick(null, 0, 0);
		FriendDetailInfoActivity other = start(byGame, FriendDetailInfoActivity.class);
		TestSupport.await(() -> other.findViewById(R.id.private_info_add_friend_button) != null);
		Button ask = (Button) other.findViewById(R.id.private_info_add_friend_button);
		ask.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.msg_edit)).setText("hi from class 3");
		note.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> other.getString(R.string.applied_enjoy).equals(ask.getText().toString()));
		assertFalse(friends(me).contains(player.uid));
		assertEquals("0", call(player, "friend.confirmFriend", "fuid[]", me.uid).getString("msgCode"));
		assertTrue(friends(me).contains(player.uid));

		// with no city, game or guild: everybody, latest first
		user("New", "NEED_AUTH");
		ListView all = (ListView) Robolectric.buildActivity(FriendRecommentActivity.class).setup().get()
				.findViewById(R.id.same_all_recomment_listview);
		TestSupport.await(() -> all.getAdapter().getCount() > 0);
		assertEquals(me.uid, friend(all, 0).uid);
	}

	/**
	 * C5: 找朋友 → 通讯录 matches my contacts' numbers (+86, spaces and dashes left out) with the phones users bound: a user opens their profile, anyone else
	 * the page that invites them by SMS.
	 */
	@Test
	public void friendsFromPhoneContacts() throws Exception {
		Login_Result known = user("Known", "OPENED");
		String knownPhone = bindPhone(known);
		Login_Result me = user("Me", "NEED_AUTH");
		bindPhone(me);
		String strangerPhone = TestSupport.newPhone();
		TestSupport.Rows.contacts = new String[][] { { "Known Lee", "+86 " + knownPhone.substring(0, 3) + "-" + knownPhone.substring(3, 7) + "-" + knownPhone.substring(7) }, { "Zoe Stranger", strangerPhone } };
		Robolectric.setupContentProvider(TestSupport.Rows.class, ContactsContract.AUTHORITY);

		FindFriendActivity hub = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
		TestSupport.await(() -> ContactFriendList.phoneFriends != null);
		hub.findViewById(R.id.find_friend_phone_address_add_button).performClick();
		TestSupport.await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		assertTrue(hub.isFinishing());
		ContactFriendList contacts = start(hub, ContactFriendList.class);
		ListView list = (ListView) contacts.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(known.uid, friend(list, 0).uid);
		assertTrue(friend(list, 0).isQUser);
		assertFalse(friend(list, 1).isQUser);

		list.getAdapter().getView(1, null, list).findViewById(R.id.add_friend).performClick();
		PhoneFriendInfoActivity invite = start(contacts, PhoneFriendInfoActivity.class);
		invite.findViewById(R.id.phone_friend_send_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + strangerPhone, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(me.nickname));

		list.getAdapter().getView(0, null, list).findViewById(R.id.add_friend).performClick();
		start(contacts, FriendDetailInfoActivity.class);
		assertEquals(known.uid, FriendDetailInfoActivity.mFriend.uid);
	}

	/**
	 * C6: a friend's profile from 好友圈: details, circles and shares; 发消息 opens the chat through the chat tab; 更多
	 * deletes the friend, blacklists and un-blacklists them.
	 */
	@Test
	public void profileWithCirclesSharesChatAndMoreMenu() throws Exception {
		Login_Result pal = user("Pal", "OPENED", "game_ids[]", "2", "commune_ids[]", "1", "resideprovince", "江苏",
				"residecity", "南京", "signature_content", "好好学习");
		call(pal, "share.shareToCircle", "content", "my first share", "circle_ids[]", "1");
		Login_Result me = user("Me", "NEED_AUTH");
		call(me, "friend.addFriend", "fuid", pal.uid);
		TabChat chatTab = Robolectric.buildActivity(TabChat.class).setup().get();

		FriendCircleActivity circle = Robolectric.buildActivity(FriendCircleActivity.class).setup().get();
		ListView friends = (ListView) circle.findViewById(R.id.friendcircle_listview);
		TestSupport.await(() -> friends.getAdapter().getCount() == 3);
		friends.performItemClick(null, 2, 2);
		FriendDetailInfoActivity profile = start(circle, FriendDetailInfoActivity.class);
		TestSupport.await(() -> profile.findViewById(R.id.private_info_sign_text) != null);
		assertEquals("好好学习", text(profile, R.id.private_info_sign_text));
		assertEquals("江苏 南京", text(profile, R.id.private_info_place_text));
		assertEquals("星火学社", text(profile, R.id.private_info_commune_text));
		assertEquals("物理", text(profile, R.id.private_info_games_text));

		profile.findViewById(R.id.friend_detail_circle_button).performClick();
		ListView circles = (ListView) profile.findViewById(R.id.private_circle_list);
		TestSupport.await(() -> circles.getAdapter().getCount() == 2);
		profile.findViewById(R.id.friend_detail_share_button).performClick();
		ListView shares = (ListView) profile.findViewById(R.id.private_share_list);
		TestSupport.await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 1);
		assertEquals("my first share", ((ShareEntity) shares.getAdapter().getItem(0)).content);

		profile.findViewById(R.id.friend_detail_private_button).performClick();
		profile.findViewById(R.id.private_info_send_msg_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		start(chatTab, ChatDetails.class);
		assertEquals("usr" + pal.uid, ChatDetails.CHAT_ITEM.itemID);
		assertTrue(profile.isFinishing());

		more(profile, R.id.commune_management);
		assertFalse(friends(me).contains(pal.uid));
		more(profile, R.id.confirm_mumbers);
		assertEquals("true", call(me, "user.getUserInfoByUid", "uid", pal.uid).getString("in_my_blacklist"));
		more(profile, R.id.commune_settings);
		assertEquals("false", call(me, "user.getUserInfoByUid", "uid", pal.uid).getString("in_my_blacklist"));
	}

	/** C6 on my own profile: scrolled to the end of my shares, the next page joins the list where it stands. */
	@Test
	public void ownSharesPageOnInPlace() throws Exception {
		Login_Result me = user("Me", "NEED_AUTH", "commune_ids[]", "1");
		for (int i = 0; i < 25; i++) call(me, "share.shareToCircle", "content", "share " + i, "circle_ids[]", "1");
		FriendDetailInfoActivity.mFriend = new Friend();
		FriendDetailInfoActivity.mFriend.uid = me.uid;
		FriendDetailInfoActivity profile = Robolectric.buildActivity(FriendDetailInfoActivity.class).setup().get();
		TestSupport.await(() -> profile.findViewById(R.id.private_info_sign_text) != null);
		profile.findViewById(R.id.friend_detail_share_button).performClick();
		ListView shares = (ListView) profile.findViewById(R.id.private_share_list);
		TestSupport.await(() -> shares.getAdapter() != null && shares.getAdapter().getCount() == 20);
		shares.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		int first = shares.getFirstVisiblePosition();
		assertTrue(first > 0);
		AbsListView.OnScrollListener scroll = shadowOf(shares).getOnScrollListener();
		scroll.onScroll(shares, first, 20 - first, 20);
		scroll.onScrollStateChanged(shares, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.await(() -> shares.getAdapter().getCount() == 25);
		assertEquals(first, shares.getFirstVisiblePosition());
	}

	/**
	 * C7: requests to me — friend applications, guild and circle invitations — reach the app as pushes (PushService →
	 * MessageBackClass → SQLite → the chat tab's 验证消息); InvateMsg accepts or turns each down, and the server agrees.
	 */
	@Test
	public void answerFriendGuildAndCircleRequests() throws Exception {
		Login_Result asker = user("Asker", "OPENED"), pest = user("Pest", "OPENED"), chair = user("Chair", "OPENED"),
				other = user("Other", "OPENED"), third = user("Third", "OPENED"), host = user("Host", "OPENED"),
				host2 = user("Hosting", "OPENED");
		Login_Result me = user("Me", "NEED_AUTH");
		call(asker, "friend.applyToAddFriend", "fuid", me.uid, "applynote", "we met at school");
		call(pest, "friend.applyToAddFriend", "fuid", me.uid, "applynote", "buy my stuff");
		String guild = guildOf(chair), guild2 = guildOf(other), guild3 = guildOf(third);
		call(chair, "commune.join", "comid", guild, "invite_uid", me.uid);
		call(other, "commune.join", "comid", guild2, "invite_uid", me.uid);
		call(third, "commune.join", "comid", guild3, "invite_uid", me.uid);
		String circle = circleOf(host), circle2 = circleOf(host2);
		call(host, "circle.inviteJoinCircle", "circle_id", circle, "friend_uid[]", me.uid);
		call(host2, "circle.inviteJoinCircle", "circle_id", circle2, "friend_uid[]", me.uid);

		InvateMsg screen = invitations(me, 7);
		assertEquals("we met at school", InvateMsg.INVATE_CHAT_ITEM.chatList.get(row(asker)).from_content);
		assertEquals("已同意", answer(screen, asker, true));
		assertEquals("已忽略", answer(screen, pest, false));
		assertEquals("已忽略", answer(screen, other, false));
		assertEquals("已同意", answer(screen, chair, true));
		// void once I joined a guild: the server's answer is shown, the request stays open
		assertEquals("该申请已失效", answer(screen, third, true));
		assertFalse(InvateMsg.INVATE_CHAT_ITEM.chatList.get(row(third)).getHasProcessed());
		assertEquals("已同意", answer(screen, host, true));
		assertEquals("已忽略", answer(screen, host2, false));

		assertTrue(friends(me).contains(asker.uid));
		assertFalse(friends(me).contains(pest.uid));
		assertEquals("404", call(me, "friend.confirmFriend", "fuid[]", pest.uid).getString("msgCode"));
		assertEquals(guild, call(me, "user.getUserInfoByUid", "uid", me.uid).getString("comid"));
		assertEquals("404", call(me, "commune.cancelCommune", "comid", guild2, "uid", me.uid).getString("msgCode"));
		assertTrue(inCircle(me, circle));
		assertFalse(inCircle(me, circle2));
		assertEquals("404", call(me, "circle.confirmAdd", "uid", me.uid, "circle_id", circle2).getString("msgCode"));
	}

	/** C7: requests to my guild and my circle (I lead the one and made the other): let one applicant in, turn one down. */
	@Test
	public void answerRequestsToMyGuildAndCircle() throws Exception {
		Login_Result joiner = user("Joiner", "OPENED"), loser = user("Loser", "OPENED"), fan = user("Fan", "OPENED"),
				troll = user("Troll", "OPENED");
		Login_Result me = user("Me", "NEED_AUTH");
		String guild = guildOf(me), circle = circleOf(me);
		call(joiner, "commune.join", "comid", guild, "reason", "let me in");
		call(loser, "commune.join", "comid", guild, "reason", "me too");
		call(fan, "circle.applyToJoinCircle", "circle_id", circle, "content", "love it");
		call(troll, "circle.applyToJoinCircle", "circle_id", circle, "content", "hmm");

		InvateMsg screen = invitations(me, 4);
		assertEquals("已同意", answer(screen, joiner, true));
		assertEquals("已忽略", answer(screen, loser, false));
		assertEquals("已同意", answer(screen, fan, true));
		assertEquals("已忽略", answer(screen, troll, false));

		assertEquals(guild, call(joiner, "user.getUserInfoByUid", "uid", joiner.uid).getString("comid"));
		assertEquals("404", call(me, "commune.confirmJoin", "comid", guild, "uid", loser.uid, "flag", "1").getString("msgCode"));
		assertTrue(inCircle(fan, circle));
		assertEquals("404", call(me, "circle.confirmAdd", "uid", troll.uid, "circle_id", circle).getString("msgCode"));
	}

	// ---- helpers

	/**
	 * A new user: registered with this nickname (made unique) and the given extra parameters (game_ids[], commune_ids[],
	 * resideprovince, residecity …), with this friend-request setting; then logged in, so the last one made is the app's user.
	 */
	private static Login_Result user(String nickname, String joinMe, String... profile) throws Exception {
		String phone = TestSupport.newPhone();
		List<String> p = new ArrayList<String>(Arrays.asList("username", phone, "password", "pw", "nickname",
				nickname + phone.substring(5)));
		p.addAll(Arrays.asList(profile));
		String authCode = call("", "user.register", p.toArray(new String[0])).getString("authCode");
		call(authCode, "user.editProfile", profile);
		call(authCode, "user.settingForMyAccount", "setting_join_me", joinMe);
		return TestSupport.login(phone);
	}

	/** One request to the server replacement as the holder of authCode (another user's side), sent by the app's NetManager. */
	private static JSONObject call(String authCode, String method, String... params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("method", method));
		pairs.add(new BasicNameValuePair("authCode", authCode));
		for (int i = 0; i < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String reply = NetManager.getInstance().doPost(UrlPool.BASE_URL, pairs);
		return reply.startsWith("[") ? new JSONObject() : new JSONObject(reply);
	}

	private static JSONObject call(Login_Result u, String method, String... params) throws Exception {
		return call(u.authCode, method, params);
	}

	/** The uids of u's friends as the server has them. */
	private static List<String> friends(Login_Result u) throws Exception {
		JSONArray list = call(u, "friend.getMyFriends").getJSONArray("list");
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			uids.add(list.getJSONObject(i).getString("uid"));
		}
		return uids;
	}

	/** Binds a new phone to u (user.setMyPhone with its SMS code, as DoContactAuth does) so friends find u by it. */
	private static String bindPhone(Login_Result u) throws Exception {
		String phone = TestSupport.newPhone();
		call(u, "user.sendIphoneCode", "phone", phone);
		call(u, "user.setMyPhone", "my_phone", phone, "code", TestSupport.sentCode(phone));
		u.my_phone = phone;
		return phone;
	}

	private static boolean inCircle(Login_Result u, String circleId) throws Exception {
		JSONArray circles = call(u, "user.getUserInfoByUid", "uid", u.uid).getJSONArray("circles");
		for (int i = 0; i < circles.length(); i++) {
			if (circles.getJSONObject(i).getString("circle_id").equals(circleId)) {
				return true;
			}
		}
		return false;
	}

	/** A new guild led by u. */
	private static String guildOf(Login_Result u) throws Exception {
		return call(u, "commune.createCommune", "name", "G" + u.uid).getString("id");
	}

	/** A new interest circle made by u, which lets nobody in without u's consent. */
	private static String circleOf(Login_Result u) throws Exception {
		String id = call(u, "circle.createCircle", "circle_name", "Circle" + u.uid, "cate_id", "3").getString("circle_id");
		call(u, "circle.editCircle", "circle_id", id, "auth_enabled", "0");
		return id;
	}

	/**
	 * The app as it runs for me: the chat tab starts the push service, which subscribes to my channels and stores the
	 * requests waiting there; once `count` are in, the chat tab (opened again) shows 验证消息, which opens InvateMsg.
	 */
	private static InvateMsg invitations(Login_Result me, int count) {
		Robolectric.buildActivity(TabChat.class).setup();
		Intent start = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			start = PushService.class.getName().equals(i.getComponent().getClassName()) ? i : start;
		}
		ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		try {
			TestSupport.await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the service's delays, about in real time
				return DBManager.getInstance().getChatHistoryListByItemID("INVATE_MSG", me.uid, 0).size() == count;
			});
		} finally {
			push.destroy();
		}
		TabChat chat = Robolectric.buildActivity(TabChat.class).setup().get();
		ListView chats = (ListView) chat.findViewById(R.id.listview);
		for (int i = 0; i < TabChat.chatItems.size(); i++) {
			if (TabChat.chatItems.get(i).itemID.equals("INVATE_MSG")) {
				chats.performItemClick(null, i, i);
			}
		}
		return start(chat, InvateMsg.class);
	}

	/** The row of the request that u sent (its text starts with u's nickname). */
	private static int row(Login_Result u) {
		List<ChatMsgEntity> rows = InvateMsg.INVATE_CHAT_ITEM.chatList;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).msg.startsWith(u.nickname)) {
				return i;
			}
		}
		throw new AssertionError("no request from " + u.nickname);
	}

	/** Agrees to, or turns down (confirming the dialog), u's request: what the row then says, or the error toast. */
	private static String answer(InvateMsg screen, Login_Result u, boolean agree) {
		ListView list = (ListView) screen.findViewById(R.id.invate_msg_list);
		ChatMsgEntity request = InvateMsg.INVATE_CHAT_ITEM.chatList.get(row(u));
		ShadowToast.reset();
		list.getAdapter().getView(row(u), null, list).findViewById(agree ? R.id.agree : R.id.reject).performClick();
		if (!agree) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		}
		TestSupport.await(() -> request.getHasProcessed() || ShadowToast.shownToastCount() > 0);
		return request.getHasProcessed() ? request.BTN_TEXT : ShadowToast.getTextOfLatestToast();
	}

	/** The activity that `from` started last, created as Android would create it. */
	private static <T extends Activity> T start(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** 更多 on a profile: the item, then "sure" in the confirmation, then the server's reply. */
	private static void more(FriendDetailInfoActivity profile, int item) {
		profile.findViewById(R.id.more_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Friend friend(ListView list, int position) {
		return (Friend) list.getAdapter().getItem(position);
	}
}
