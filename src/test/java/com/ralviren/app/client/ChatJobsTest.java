/*
 * Runs chat scenarios end to end under Robolectric, with fresh users from TestSupport.login and
 * the tab host and push service from PushJobsTest. Each test drives real screens by setting text,
 * clicking views and then building whatever activity the click asked for through start(). It
 * switches sides with as(user) and waits with deliver() or TestSupport.await. It then checks what
 * reached the DBManager store, the visible lists, toasts, dialogs, the clipboard and
 * notifications. Screens find their conversation through static fields such as
 * ChatDetails.CHAT_ITEM, ChatDetails.SEND_MSG_METHOD and TabChat.chatItems, so the helpers set
 * these before an activity is built, and a test that opens a second chat must restore the first
 * one's item itself.
 */
package com.ralviren.app.client;

import static com.ralviren.app.client.PushJobsTest.as;
import static com.ralviren.app.client.PushJobsTest.deliver;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ralviren.app.client.audio.R_AudioPlayer;
import com.ralviren.app.client.audio.R_AudioRecorder;
import com.ralviren.app.client.beans.ChatItem;
import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_AddBlackList;
import com.ralviren.app.client.net.request.API_AddFriend;
import com.ralviren.app.client.net.request.API_ConfirmOneJoinCommune;
import com.ralviren.app.client.net.request.API_CreateCommune;
import com.ralviren.app.client.net.request.API_FriendsAuth;
import com.ralviren.app.client.net.request.API_GetAllGroupsOfMe;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_JoinCommune;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.respons.CreateCommune_Result;
import com.ralviren.app.client.net.respons.GetAllGroupOfMe_Result;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.AddGroupChatMumber;
import com.ralviren.app.client.ui.activities.ChatDetails;
import com.ralviren.app.client.ui.activities.CommuneCircle;
import com.ralviren.app.client.ui.activities.CommuneNotice;
import com.ralviren.app.client.ui.activities.FriendList;
import com.ralviren.app.client.ui.activities.GameNewsListActivity;
import com.ralviren.app.client.ui.activities.GroupMumberList;
import com.ralviren.app.client.ui.activities.ImageShow;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.SystemMsg;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.WebBrowser2;

/** D1–D10: chats as the chat screens run them, against the server replacement and Redis. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Runs after every test, passed or failed, so the push service a test started with
	 * runPushService does not carry over into the next test.
	 */
	@After
	public void stopPush() {
		PushJobsTest.stopPushService();
	}

	/** D2: a text message goes out through ChatDetails (111), stays in the sender's history and reaches the friend. */
	@Test
	public void textChatReachesTheFriendAndBothKeepIt() throws Exception {
		// Each test registers new phone numbers, so the users, their friends and their stored
		// chats start empty.
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		PushJobsTest.openTabs();
		// The push service is started for the key "usr" + b.uid, which is also the item ID the
		// sender's side uses for its conversation with b.
		PushJobsTest.runPushService("usr" + b.uid);

		as(a);
		ChatDetails chat = openChat("usr" + b.uid, b.uid, b.nickname, "chat.sendMessageToFriend");
		// With the input still empty, clicking send must only show the toast text input_apply_msg;
		// send() is used only after that, because it waits for the list to grow.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(chat.getString(R.string.input_apply_msg), ShadowToast.getTextOfLatestToast());
		send(chat, "晚上好");
		// The sender stores the message under the other party's key ("usr" + b.uid) for its own
		// account a.uid.
		assertEquals("晚上好", DBManager.getInstance().getChatListByItemID("usr" + b.uid, a.uid).get(0).content);

		as(b);
		// The receiver keys the same conversation the other way round, "usr" + a.uid for account
		// b.uid, which is why the lookup swaps the IDs.
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
		assertEquals("晚上好", DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).get(0).content);

		// The block request is sent while b is still the acting user, so b is the one who adds a
		// to the list.
		API_AddBlackList block = new API_AddBlackList(); // b no longer hears a
		block.buids = a.uid;
		APIManager.sendCommand(block, 517);
		as(a);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("还在吗");
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "对方已将您加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** D3: FriendList makes a group of two friends (112); in it: send (113), rename (134), members (114), remove one (118, who can no longer write there) and add him again (116), dismiss (119). */
	@Test
	public void groupChatFromTheFriendList() throws Exception {
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result c = TestSupport.login(TestSupport.newPhone());
		// a logs in last, and befriend() ends acting as its first argument, so a acts for the rest
		// of the test.
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		befriend(a, b);
		befriend(a, c);
		ModuleGroup tabs = PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + a.uid);
		TabChat tab = (TabChat) tabs.getLocalActivityManager().getActivity("chat");

		// The chat tab's right button asks for FriendList; start() picks that request up from the
		// tab's host activity.
		tab.findViewById(R.id.right_btn).performClick();
		FriendList pick = start(tab, FriendList.class);
		ListView friends = (ListView) pick.findViewById(R.id.friend_list);
		// The adapter is filled asynchronously, so the test waits for exactly the two friends
		// added above before it clicks rows.
		TestSupport.await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		friends.getAdapter().getView(0, null, friends).performClick();
		friends.getAdapter().getView(1, null, friends).performClick();
		// Clicking a row view marks that friend; the static FriendList.tempList collects the
		// marked friends and must hold both before the group is started.
		TestSupport.await(() -> FriendList.tempList.size() == 2);
		pick.findViewById(R.id.start_chat).performClick();
		ChatDetails chat = start(tab, ChatDetails.class);
		// The new group's ID is read from the item ChatDetails was opened with; the chat list must
		// then start with its "cht" + gid entry.
		String gid = ChatDetails.CHAT_ITEM.toID;
		assertEquals("cht" + gid, TabChat.chatItems.get(0).itemID);
		send(chat, "集合");

		chat.findViewById(R.id.right_btn).performClick();
		// The right button opens a menu dialog; tap() runs what the option's click posted, and
		// that leaves the rename dialog as the latest one.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.modify_group_name));
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.msg_edit)).setText("开黑小队");
		rename.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The name is checked on the server through myGroups(), not only in the toast.
		assertEquals("开黑小队", myGroups().groups.get(0).name);

		chat.findViewById(R.id.right_btn).performClick();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.add_mumbers));
		GroupMumberList members = start(chat, GroupMumberList.class);
		ListView list = (ListView) members.findViewById(R.id.mumber_list);
		TestSupport.await(() -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		// The member rows come in no fixed order, so the removed user is worked out from the name
		// on the first row.
		Login_Result removed = ((TextView) first.findViewById(R.id.friendlist_item_name)).getText().toString().equals(b.nickname) ? b : c;
		// Clicking the status view on a member row removes that member; the list then drops to one
		// row and the counter shows "(1)".
		first.findViewById(R.id.friendlist_item_status).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == 1);
		assertEquals("(1)", ((TextView) members.findViewById(R.id.mum_count)).getText().toString());
		// openChat() below replaces ChatDetails.CHAT_ITEM, so the group's item is kept here and
		// put back once a acts again.
		ChatItem group = ChatDetails.CHAT_ITEM;
		as(removed); // the removed member can no longer write there
		// The removed member sends with the group method, and the test expects the refusal toast
		// instead of a new row.
		ChatDetails gone = openChat("cht" + gid, gid, "开黑小队", "chat.sendMessageToGroup");
		((EditText) gone.findViewById(R.id.et_sendmessage)).setText("我还在吗");
		gone.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "您已不在该群中".equals(ShadowToast.getTextOfLatestToast()));
		as(a);
		ChatDetails.CHAT_ITEM = group;
		tap(members.findViewById(R.id.right_btn)); // and adds him again
		AddGroupChatMumber add = start(members, AddGroupChatMumber.class);
		ListView candidates = (ListView) add.findViewById(R.id.friend_list);
		// Only one friend is offered, because the other one is still in the group.
		assertEquals(1, candidates.getAdapter().getCount());
		candidates.getAdapter().getView(0, null, candidates).performClick();
		TestSupport.await(() -> AddGroupChatMumber.tempList.size() == 1);
		add.findViewById(R.id.start_chat).performClick();
		// The add screen finishing signals that the add request is done; the server then reports
		// three members.
		TestSupport.await(add::isFinishing);
		assertEquals("3", myGroups().groups.get(0).user_num);

		chat.findViewById(R.id.right_btn).performClick();
		// Quitting and deleting must end the chat screen, leave a with no groups on the server and
		// remove the local "cht" + gid item.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.quit_and_delete));
		TestSupport.await(chat::isFinishing);
		assertTrue(myGroups().groups.isEmpty());
		assertEquals(null, DBManager.getInstance().getAItem("cht" + gid, a.uid));
	}

	/**
	 * D1, D2, D9: the chat list shows a new conversation with its unread count; opened (count read) it shows each message
	 * of a burst once, under the friend's name (the side menu keeps mine), and copies an incoming one on long press; deleted.
	 */
	@Test
	public void chatListOpensAndDeletesAConversation() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		ModuleGroup tabs = PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + b.uid);
		as(a);
		// Two messages from a in a row; the receiver must show them as one conversation with
		// unread count 2 and the later text as its preview.
		PushJobsTest.sendTo(b, "早");
		PushJobsTest.sendTo(b, "吃了吗");
		as(b);
		deliver(() -> TabChat.chatItems.size() == 1 && TabChat.chatItems.get(0).unReadMsgCount == 2);
		TabChat tab = (TabChat) tabs.getLocalActivityManager().getActivity("chat");
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// Row 0 is built straight from the adapter, so its badge and preview can be read without
		// laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.item_badge)).getText().toString());
		assertEquals("吃了吗", ((TextView) row.findViewById(R.id.item_msg)).getText().toString());

		list.performItemClick(row, 0, 0);
		ChatDetails chat = start(tab, ChatDetails.class);
		assertEquals("usr" + a.uid, ChatDetails.CHAT_ITEM.itemID);
		// Opening the conversation must reset its unread count to 0, and the screen must list each
		// of the two messages once.
		assertEquals(0, ChatDetails.CHAT_ITEM.unReadMsgCount);
		ListView shown = (ListView) chat.findViewById(R.id.listview);
		assertEquals(2, shown.getAdapter().getCount());
		// The title shows the friend a, while the side menu fragment still shows the signed-in
		// user b.
		assertEquals(a.nickname, ((TextView) chat.findViewById(R.id.userName)).getText().toString());
		View menu = chat.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
		assertEquals(b.nickname, ((TextView) menu.findViewById(R.id.userName)).getText().toString());
		// Row 1 is the later incoming message; f_chat_area is the incoming bubble, and the long
		// press posts the operation dialog, hence the idle.
		shown.getAdapter().getView(1, null, shown).findViewById(R.id.f_chat_area).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.op_copy));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard must then hold exactly that message's stored content.
		assertEquals(((ChatMsgEntity) shown.getAdapter().getItem(1)).content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		chat.finish();

		// The list's long-click listener is called directly, which opens the delete dialog for row
		// 0.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_item_from_view));
		assertEquals(0, list.getAdapter().getCount());
		// Deleting removes the row from the adapter and the conversation item from the store.
		assertEquals(null, DBManager.getInstance().getAItem("usr" + a.uid, b.uid));
	}

	/** D4: a game circle's chat (120 chat.sendMessageToCirlce) opened from the circle reaches its members; outsiders are refused. */
	@Test
	public void circleChatReachesTheMembers() throws Exception {
		// c logs in but never plays the game, so it stays outside the circle and serves as the
		// outsider later.
		Login_Result c = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String cid = playGame(a);
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		// b plays the same game id "1" as a; b is the member the circle message must reach.
		playGame(b);
		ModuleGroup tabs = PushJobsTest.openTabs();
		// The push service is started for the circle key "cirl" + cid.
		PushJobsTest.runPushService("cirl" + cid);

		as(a);
		ChatItem item = new ChatItem(); // as GameCircleActivity's "聊天" hands it to TabChat
		item.itemID = "cirl" + cid;
		item.toID = cid;
		item.cate_id = "2";
		item.belongAccount = a.uid;
		item.chatList = new ArrayList<>();
		item.userName = "数学";
		// The item goes to TabChat through its static TEMP_CHAT_ITEM and the CREATE_CIRCLE_CHAT
		// broadcast; the chat screen started after it is requested from the tab host.
		TabChat.TEMP_CHAT_ITEM = item;
		tabs.sendBroadcast(new Intent(TabChat.CREATE_CIRCLE_CHAT));
		ChatDetails chat = start(tabs, ChatDetails.class);
		send(chat, "题目求解");
		as(b);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("cirl" + cid, b.uid).isEmpty());
		assertEquals("题目求解", DBManager.getInstance().getChatListByItemID("cirl" + cid, b.uid).get(0).content);

		as(c);
		ChatDetails outside = openChat("cirl" + cid, cid, "数学", "chat.sendMessageToCirlce");
		// openChat() leaves cate_id unset, so the outsider's item gets the circle's "2" after the
		// screen is built, before anything is sent.
		ChatDetails.CHAT_ITEM.cate_id = "2";
		((EditText) outside.findViewById(R.id.et_sendmessage)).setText("我也来");
		outside.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "您不是该圈子成员".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** D5: guild chat (120 chat.sendMessageToCommune) and the leader's notice (563) reach a member; the notice shows in CommuneNotice. */
	@Test
	public void guildChatAndNoticesReachTheMembers() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		API_CreateCommune create = new API_CreateCommune();
		create.commune_name = "公会" + a.uid;
		Commune guild = new Commune();
		// The guild is created by a, and the local Commune carries the returned comid and the
		// chosen name, which later steps pass to the screens.
		guild.comid = ((CreateCommune_Result) APIManager.sendCommand(create, 547)).comid;
		guild.commune = create.commune_name;
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		API_JoinCommune join = new API_JoinCommune();
		join.comid = guild.comid;
		// Sent right after b's login with no as() in between, and a then confirms b with flag "1".
		APIManager.sendCommand(join, 556);
		as(a);
		API_ConfirmOneJoinCommune confirm = new API_ConfirmOneJoinCommune();
		confirm.comid = guild.comid;
		confirm.uid = b.uid;
		confirm.flag = "1";
		APIManager.sendCommand(confirm, 557);
		// a is replaced with a fresh user record fetched with fetch_all "1", so its circles list
		// includes the guild's circle.
		a = (Login_Result) APIManager.sendCommand(refresh(a.uid), 103);
		// The guild's circle is the one with cate_id "1"; get() throws if the refreshed record has
		// none.
		String cid = a.circles.stream().filter(x -> x.cate_id.equals("1")).findFirst().get().circle_id;
		as(b);
		ModuleGroup tabs = PushJobsTest.openTabs();
		// Push is started for the key "comm" + comid.
		PushJobsTest.runPushService("comm" + guild.comid);

		as(a);
		CommuneCircle.CURRENT_COMMUNE_CIRCLE = guild; // as CommuneCircle's "聊天" and "公告" open the chat
		// The guild chat uses the circle's "cirl" key with the guild send method; cate_id and
		// comid are filled in after the screen is built.
		ChatDetails chat = openChat("cirl" + cid, cid, guild.commune, "chat.sendMessageToCommune");
		ChatDetails.CHAT_ITEM.cate_id = "1";
		ChatDetails.CHAT_ITEM.comid = guild.comid;
		send(chat, "今晚活动");
		// The notice chat's item ID joins "COMMUE_NOTICI" with the guild key and has an empty
		// toID; comid is again set after the screen exists.
		ChatDetails notice = openChat("COMMUE_NOTICIcomm" + guild.comid, "", "公会通知", "commune.sendNoticeToCommune");
		ChatDetails.CHAT_ITEM.comid = guild.comid;
		send(notice, "周六集合");

		as(b);
		// On the member's side notices are kept under the plain "COMMUE_NOTICI" item, apart from
		// the circle chat, and the test waits for both.
		deliver(() -> DBManager.getInstance().getAItem("COMMUE_NOTICI", b.uid) != null
				&& !DBManager.getInstance().getChatListByItemID("cirl" + cid, b.uid).isEmpty());
		assertEquals("今晚活动", DBManager.getInstance().getChatListByItemID("cirl" + cid, b.uid).get(0).content);
		// Opening the notice item from the chat list must start CommuneNotice with the one notice.
		CommuneNotice notices = openItem(tabs, "COMMUE_NOTICI", CommuneNotice.class);
		ListView shown = (ListView) notices.findViewById(R.id.listview);
		assertEquals(1, shown.getAdapter().getCount());
		assertEquals("周六集合", ((ChatMsgEntity) shown.getAdapter().getItem(0)).content);
	}

	/** D10: a system message (a friend added me, 263) and subject news (5) reach the list; news open their link; the news settings mute and clear. */
	@Test
	public void systemMessagesAndSubjectNews() throws Exception {
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		API_SetPlayGame play = new API_SetPlayGame();
		play.game_ids = new String[] { "3" }; // the subject of data/news.json
		// Sent as a, the user logged in last; game "3" decides which news a receives.
		APIManager.sendCommand(play, 506);
		ModuleGroup tabs = PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + a.uid);
		// b adds a as a friend, which gives a a system message; befriend() ends as b, so the test
		// switches back to a.
		befriend(b, a);
		as(a);
		// Both the system message item and the news item must be present before either is opened.
		deliver(() -> DBManager.getInstance().getAItem("SYSTEM_MSG", a.uid) != null
				&& DBManager.getInstance().getAItem("GAME_NEWS", a.uid) != null);

		SystemMsg system = openItem(tabs, "SYSTEM_MSG", SystemMsg.class);
		ListView messages = (ListView) system.findViewById(R.id.invate_msg_list);
		assertEquals(1, messages.getAdapter().getCount());
		// The system message text is b's nickname followed by a fixed phrase.
		assertEquals(b.nickname + " 已添加您为好友", ((ChatMsgEntity) messages.getAdapter().getItem(0)).content);

		GameNewsListActivity newsList = openItem(tabs, "GAME_NEWS", GameNewsListActivity.class);
		ListView news = (ListView) newsList.findViewById(R.id.listview);
		assertEquals(1, news.getAdapter().getCount());
		// Clicking the image area of the first news row asks for WebBrowser2, which must load the
		// news link.
		news.getAdapter().getView(0, null, news).findViewById(R.id.game_news_item_image_layout_click).performClick();
		WebBrowser2 page = start(newsList, WebBrowser2.class);
		assertEquals("https://www.example.org/news/301", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

		tap(newsList.findViewById(R.id.settings));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.get_news));
		// The get_news option in the settings dialog turns receiving off for the GAME_NEWS item.
		assertTrue(!DBManager.getInstance().isSetMsgReceive("GAME_NEWS", a.uid));
		tap(newsList.findViewById(R.id.settings));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.clear_msg));
		// Clearing asks for confirmation; only after the positive button does the news list become
		// empty.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
		assertEquals(0, news.getAdapter().getCount());
	}

	/** D6: a voice message recorded through MediaRecorder goes as fileName[] (111); the friend downloads it and plays it on the speaker or the earpiece. */
	@Test
	public void voiceMessageIsRecordedSentAndPlayed() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		ModuleGroup tabs = PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + b.uid);

		as(a);
		ChatDetails chat = openChat("usr" + b.uid, b.uid, b.nickname, "chat.sendMessageToFriend");
		// The voice button switches the input to the press-to-talk button, and ACTION_DOWN on it
		// starts recording.
		tap(chat.findViewById(R.id.btn_voice));
		View talk = chat.findViewById(R.id.btn_yuyin);
		touch(talk, MotionEvent.ACTION_DOWN);
		byte[] voice = new byte[6 + 100 * 32]; // what the microphone gave: AMR-NB, 100 frames of 20 ms
		System.arraycopy("#!AMR\n".getBytes(), 0, voice, 0, 6);
		for (int i = 6; i < voice.length; i += 32) voice[i] = 0x3C;
		// The recorder is a private field of R_AudioRecorder and is read by reflection;
		// Robolectric's MediaRecorder shadow records nothing, so the test writes the bytes itself
		// to the recorder's output path.
		MediaRecorder recorder = ReflectionHelpers.getField(R_AudioRecorder.getInstance(), "recorder");
		Files.write(Paths.get(shadowOf(recorder).getOutputPath()), voice);
		// The press lasts just over one second before ACTION_UP ends it, and the sent message must
		// then carry the length text "2\"".
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP);
		// Sending is asynchronous; the test waits until the single message's upload status reaches
		// 5.
		TestSupport.await(() -> ChatDetails.CHAT_ITEM.chatList.size() == 1 && ChatDetails.CHAT_ITEM.chatList.get(0).uploadStatus == 5);
		assertEquals("2\"", ChatDetails.CHAT_ITEM.chatList.get(0).voiceLen);

		as(b);
		deliver(() -> !DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).isEmpty());
		ChatDetails heard = openItem(tabs, "usr" + a.uid, ChatDetails.class);
		ChatMsgEntity got = ChatDetails.CHAT_ITEM.chatList.get(0);
		assertEquals(3, got.msgType);
		// The received file must match the recorded bytes byte for byte.
		assertArrayEquals(voice, Files.readAllBytes(Paths.get(got.path)));
		// Robolectric's MediaPlayer shadow has to be told the file's duration (2000 ms) before the
		// player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(got.path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ListView list = (ListView) heard.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.f_chat_area).performClick();
		// Clicking the bubble plays the message, which shows in the static isPlaying and path
		// fields of R_AudioPlayer.
		assertTrue(R_AudioPlayer.isPlaying);
		assertEquals(got.path, R_AudioPlayer.path);

		AudioManager audio = (AudioManager) heard.getSystemService(Context.AUDIO_SERVICE);
		tap(heard.findViewById(R.id.right_btn));
		// The same menu option toggles the speaker: the first tap turns the speakerphone on, the
		// second turns it off again.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.voice_and_earphone));
		assertTrue(audio.isSpeakerphoneOn());
		tap(heard.findViewById(R.id.right_btn));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.voice_and_earphone));
		assertTrue(!audio.isSpeakerphoneOn());
	}

	/** D7: pictures picked from the gallery or taken with the camera go as fileImage[] (111); the friend gets them and ImageShow shows one. */
	@Test
	public void imageMessagesFromGalleryAndCamera() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		ModuleGroup tabs = PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + b.uid);
		// Registers TestSupport.Rows as the MediaStore provider, so the gallery URI handed back
		// below resolves to the file stored in Rows.path.
		Robolectric.setupContentProvider(TestSupport.Rows.class, MediaStore.AUTHORITY);
		File picture = new File(tabs.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 bitmap is saved as JPEG to act as the chosen picture.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		TestSupport.Rows.path = picture.getPath();

		as(a);
		ChatDetails chat = openChat("usr" + b.uid, b.uid, b.nickname, "chat.sendMessageToFriend");
		tap(chat.findViewById(R.id.photo));
		// The photo button starts a GET_CONTENT request for a result; receiveResult hands back a
		// media URI, as the gallery would.
		Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		tap(chat.findViewById(R.id.take_photo));
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns RESULT_OK with no data intent; the test still expects a second
		// picture message.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		// Both pictures are sent as separate messages, and the test waits until both reach upload
		// status 5.
		TestSupport.await(() -> ChatDetails.CHAT_ITEM.chatList.size() == 2
				&& ChatDetails.CHAT_ITEM.chatList.stream().allMatch(m -> m.uploadStatus == 5));

		as(b);
		deliver(() -> DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).size() == 2);
		ChatDetails seen = openItem(tabs, "usr" + a.uid, ChatDetails.class);
		ChatMsgEntity got = ChatDetails.CHAT_ITEM.chatList.get(0);
		assertEquals(2, got.msgType);
		// The first received picture must match the file that was picked, byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(Paths.get(got.path)));
		ListView list = (ListView) seen.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.f_chat_area).performClick();
		// Clicking the picture bubble opens ImageShow, whose static path must point to the
		// received file and whose view must hold a drawable.
		ImageShow shown = start(seen, ImageShow.class);
		assertEquals(got.path, ImageShow.path);
		assertTrue(((ImageView) shown.findViewById(R.id.image_show_view)).getDrawable() != null);
	}

	/** D8, D9: an expression picked from the grid is sent and shown as a picture; a message is copied and deleted; the history is cleared; a muted chat stores messages without a notification. */
	@Test
	public void expressionsAndMessageOperations() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		PushJobsTest.openTabs();
		PushJobsTest.runPushService("usr" + b.uid);
		// Run while b is still acting: b opens its chat with a and turns off new-message notices
		// there, so a's messages are later stored silently.
		ChatDetails muted = openChat("usr" + a.uid, a.uid, a.nickname, "chat.sendMessageToFriend");
		tap(muted.findViewById(R.id.right_btn));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.new_msg_notice));
		muted.finish();

		as(a);
		ChatDetails chat = openChat("usr" + b.uid, b.uid, b.nickname, "chat.sendMessageToFriend");
		tap(chat.findViewById(R.id.add_on_input));
		// The add-on panel must be opened before the expression button inside it can be tapped.
		tap(chat.findViewById(R.id.biaoqing));
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("a]"); // no face to delete: the last character goes
		tap(chat.findViewById(R.id.delete_express));
		assertEquals("a", input.getText().toString());
		input.setText("");
		// The first page of the ViewPager is the grid of faces; clicking item 0 puts the face code
		// "[f000]" into the input.
		GridView faces = (GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		assertEquals("[f000]", input.getText().toString());
		send(chat, input.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The sent face code is shown with exactly one ImageSpan instead of as plain text.
		Spanned face = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.t_chatcontent)).getText();
		assertEquals(1, face.getSpans(0, face.length(), ImageSpan.class).length);

		send(chat, "复制我");
		// t_chat_area is the outgoing bubble, as opposed to f_chat_area for incoming ones; row 1
		// is the message "复制我".
		list.getAdapter().getView(1, null, list).findViewById(R.id.t_chat_area).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.op_copy));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.t_chat_area).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Removing one message asks for confirmation; afterwards only the face message stays in
		// a's store.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.op_remove));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
		assertEquals(1, DBManager.getInstance().getChatListByItemID("usr" + b.uid, a.uid).size());
		tap(chat.findViewById(R.id.right_btn));
		// Clearing the history empties both the screen's list and a's stored messages for this
		// conversation.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.clear_msg));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DBManager.getInstance().getChatListByItemID("usr" + b.uid, a.uid).size());

		as(b);
		// Local deletes on a's side do not touch b: both messages still reach b, and the mute set
		// earlier must keep the notification list empty.
		deliver(() -> DBManager.getInstance().getChatListByItemID("usr" + a.uid, b.uid).size() == 2);
		NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	/** D2: pulling a chat down brings ten older messages each time, none twice; words in brackets that are no face stay. */
	@Test
	public void olderMessagesPageByPage() throws Exception {
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		// Thirty-five old messages with times 1000 to 1034 are stored for a's conversation with b
		// before the screen opens.
		for (int i = 0; i < 35; i++) {
			ChatMsgEntity old = new ChatMsgEntity();
			old.belongAccount = a.uid;
			old.chatItemID = "usr" + b.uid;
			old._id = "old" + i;
			old._t = 1000 + i;
			DBManager.getInstance().saveChat(old);
		}
		as(a);
		ChatDetails chat = openChat("usr" + b.uid, b.uid, b.nickname, "chat.sendMessageToFriend");
		// The first history page, from offset 0, is loaded by hand, as the screen would have it.
		ChatDetails.CHAT_ITEM.chatList.addAll(DBManager.getInstance().getChatHistoryListByItemID("usr" + b.uid, a.uid, 0));
		for (int pull = 0; pull < 2; pull++) {
			chat.onSnapToTop();
			// Each pull to the top is followed by a second of main looper time, so the posted
			// loading can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// One page plus two pulls of ten makes 30 distinct messages out of 35, and no message is
		// added twice.
		assertEquals(30, ChatDetails.CHAT_ITEM.chatList.stream().map(m -> m._id).distinct().count());
		assertEquals(30, ChatDetails.CHAT_ITEM.chatList.size());

		// Brackets around a word that is not a face code must stay as typed.
		send(chat, "看[文档]第3页");
		ListView list = (ListView) chat.findViewById(R.id.listview);
		View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("看[文档]第3页", ((TextView) last.findViewById(R.id.t_chatcontent)).getText().toString());
	}

	/** Opens ChatDetails on a conversation as TabChat.startChat does. */
	private static ChatDetails openChat(String itemID, String toID, String name, String method) {
		// The item is built with only the fields this helper sets; callers fill in cate_id or
		// comid on ChatDetails.CHAT_ITEM after the screen exists.
		ChatItem item = new ChatItem();
		item.itemID = itemID;
		item.toID = toID;
		item.userName = name;
		// The item belongs to whoever is the current user, so as() must be called before openChat.
		item.belongAccount = UserCache().uid;
		item.chatList = new ArrayList<>();
		ChatDetails.CHAT_ITEM = item;
		ChatDetails.SEND_MSG_METHOD = method;
		// The statics are set before the activity is built, so the screen finds its conversation
		// and send method when it is created; setup() runs it through to resumed.
		return Robolectric.buildActivity(ChatDetails.class, new Intent()).setup().get();
	}

	private static Login_Result UserCache() {
		// Reads the cached record of the user currently signed in.
		return com.ralviren.app.client.cache.UserCache.USER_DATA;
	}

	/** Types the text into the chat and sends it; waits for the server's answer to show it in the list. */
	private static void send(ChatDetails chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// The row count is taken before the click, so the wait below needs exactly one new row; a
		// refused send never meets it.
		int before = list.getAdapter().getCount();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> list.getAdapter().getCount() == before + 1);
	}

	/** Clicks the conversation itemID in the chat tab's list and starts the screen it opens. */
	static <T extends Activity> T openItem(ModuleGroup tabs, String itemID, Class<T> expected) {
		TabChat tab = (TabChat) tabs.getLocalActivityManager().getActivity("chat");
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// The conversation may arrive later by push, so the test waits until TabChat.chatItems
		// holds it.
		TestSupport.await(() -> TabChat.chatItems.stream().anyMatch(i -> i.itemID.equals(itemID)));
		int at = 0;
		while (!TabChat.chatItems.get(at).itemID.equals(itemID)) at++;
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		return start(tab, expected);
	}

	private static void touch(View v, int action) {
		// Sends one event of the given action to the view, then runs whatever the view posted on
		// the main looper.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 100000, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and lets the screen handle what the click posted. */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts, as Android would, the screen the last click asked for. */
	static <T extends Activity> T start(Activity screen, Class<T> expected) {
		// A screen inside the tab host has a parent, and its start requests are read from that
		// parent's shadow.
		Activity from = screen.getParent() != null ? screen.getParent() : screen; // a tab starts through its host
		// The click may post the start request, so the test waits until one is queued before
		// taking it.
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Taking the intent removes it from the queue, so each click's request is read only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Built and set up with the very intent the app sent, so the screen gets the extras it was
		// started with.
		ActivityController<T> started = Robolectric.buildActivity(expected, next).setup();
		opened = started;
		return started.get();
	}

	/** The screen start() opened last: a test leaves it (back) through it. */
	static ActivityController<? extends Activity> opened;

	/** me and other become friends (other lets anyone add him, me adds him: 507, 108); me acts afterwards. */
	private static void befriend(Login_Result me, Login_Result other) throws Exception {
		// other opens friend requests to anyone (507); then me adds other (108), and the function
		// ends with me acting.
		as(other);
		API_FriendsAuth open = new API_FriendsAuth();
		open.setting_join_me = "OPENED";
		APIManager.sendCommand(open, 507);
		as(me);
		API_AddFriend add = new API_AddFriend();
		add.friendUID = other.uid;
		APIManager.sendCommand(add, 108);
	}

	/** The user plays the first game of the catalogue (506) and so joins its game circle; answers its circle id. */
	private static String playGame(Login_Result user) throws Exception {
		API_SetPlayGame play = new API_SetPlayGame();
		// Game id "1" is the game both circle users play; the first circle in the reply is taken,
		// and an empty list would throw.
		play.game_ids = new String[] { "1" };
		return ((GetGameRelatedCircles_Result) APIManager.sendCommand(play, 506)).gameCircleList.get(0).circle_id;
	}

	private static API_GetUserInfoByUid refresh(String uid) {
		API_GetUserInfoByUid api = new API_GetUserInfoByUid();
		api.uid = uid;
		// fetch_all "1" asks for the full user record, which the guild test needs for its circles
		// list.
		api.fetch_all = "1";
		return api;
	}

	private static GetAllGroupOfMe_Result myGroups() throws Exception {
		API_GetAllGroupsOfMe api = new API_GetAllGroupsOfMe();
		// The group list is fetched with the current user's authCode, so it reflects whichever
		// user as() last selected.
		api.authCode = UserCache().authCode;
		return (GetAllGroupOfMe_Result) APIManager.sendCommand(api, 115);
	}
}
