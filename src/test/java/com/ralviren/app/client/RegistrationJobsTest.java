/*
 * Runs registration, first-run recommendations and password reset under Robolectric, one screen
 * after another as the app's own screens start them. Each test builds its first screen, types into
 * fields with `type`, clicks, and follows each started intent with `next` into a newly built
 * activity. It then reads the account back with direct `APIManager` commands or by trying a login.
 * Codes sent by SMS or mail are read back with TestSupport.sentCode. Choices travel between
 * screens through static fields on GameList, Regist, DoRegistAuth and MailRegistStep2, so those
 * fields are set or cleared explicitly. Custom registration views are hosted in bare activities
 * with hand-made children.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_ConfirmFriends;
import com.ralviren.app.client.net.request.API_CreateCircle;
import com.ralviren.app.client.net.request.API_FriendsAuth;
import com.ralviren.app.client.net.request.API_GetAllGames;
import com.ralviren.app.client.net.request.API_GetEmailAuthCode;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.request.API_Regist;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.GetGameList_Result;
import com.ralviren.app.client.net.respons.GetUserinfoByUid_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.ui.activities.CommuneList;
import com.ralviren.app.client.ui.activities.DoMailRegistAuth;
import com.ralviren.app.client.ui.activities.DoRegistAuth;
import com.ralviren.app.client.ui.activities.ForgetPsw;
import com.ralviren.app.client.ui.activities.FriendDetailInfoActivity;
import com.ralviren.app.client.ui.activities.GameList;
import com.ralviren.app.client.ui.activities.InterestCircleDetailActivity;
import com.ralviren.app.client.ui.activities.MailRegistStep2;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.Regist;
import com.ralviren.app.client.ui.activities.RelationRecommend;
import com.ralviren.app.client.ui.activities.ResetPsw;
import com.ralviren.app.client.ui.activities.SelectInterest;
import com.ralviren.app.client.ui.views.RegistByMailView;
import com.ralviren.app.client.ui.views.RegistByPhoneView;

/** A4–A6 registration, A7 first-run recommendations, A8–A9 password reset: each screen started as its caller starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

	/**
	 * Static picker state outlives a test, so a previous test's games, registration data or guild
	 * would otherwise reach the next one.
	 */
	@Before
	public void clearPickers() {
		GameList.tempList.clear();
		// With `REGIST_DATA` null, GameList acts as a plain picker; with it set, as after the code
		// step, its 完成 button registers.
		GameList.REGIST_DATA = null;
		Regist.COMMUNE_OBJ = null;
	}

	/** A4: Regist with the guild and game pickers → DoRegistAuth (SMS code) → GameList "完成" registers → RelationRecommend. */
	@Test
	public void registerByPhoneOnOnePageForm() throws Exception {
		// The nickname is "n" plus the phone from index 5, e.g. 13912345678 gives "n345678", short
		// enough to pass the nickname length check.
		String phone = TestSupport.newPhone(), nick = "n" + phone.substring(5);
		ActivityController<Regist> ctl = Robolectric.buildActivity(Regist.class).setup();
		Regist regist = ctl.get();

		regist.findViewById(R.id.select_commune).performClick();
		CommuneList communes = next(regist, CommuneList.class).get();
		ListView list = (ListView) communes.findViewById(R.id.listview);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// Picking a guild closes CommuneList and leaves the choice in the static
		// `Regist.COMMUNE_OBJ`.
		assertTrue(communes.isFinishing());
		String comid = Regist.COMMUNE_OBJ.comid;

		// GameList as a picker: "完成" hands the games back and registers nobody
		regist.findViewById(R.id.select_game).performClick();
		GameList picker = next(regist, GameList.class).get();
		String gameId = pickFirstGame(picker);
		picker.findViewById(R.id.completed).performClick();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());
		// Pausing and resuming the form, after the picker finished, is what brings it to show one
		// picked game in its container.
		ctl.pause().resume();
		assertEquals(1, ((ViewGroup) regist.findViewById(R.id.gameContainer)).getChildCount());

		type(regist, R.id.edt_phone, phone);
		type(regist, R.id.input_psw, "secret1");
		type(regist, R.id.input_nickname, nick);
		regist.findViewById(R.id.btn_regist).performClick();
		// The register button leads to DoRegistAuth; `codeStep` enters the code and nickname and
		// returns the GameList that now holds `REGIST_DATA`.
		GameList last = codeStep(regist, phone, nick);
		// No game is picked on this GameList: the one picked earlier is still in the static
		// `tempList` and is sent with the registration.
		last.findViewById(R.id.completed).performClick();

		Friend me = registered(last);
		assertEquals(phone, me.username);
		assertEquals(nick, me.nickname);
		assertEquals(gameId, me.games.get(0).game_id);
		assertEquals(comid, me.communeinfos.get(0).comid);
		assertEquals(gameId, UserCache.USER_DATA.games.get(0).game_id); // the session keeps them too
		assertEquals(comid, UserCache.USER_DATA.communeinfos.get(0).comid);
		// Registering clears `REGIST_DATA`, so a later GameList acts as a picker again.
		assertNull(GameList.REGIST_DATA);
		assertTrue(loginWorks(phone, "secret1"));
	}

	/** A5: RegistByPhoneView placed in an activity (user.checkRegisterUsername) → DoRegistAuth → GameList → RelationRecommend. */
	@Test
	public void registerByPhoneInTwoSteps() throws Exception {
		String phone = TestSupport.newPhone(), nick = "p" + phone.substring(5);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// No layout is inflated, so the instance initializer adds children with the ids the view
		// looks up and then calls `onFinishInflate` itself; the children must exist before that
		// call.
		RegistByPhoneView view = new RegistByPhoneView(host) {
			{
				addView(id(new EditText(host), R.id.edt_phone));
				addView(id(new EditText(host), R.id.input_psw));
				addView(id(new Button(host), R.id.btn_next_step));
				addView(id(new CheckBox(host), R.id.agree_protocal));
				addView(id(new TextView(host), R.id.zdm_protocal));
				addView(id(new ImageView(host), R.id.show_psw));
				addView(id(new ImageView(host), R.id.user_icon));
				addView(id(new ImageView(host), R.id.password_icon));
				onFinishInflate();
			}
		};
		host.setContentView(view);
		type(host, R.id.edt_phone, phone);
		type(host, R.id.input_psw, "secret2");
		host.findViewById(R.id.btn_next_step).performClick();
		// Clicking next asks for confirmation in a dialog; its positive button goes on to
		// DoRegistAuth.
		confirm(R.id.positive_button);

		// This entry asks for the nickname only at the code step, and the game is picked on the
		// GameList that then registers.
		GameList games = codeStep(host, phone, nick);
		String gameId = pickFirstGame(games);
		games.findViewById(R.id.completed).performClick();
		Friend me = registered(games);
		assertEquals(nick, me.nickname);
		assertEquals(gameId, me.games.get(0).game_id);
		assertTrue(loginWorks(phone, "secret2"));
	}

	/** A6: RegistByMailView in an activity → DoMailRegistAuth (e-mail code) → SelectInterest with both pickers → RelationRecommend. */
	@Test
	public void registerByMail() throws Exception {
		String mail = "m" + TestSupport.newPhone() + "@mail.example", nick = "m" + mail.substring(6, 12);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RegistByMailView view = new RegistByMailView(host) {
			{
				addView(id(new EditText(host), R.id.edt_mail));
				addView(id(new EditText(host), R.id.input_psw));
				addView(id(new Button(host), R.id.btn_regist));
				addView(id(new CheckBox(host), R.id.agree_protocal));
				addView(id(new TextView(host), R.id.zdm_protocal));
				addView(id(new ImageView(host), R.id.show_psw));
				onFinishInflate();
			}
		};
		host.setContentView(view);
		type(host, R.id.edt_mail, mail);
		type(host, R.id.input_psw, "secret3");
		host.findViewById(R.id.btn_regist).performClick();
		confirm(R.id.positive_button);

		DoMailRegistAuth auth = next(host, DoMailRegistAuth.class).get();
		type(auth, R.id.auth_code, code(mail));
		type(auth, R.id.nick_name, nick);
		auth.findViewById(R.id.next).performClick();
		ActivityController<SelectInterest> ctl = next(auth, SelectInterest.class);
		SelectInterest select = ctl.get();

		select.findViewById(R.id.show_select_game).performClick();
		GameList picker = next(select, GameList.class).get();
		String gameId = pickFirstGame(picker);
		picker.findViewById(R.id.completed).performClick();
		assertTrue(picker.isFinishing());
		// As in A4, the picker started from SelectInterest only returns the games and starts
		// nothing.
		assertNull(shadowOf(picker).getNextStartedActivity());
		select.findViewById(R.id.show_select_commune).performClick();
		ListView list = (ListView) next(select, CommuneList.class).get().findViewById(R.id.listview);
		TestSupport.await(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		// The pause and resume make SelectInterest show the picked game before it registers.
		ctl.pause().resume();
		assertEquals(1, ((ViewGroup) select.findViewById(R.id.game_container)).getChildCount());

		// SelectInterest's next button is what registers the mail account here.
		select.findViewById(R.id.next).performClick();
		Friend me = registered(select);
		assertEquals(mail, me.username);
		assertEquals(nick, me.nickname);
		assertEquals(gameId, me.games.get(0).game_id);
		// The server stores the guild picked into `Regist.COMMUNE_OBJ`.
		assertEquals(Regist.COMMUNE_OBJ.comid, me.communeinfos.get(0).comid);
	}

	/** A6, older entry: MailRegistStep2 (mail and password set by its caller) → SelectInterest registers without a code. */
	@Test
	public void mailRegistStep2LeadsToSelectInterest() throws Exception {
		// MailRegistStep2 reads the mail and password from these static fields, so they are set
		// before the screen is built.
		MailRegistStep2.email = "s" + TestSupport.newPhone() + "@mail.example";
		MailRegistStep2.password = "secret4";
		MailRegistStep2 step2 = Robolectric.buildActivity(MailRegistStep2.class).setup().get();
		type(step2, R.id.edit_nickname, "s" + MailRegistStep2.email.substring(6, 12));
		step2.findViewById(R.id.next).performClick();
		SelectInterest select = next(step2, SelectInterest.class).get();
		// Nothing is picked on SelectInterest, and it still registers the account.
		select.findViewById(R.id.next).performClick();
		assertEquals(MailRegistStep2.email, registered(select).username);
		assertTrue(loginWorks(MailRegistStep2.email, "secret4"));
	}

	/**
	 * A7: RelationRecommend (107) shows people who play my game and two interest circles: add one who lets anyone in
	 * (108), apply to one who checks (EditMsgDialog, 109), join a circle (110), open a profile (567) and a circle, go on.
	 */
	@Test
	public void firstRunRecommendations() throws Exception {
		GetGameList_Result catalogue = (GetGameList_Result) APIManager.sendCommand(new API_GetAllGames(), 102);
		// All three users get the catalogue's last game, so each shares a game with the others and
		// can be recommended to "me".
		String game = catalogue.gameList.get(catalogue.gameList.size() - 1).game_id;
		Login_Result open = player(TestSupport.newPhone(), game);
		API_FriendsAuth anyone = new API_FriendsAuth();
		// Sent right after `player`, this setting applies to the open user's session, so adding
		// that user needs no consent.
		anyone.setting_join_me = "OPENED";
		APIManager.sendCommand(anyone, 507);
		String checkerPhone = TestSupport.newPhone();
		Login_Result checker = player(checkerPhone, game);
		// The checker keeps the default join setting and creates two interest circles, e.g.
		// "c0"+phone and "c1"+phone.
		for (int i = 0; i < 2; i++) {
			API_CreateCircle circle = new API_CreateCircle();
			circle.circle_name = "c" + i + checkerPhone;
			circle.cate_id = "3";
			APIManager.sendCommand(circle, 523);
		}
		// The last login leaves "me" as the session the recommendation screen runs under.
		Login_Result me = player(TestSupport.newPhone(), game);

		RelationRecommend rec = Robolectric.buildActivity(RelationRecommend.class).setup().get();
		ViewGroup rows = (ViewGroup) rec.findViewById(R.id.add_friend_container);
		TestSupport.await(() -> rows.getChildCount() > 0);
		// `shown` finds this user in either column of a row and returns that column's add button.
		TextView addOpen = (TextView) shown(rows, open.nickname, R.id.add_left, R.id.add_right);
		addOpen.performClick();
		TestSupport.await(() -> rec.getString(R.string.friend_added).equals(addOpen.getText().toString()));
		TextView addChecker = (TextView) shown(rows, checker.nickname, R.id.add_left, R.id.add_right);
		addChecker.performClick();
		// Adding the checker opens a message dialog instead; waiting for its edit field makes sure
		// it is the right dialog.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msg_edit) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.msg_edit)).setText("hello");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> rec.getString(R.string.applying).equals(addChecker.getText().toString()));

		// The join button of the first recommended circle; its name is kept to match the joined
		// circle.
		TextView join = (TextView) rec.findViewById(R.id.group1_apply);
		String circleName = ((TextView) rec.findViewById(R.id.group1_name)).getText().toString();
		join.performClick();
		TestSupport.await(() -> rec.getString(R.string.joined_msg).equals(join.getText().toString()));
		Circle joined = me.circles.get(me.circles.size() - 1); // the app keeps it with the user's circles
		assertEquals(circleName, joined.circle_name);

		// The same row's icon opens the profile, checked through FriendDetailInfoActivity's static
		// friend.
		shown(rows, open.nickname, R.id.left_icon, R.id.right_icon).performClick();
		next(rec, FriendDetailInfoActivity.class);
		assertEquals(open.uid, FriendDetailInfoActivity.mFriend.uid);
		assertTrue(FriendDetailInfoActivity.mFriend.is_my_friend); // the server keeps the friendship
		rec.findViewById(R.id.group1Icon).performClick();
		// `getNextStartedActivity` consumes the intent, so the next check sees only the intent
		// started afterwards.
		assertEquals(InterestCircleDetailActivity.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
		assertEquals(joined.circle_id, InterestCircleDetailActivity.CURRENT_INTEREST_CIRCLE.circle_id);
		rec.findViewById(R.id.return_to_MQ).performClick();
		assertEquals(ModuleGroup.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());

		API_GetUserInfoByUid mine = new API_GetUserInfoByUid();
		mine.uid = me.uid;
		boolean member = false;
		// The server's copy of this user's circles must contain the joined circle.
		for (Circle c : ((GetUserinfoByUid_Result) APIManager.sendCommand(mine, 567)).mFriend.circles) {
			member |= c.circle_id.equals(joined.circle_id);
		}
		assertTrue(member);
		// Logging in as the checker switches the session, so the confirm below runs as the
		// checker.
		TestSupport.login(checkerPhone); // the one who checks finds the application and accepts it
		API_ConfirmFriends accept = new API_ConfirmFriends();
		accept.fuids = new ArrayList<>(Arrays.asList(me.uid));
		assertTrue(((API_Result) APIManager.sendCommand(accept, 117)).isSuccess());
	}

	/** What the registration screens check, before and after asking the server. */
	@Test
	public void registrationMistakesAreShown() throws Exception {
		Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
		String taken = TestSupport.newPhone();
		TestSupport.login(taken);
		// The cases run in order on one Regist screen, and each must stop before any screen opens.
		// "12345", five characters, gets `psw_too_long`, while "secret1" passes.
		// "nickname_too_long" is rejected, while "nick" passes. The last row needs the server,
		// which knows the phone because `login` used it.
		Object[][] cases = { // phone, password, nickname, protocol ticked, toast
				{ "", "secret1", "nick", true, regist.getString(R.string.pls_input_username) },
				{ "13900000000", "secret1", "", true, regist.getString(R.string.pls_input_nickname) },
				{ "13900000000", "secret1", "nickname_too_long", true, regist.getString(R.string.nickname_too_long) },
				{ "13900000000", "", "nick", true, regist.getString(R.string.pls_input_psw) },
				{ "13900000000", "12345", "nick", true, regist.getString(R.string.psw_too_long) },
				{ "13900000000", "secret1", "nick", false, regist.getString(R.string.need_read_protocal) },
				{ taken, "secret1", "nick", true, "该账号已注册" } };
		for (Object[] c : cases) {
			type(regist, R.id.edt_phone, (String) c[0]);
			type(regist, R.id.input_psw, (String) c[1]);
			type(regist, R.id.input_nickname, (String) c[2]);
			((CheckBox) regist.findViewById(R.id.agree_protocal)).setChecked((Boolean) c[3]);
			regist.findViewById(R.id.btn_regist).performClick();
			// Waited for because the last case's toast arrives only after the server answers.
			TestSupport.await(() -> c[4].equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(regist).getNextStartedActivity());
		}

		// the SMS code step: a wrong code and an empty nickname stop it
		String phone = TestSupport.newPhone();
		// DoRegistAuth reads the phone from its static `REGIST_DATA`, set here as Regist would set
		// it.
		DoRegistAuth.REGIST_DATA = new API_Regist();
		DoRegistAuth.REGIST_DATA.userName = phone;
		DoRegistAuth auth = Robolectric.buildActivity(DoRegistAuth.class).setup().get();
		String right = code(phone);
		// The wrong code always differs from the right one: "111111" is used only when the right
		// code is "000000".
		type(auth, R.id.auth_code, right.equals("000000") ? "111111" : "000000");
		type(auth, R.id.nick_name, "w" + phone.substring(5));
		auth.findViewById(R.id.next).performClick();
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(auth, R.id.nick_name, "");
		auth.findViewById(R.id.next).performClick();
		// The empty nickname is caught before any request, since the toast is read without
		// waiting.
		assertEquals("请填写昵称!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	/** A8: ForgetPsw with GetPwdByPhoneView (576, 104, 577) → ResetPsw (106); the new password then logs in. */
	@Test
	public void resetPasswordByPhone() throws Exception {
		String phone = TestSupport.newPhone();
		// Logging in first makes the phone a registered account, which reset requires.
		TestSupport.login(phone);
		ForgetPsw forget = Robolectric.buildActivity(ForgetPsw.class).setup().get();
		type(forget, R.id.phone_num, phone);
		forget.findViewById(R.id.get_auth_code).performClick();
		// Asking for a code shows a dialog whose OK button sends it.
		confirm(R.id.btn_ok);
		type(forget, R.id.auth_code, code(phone));
		forget.findViewById(R.id.next).performClick();

		ResetPsw reset = next(forget, ResetPsw.class).get();
		type(reset, R.id.new_psw, "newpass1");
		type(reset, R.id.affirm_psw, "newpass1");
		reset.findViewById(R.id.btn_ok).performClick();
		TestSupport.await(reset::isFinishing);
		assertEquals(reset.getString(R.string.psw_reset_success), ShadowToast.getTextOfLatestToast());
		// Besides ResetPsw, the ForgetPsw screen that started it must have finished.
		assertTrue(forget.isFinishing());
		assertTrue(loginWorks(phone, "newpass1"));
	}

	/** What the reset screens check: an unregistered phone, a wrong code, passwords that differ, an unknown e-mail. */
	@Test
	public void resetMistakesAreShown() throws Exception {
		ForgetPsw forget = Robolectric.buildActivity(ForgetPsw.class).setup().get();
		// A new phone that never logged in is unregistered, so no code is sent.
		type(forget, R.id.phone_num, TestSupport.newPhone());
		forget.findViewById(R.id.get_auth_code).performClick();
		TestSupport.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		String phone = TestSupport.newPhone();
		TestSupport.login(phone);
		type(forget, R.id.phone_num, phone);
		// "000000x" has seven characters, so it cannot equal the code.
		type(forget, R.id.auth_code, "000000x");
		forget.findViewById(R.id.next).performClick();
		TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(forget).getNextStartedActivity());

		// Differing passwords are caught on the screen itself: the toast is read without waiting,
		// and the screen stays open.
		ResetPsw reset = Robolectric.buildActivity(ResetPsw.class).setup().get();
		type(reset, R.id.new_psw, "newpass1");
		type(reset, R.id.affirm_psw, "newpass2");
		reset.findViewById(R.id.btn_ok).performClick();
		assertEquals(reset.getString(R.string.input_psw_twice_not_match), ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		View byMail = mailTab(forget);
		// The mail field is found through the activity because `mailTab` placed the mail view
		// inside its container.
		type(forget, R.id.email, "nobody@mail.example");
		byMail.findViewById(R.id.reset).performClick();
		TestSupport.await(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A9: GetPwdByMailView placed in ForgetPsw as its mail tab (133): the mailed password logs in. */
	@Test
	public void resetPasswordByMail() throws Exception {
		String mail = "r" + TestSupport.newPhone() + "@mail.example";
		// The mail account is made directly: ask for a registration code, then register with the
		// code read back from the mail.
		APIManager.sendCommand(new API_GetEmailAuthCode(mail, API_GetEmailAuthCode.TYPE_REGIST_AUTH), 104);
		API_Regist regist = new API_Regist();
		regist.userName = mail;
		regist.password = "secret5";
		regist.code = TestSupport.sentCode(mail);
		APIManager.sendCommand(regist, 103);

		ForgetPsw forget = Robolectric.buildActivity(ForgetPsw.class).setup().get();
		View byMail = mailTab(forget);
		type(forget, R.id.email, mail);
		byMail.findViewById(R.id.reset).performClick();
		TestSupport.await(() -> "新密码已发送到您的邮箱！".equals(ShadowToast.getTextOfLatestToast()));
		// After the reset, the last text mailed to this address is the new password.
		String mailed = TestSupport.sentCode(mail);
		assertFalse(loginWorks(mail, "secret5"));
		assertTrue(loginWorks(mail, mailed));
		assertTrue(loginWorks(mail, mailed)); // again: the mailed text is now the password itself
	}

	// ---- helpers

	/** A logged-in user who plays this game (as SetPlayGame sends it); UserInfo then holds this user's session. */
	private static Login_Result player(String phone, String game) throws Exception {
		Login_Result r = TestSupport.login(phone);
		API_SetPlayGame play = new API_SetPlayGame();
		play.game_ids = new String[] { game };
		APIManager.sendCommand(play, 506);
		return r;
	}

	/** In RelationRecommend's rows, the view (left or right id) beside the person shown with this nickname. */
	private static View shown(ViewGroup rows, String nickname, int left, int right) {
		// Each row holds two people; the left name is checked before the right, and the view from
		// the matching side is returned.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (nickname.equals(((TextView) row.findViewById(R.id.name_left)).getText().toString())) return row.findViewById(left);
			if (nickname.equals(((TextView) row.findViewById(R.id.name_right)).getText().toString())) return row.findViewById(right);
		}
		// A missing nickname fails the test instead of returning null.
		throw new AssertionError(nickname + " is not recommended");
	}

	/**
	 * Waits for a started intent, consumes it, checks its target and builds that activity from the
	 * same intent so its extras arrive; `setup` runs it up to resumed.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static View id(View v, int id) {
		// Lets a child view get its id inside the `addView` chains above.
		v.setId(id);
		return v;
	}

	private static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		shadowOf(a).setCurrentFocus(e); // the field typed in keeps the focus (the screens hide the keyboard from it)
	}

	private static void confirm(int buttonId) {
		// The dialog may appear after a background answer, so both the dialog and the button are
		// waited for.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	/** The code the server's gateway sent to this phone or e-mail (the screen asks for it in the background). */
	private static String code(String to) {
		// A one-slot array carries the code out of the lambda; `sentCode` throws until the code
		// exists, and the exception makes `await` try again.
		String[] c = new String[1];
		TestSupport.await(() -> {
			try {
				c[0] = TestSupport.sentCode(to);
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return c[0];
	}

	/** DoRegistAuth as Regist or RegistByPhoneView open it: code and nickname → GameList with REGIST_DATA. */
	private static GameList codeStep(Activity from, String phone, String nick) {
		DoRegistAuth auth = next(from, DoRegistAuth.class).get();
		type(auth, R.id.auth_code, code(phone));
		type(auth, R.id.nick_name, nick);
		auth.findViewById(R.id.next).performClick();
		GameList games = next(auth, GameList.class).get();
		// The code step must have left the phone in GameList's `REGIST_DATA`, which makes its 完成
		// button register.
		assertEquals(phone, GameList.REGIST_DATA.userName);
		return games;
	}

	private static String pickFirstGame(GameList games) {
		GridView grid = (GridView) games.findViewById(R.id.gridView);
		// The grid loads in the background; the first game is clicked, and `tempList` must then
		// hold exactly that one game, which relies on the clearing in `@Before`.
		TestSupport.await(() -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		TestSupport.await(() -> GameList.tempList.size() == 1);
		return GameList.tempList.get(0).game_id;
	}

	/** The registering screen opens RelationRecommend; the new account, read back by its own session (567), as the server keeps it. */
	private static Friend registered(Activity from) throws Exception {
		// Registration ends by opening RelationRecommend and finishing the registering screen.
		TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(RelationRecommend.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
		API_GetUserInfoByUid api = new API_GetUserInfoByUid();
		// The uid comes from the session the registration left in `UserCache.USER_DATA`.
		api.uid = UserCache.USER_DATA.uid;
		return ((GetUserinfoByUid_Result) APIManager.sendCommand(api, 567)).mFriend;
	}

	private static boolean loginWorks(String name, String password) throws Exception {
		API_Login api = new API_Login();
		api.userName = name;
		api.password = password;
		// A wrong password still answers with a result; `isSuccess` tells the two apart.
		return ((Login_Result) APIManager.sendCommand(api, 100)).isSuccess();
	}

	/** ForgetPsw's mail tab, placed as its selectTab(1) places it. */
	private static View mailTab(ForgetPsw forget) {
		ViewGroup container = (ViewGroup) forget.findViewById(R.id.container);
		View byMail = LayoutInflater.from(forget).inflate(R.layout.get_pwd_by_mail, null);
		// The phone view is removed first, so the container then holds only the mail view.
		container.removeAllViews();
		container.addView(byMail);
		return byMail;
	}
}
