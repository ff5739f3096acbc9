/*
 * Robolectric tests of the photo-share feature against the server: users are created with
 * TestSupport.login and switched with as(), server state is set up with API_* commands sent
 * through APIManager.sendCommand, and the share tab is opened inside the ModuleGroup host as at
 * app start. Robolectric does not launch the activities the app starts, so each test builds the
 * next screen from the intent its shadow recorded and passes results back with receiveResult.
 * Waiting is done by polling with TestSupport.await, often after idling the main looper. The push
 * tests start the real PushService and wait for its Redis subscription before triggering events;
 * the services list keeps them so the @After method can destroy them.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import redis.clients.jedis.Jedis;

import com.ralviren.app.client.beans.ChatMsgEntity;
import com.ralviren.app.client.beans.Comment;
import com.ralviren.app.client.beans.ShareEntity;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.db.DBManager;
import com.ralviren.app.client.net.R_MultiHeaderUploader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_AddFriendApply;
import com.ralviren.app.client.net.request.API_ConfirmFriends;
import com.ralviren.app.client.net.request.API_GetMyShareList;
import com.ralviren.app.client.net.request.API_MyShareDel;
import com.ralviren.app.client.net.request.API_SetPlayGame;
import com.ralviren.app.client.net.request.API_ShareToCircle;
import com.ralviren.app.client.net.request.API_WriteShareComment;
import com.ralviren.app.client.net.respons.GetGameRelatedCircles_Result;
import com.ralviren.app.client.net.respons.GetShareListByUserId_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.net.respons.PubSharePhot_Result;
import com.ralviren.app.client.service.PushService;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.ui.activities.CommentMoreActivity;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.MyShareActivity;
import com.ralviren.app.client.ui.activities.PubSelectCirclesActivity;
import com.ralviren.app.client.ui.activities.PubSharePhotoActivity;
import com.ralviren.app.client.ui.activities.ShareMesssActivity;
import com.ralviren.app.client.ui.activities.SharePersonalActivity;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.ui.activities.TabShareImageActivity;
import com.ralviren.app.client.utils.DataUtil;

/** Photo shares and comments (jobs G1–G8). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/**
	 * Push services started by runPushService in the current test; JUnit makes a new instance per
	 * test, so the list holds only that test's services.
	 */
	private final List<ServiceController<PushService>> services = new ArrayList<>();

	@After
	public void stopPush() {
		// Destroying each service after the test stops it from outliving the test.
		for (ServiceController<PushService> s : services) s.destroy();
	}

	/** G1: the feed by circle: my and my friends' posts on the friends tab, the game circle's posts on the game tab. */
	@Test
	public void feedShowsPostsOfTheChosenCircle() throws Exception {
		// a and b both play game 4, so both belong to its circle, and the returned game circle id
		// is kept for b's post.
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String game = playGame("4");
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		playGame("4");
		// b posts once to circle "1" and once to the game circle, then applies to be a's friend.
		share("b friends post", "1");
		share("b game post", game);
		apply(a.uid);
		// A third user with no tie to a posts to the same circle; the friends feed must leave that
		// post out.
		TestSupport.login(TestSupport.newPhone());
		share("c stranger post", "1");
		// Back as a, confirming b's application makes them friends before the feed is loaded, then
		// a posts too.
		as(a);
		confirm(b.uid);
		share("a friends post", "1");

		TabShare tab = openTabShare(); // the friends tab is the one chosen first, and shown at once
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).size() == 2);
		// Newest first: a's post, made last, comes before b's.
		assertEquals(List.of("a friends post", "b friends post"), contents(tab, R.id.tab_share_list));
		as(b);
		share("b later post", "1");
		as(a);
		// Pulling down reloads the feed, and b's later post comes first as the newest.
		pullDown(tab.findViewById(R.id.pull_container));
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).size() == 3);
		assertEquals("b later post", contents(tab, R.id.tab_share_list).get(0));

		// the game tab shows the game circle picked in its drop-down (GameFavSelectDialog)
		tab.findViewById(R.id.share_game_img).performClick();
		tab.findViewById(R.id.game_share_img).performClick();
		// Idling the looper lets the dialog's pager build its pages before the first page's grid
		// is read; the grid's second cell is the one clicked.
		Dialog pick = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		GridView circles = (GridView) ((ViewGroup) pick.findViewById(R.id.game_viewpager)).getChildAt(0);
		circles.getAdapter().getView(1, null, circles).findViewById(R.id.game_circle_icon).performClick();
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).contains("b game post"));
		assertFalse(contents(tab, R.id.tab_share_list).contains("b friends post"));
		TextView title = tab.findViewById(R.id.title_name);
		// The title adds the chosen circle's name in parentheses after the share label.
		assertEquals(tab.getString(R.string.share) + "(生物)", title.getText().toString());
		// page 1 of the tab is kept in SQLite and shown first next time
		assertTrue(DBManager.getInstance().getShareListByItemID("2").contains("b game post"));
	}

	/** G2: a post with a photo from the gallery, to the circles chosen by default; then shown on the friends tab. */
	@Test
	public void publishPostWithPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the photos go through the SD card
		TestSupport.login(TestSupport.newPhone());
		TabShare tab = openTabShare();
		// The title's right button starts the publish screen; its intent is kept so the result can
		// be handed back to the tab at the end.
		tab.findViewById(R.id.right_btn).performClick();
		Intent toPub = shadowOf(tab).getNextStartedActivity();
		PubSharePhotoActivity pub = Robolectric.buildActivity(PubSharePhotoActivity.class, toPub).setup().get();
		Button send = pub.findViewById(R.id.settings_sign_name_sure_button);
		// Send starts disabled because there is neither text nor photo.
		assertFalse(send.isEnabled()); // nothing written, no photo

		// circles: the picker, with everything unticked, answers "all"
		pub.findViewById(R.id.pub_range_rl).performClick();
		Intent toPick = shadowOf(pub).getNextStartedActivity();
		PubSelectCirclesActivity pick = Robolectric.buildActivity(PubSelectCirclesActivity.class, toPick).setup().get();
		ExpandableListView groups = pick.findViewById(R.id.listview);
		// The first group's tick image is clicked and the picker closed with back; the ids it
		// returns must start with "1".
		groups.getExpandableListAdapter().getGroupView(0, false, null, groups).findViewById(R.id.rel_img).performClick();
		pick.findViewById(R.id.share_select_circle_back_button).performClick();
		Intent picked = shadowOf(pick).getResultIntent();
		assertEquals(List.of("1"), picked.getStringArrayListExtra("idArray").subList(0, 1));
		// The picker's result is delivered to the publish screen by hand, since Robolectric does
		// not route it.
		shadowOf(pub).receiveResult(toPick, Activity.RESULT_OK, picked);

		// a photo: the add cell → PhotoDialog → gallery
		GridView photos = pub.findViewById(R.id.gridview);
		// The add cell is the grid's first cell; it opens the photo dialog, whose album button
		// starts a GET_CONTENT intent once the looper runs.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.pub_photo_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_photo_dialog_album_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent toGallery = shadowOf(pub).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
		// The gallery answers with the content Uri from galleryPhoto, whose row points at a real
		// JPEG file.
		shadowOf(pub).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
		// With a photo attached, send becomes enabled even before any text is written.
		assertTrue(send.isEnabled());

		((EditText) pub.findViewById(R.id.settings_sign_name_edit_view)).setText("带图的分享");
		send.performClick();
		TestSupport.await(pub::isFinishing);
		assertEquals(pub.getString(R.string.share_theme_success), ShadowToast.getTextOfLatestToast());
		// The server's newest post of mine must hold the text and exactly one picture.
		ShareEntity mine = myShares().get(0);
		assertEquals("带图的分享", mine.content);
		assertEquals(1, mine.pictures.length);
		// The uploaded picture is fetched back from the server and must begin with the JPEG
		// start-of-image bytes FF D8.
		byte[] jpeg = get(UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + mine.pictures[0]);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// back on the share tab, the circle the post went to is shown
		shadowOf(tab).receiveResult(toPub, Activity.RESULT_OK, shadowOf(pub).getResultIntent());
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).contains("带图的分享"));
	}

	/** G3: on a post of the feed: like, unlike, comment, answer a comment, delete one's own comment. */
	@Test
	public void likeCommentReplyAndDeleteInTheFeed() throws Exception {
		// b comments on a's post through the API before a opens the feed, so the row starts with
		// one comment.
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String shareId = share("a post", "1");
		as(b);
		comment(shareId, "b says hi");
		as(a);
		TabShare tab = openTabShare();
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).contains("a post"));

		// The more button opens the row's actions; like toggles, so pressing it twice likes then
		// unlikes, each checked on the server.
		row(tab, 0, R.id.id_share_more_img).performClick();
		row(tab, 0, R.id.id_share_friend_like).performClick();
		TestSupport.await(() -> myShares().get(0).liked);
		row(tab, 0, R.id.id_share_more_img).performClick();
		row(tab, 0, R.id.id_share_friend_like).performClick();
		TestSupport.await(() -> !myShares().get(0).liked);

		row(tab, 0, R.id.id_share_more_img).performClick();
		// Idling lets the comment box open; sending with it empty shows the prompt toast instead
		// of posting.
		row(tab, 0, R.id.id_share_friend_write).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tab.findViewById(R.id.btn_send).performClick(); // nothing written
		assertEquals(tab.getString(R.string.input_apply_msg), ShadowToast.getTextOfLatestToast());
		send(tab, "a says thanks");
		// Two comments now: b's and a's.
		TestSupport.await(() -> myShares().get(0).comments.size() == 2);

		// b's comment on my post: answer it (ShareDelReplyDialog)
		commentView(tab, "b says hi").performClick();
		// The reply button of b's comment's dialog sets up a reply to b.
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_reply_button).performClick();
		// The looper is advanced 300 ms before the hint is read, so work posted with a delay up to
		// that time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("回复" + b.nickname + ":", ((EditText) tab.findViewById(R.id.et_sendmessage_share)).getHint());
		send(tab, "you are welcome");
		TestSupport.await(() -> myShares().get(0).comments.size() == 3);
		// The server lists comments newest first, so index 0 is the reply, which records b as the
		// one answered.
		Comment reply = myShares().get(0).comments.get(0);
		assertEquals(b.uid, reply.to_uid);
		assertEquals(b.nickname, reply.to_user);

		// my own comment: delete it (DelCommentDialog)
		commentView(tab, "a says thanks").performClick();
		// Confirming the delete dialog removes a's own comment, leaving the reply and b's comment,
		// newest first.
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_sure_button).performClick();
		TestSupport.await(() -> myShares().get(0).comments.size() == 2);
		assertEquals(List.of("you are welcome", "b says hi"), texts(myShares().get(0).comments));
	}

	/** G4: a post with more than ten comments opens with all of them; commenting on a post deleted meanwhile fails. */
	@Test
	public void postWithAllItsComments() throws Exception {
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String shareId = share("a popular post", "1");
		as(b);
		// Each comment is put at the front of said, so the list ends newest first, the order the
		// post shows its comments in.
		List<String> said = new ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			comment(shareId, "comment " + i);
			said.add(0, "comment " + i);
		}
		as(a);
		TabShare tab = openTabShare();
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).contains("a popular post"));
		// The feed row shows only the ten newest; the child at index 10, right after them, is the
		// more link.
		ViewGroup shown = (ViewGroup) row(tab, 0, R.id.share_container_comment);
		assertEquals(said.subList(0, 10), commentTexts(shown));
		shown.getChildAt(10).performClick(); // "more"
		Intent toMore = shadowOf(tab).getNextStartedActivity();
		CommentMoreActivity more = Robolectric.buildActivity(CommentMoreActivity.class, toMore).setup().get();
		ViewGroup all = more.findViewById(R.id.share_container_comment);
		// The more screen loads all twelve comments asynchronously.
		TestSupport.await(() -> all.getChildCount() == 12);
		assertEquals(said, commentTexts(all));
		View like = more.findViewById(R.id.id_share_friend_like); // liked and unliked, the post still takes comments
		like.performClick();
		// Liking fills the like-name line, and unliking hides the like area again.
		TestSupport.await(() -> ((TextView) more.findViewById(R.id.friend_share_comment_item_namelike)).length() > 0);
		like.performClick();
		TestSupport.await(() -> more.findViewById(R.id.share_container_like).getVisibility() == View.GONE);
		more.findViewById(R.id.id_share_friend_write).performClick();
		((EditText) more.findViewById(R.id.et_sendmessage_share)).setText("comment 13");
		more.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> commentTexts(all).contains("comment 13"));

		// The post is deleted through the API while the more screen is open, so the next comment
		// is refused with a toast.
		API_MyShareDel del = new API_MyShareDel();
		del.share_id = shareId;
		APIManager.sendCommand(del, 546);
		more.findViewById(R.id.id_share_friend_write).performClick();
		((EditText) more.findViewById(R.id.et_sendmessage_share)).setText("too late");
		more.findViewById(R.id.btn_send).performClick();
		TestSupport.await(() -> "该分享已被删除".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** G5: a post's photo, opened from the feed, shown full size and saved to the album. */
	@Test
	public void viewAndSaveAPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.login(TestSupport.newPhone());
		// The photo is uploaded first and the post refers to it by fid; pictures is a
		// comma-terminated list of fids.
		String fid = upload();
		API_ShareToCircle api = new API_ShareToCircle();
		api.content = "look";
		api.circle_ids = new String[] { "1" };
		api.pictures = fid + ",";
		APIManager.sendCommand(api, 700);
		TabShare tab = openTabShare();
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).contains("look"));

		GridView photos = (GridView) row(tab, 0, R.id.tab_share_gridview);
		photos.getAdapter().getView(0, null, photos); // the cell loads the photo into the share folder
		// The cell keeps the download as "F" plus the fid under IMG_SHARE_PATH; the test waits for
		// that file before clicking.
		File cached = new File(APPSettings.IMG_SHARE_PATH + "F" + fid);
		TestSupport.await(cached::exists);
		// Clicking the first cell starts the image screen with the post's fids in the pics extra.
		photos.performItemClick(null, 0, 0);
		Intent toImage = shadowOf(tab).getNextStartedActivity();
		assertEquals(fid, toImage.getStringArrayExtra("pics")[0]);
		TabShareImageActivity image = Robolectric.buildActivity(TabShareImageActivity.class, toImage).setup().get();
		ViewPager pager = image.findViewById(R.id.share_img_viewpager);
		// The pager's first page must show a drawable before saving, so the save has an image to
		// write.
		TestSupport.await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		image.findViewById(R.id.save_img_button).performClick();
		assertEquals("成功保存到像册", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(TabShareImageActivity.class, toImage).setup().recreate(); // turning the phone keeps the photos
	}

	/** G6: my posts, opened from my avatar on the share tab; deleting one. */
	@Test
	public void myPostsAndDeletingOne() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		share("first", "1");
		share("second", "1");
		TabShare tab = openTabShare();
		// The avatar on the share tab starts my own posts screen, listed newest first.
		tab.findViewById(R.id.default_head_icon).performClick();
		MyShareActivity mine = Robolectric.buildActivity(MyShareActivity.class, shadowOf(tab).getNextStartedActivity())
				.setup().get();
		TestSupport.await(() -> contents(mine, R.id.my_share_list).size() == 2);
		assertEquals(List.of("second", "first"), contents(mine, R.id.my_share_list));
		ListView posts = mine.findViewById(R.id.my_share_list); // a comment goes under the post written on
		// One past the headers is the older post, "first"; its write button opens the comment box
		// for that post.
		posts.getAdapter().getView(posts.getHeaderViewsCount() + 1, null, posts).findViewById(R.id.id_share_friend_write).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) mine.findViewById(R.id.et_sendmessage_share)).setText("my note");
		mine.findViewById(R.id.btn_send).performClick();
		// The server's list is newest first, so the comment must sit under index 1, "first".
		TestSupport.await(() -> myShares().stream().anyMatch(s -> s.comments != null && !s.comments.isEmpty()));
		assertEquals(List.of("my note"), texts(myShares().get(1).comments));

		// Deleting the top row, "second", after the confirm dialog leaves only "first" both on
		// screen and on the server.
		row(mine, R.id.my_share_list, 0, R.id.id_share_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		TestSupport.await(() -> contents(mine, R.id.my_share_list).size() == 1);
		assertEquals(List.of("first"), texts(myShares()));
	}

	/** G7: a friend's posts, opened from the friend's avatar in the feed. */
	@Test
	public void anotherUsersPosts() throws Exception {
		// b posts twice and applies to a, and a confirms, so b's posts are in a's friends feed.
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		share("b one", "1");
		share("b two", "1");
		apply(a.uid);
		as(a);
		confirm(b.uid);
		TabShare tab = openTabShare();
		TestSupport.await(() -> contents(tab, R.id.tab_share_list).size() == 2);
		// The avatar of the top post starts b's personal page with b's uid in the intent.
		row(tab, 0, R.id.id_default_head).performClick();
		Intent toPersonal = shadowOf(tab).getNextStartedActivity();
		assertEquals(b.uid, toPersonal.getStringExtra("uid"));
		SharePersonalActivity personal = Robolectric.buildActivity(SharePersonalActivity.class, toPersonal).setup().get();
		TestSupport.await(() -> contents(personal, R.id.share_personal_list).size() == 2);
		// The personal page lists b's posts newest first under b's nickname.
		assertEquals(List.of("b two", "b one"), contents(personal, R.id.share_personal_list));
		assertEquals(b.nickname, ((TextView) personal.findViewById(R.id.id_palyer_nickname)).getText().toString());
	}

	/** G8: a comment on my post is pushed to me: banner on the share tab → notice list → the post. */
	@Test
	public void newCommentNotice() throws Exception {
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		String shareId = share("a post", "1");
		// The tab is opened before runPushService, which takes the service start the host
		// recorded; the banner starts hidden.
		TabShare tab = openTabShare();
		runPushService("usr" + a.uid);
		assertEquals(View.GONE, tab.findViewById(R.id.new_comment_rl).getVisibility());
		as(b);
		comment(shareId, "nice one");
		as(a);
		TextView banner = tab.findViewById(R.id.has_new_comment_tv);
		// deliver advances the looper until the banner shows, and its text must count one new
		// message.
		deliver(() -> tab.findViewById(R.id.new_comment_rl).getVisibility() == View.VISIBLE);
		assertEquals("有1条新消息", banner.getText().toString());

		tab.findViewById(R.id.new_comment_rl).performClick();
		ShareMesssActivity notices = Robolectric.buildActivity(ShareMesssActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		ListView list = notices.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("nice one", ((ChatMsgEntity) list.getAdapter().getItem(0)).newComment.content);
		// Clicking the notice starts the post screen with a ShareEntity for the commented post,
		// which must load that one comment.
		list.performItemClick(null, 0, 0);
		Intent toPost = shadowOf(notices).getNextStartedActivity();
		assertEquals(shareId, ((ShareEntity) toPost.getSerializableExtra("shareEntity")).share_id);
		CommentMoreActivity post = Robolectric.buildActivity(CommentMoreActivity.class, toPost).setup().get();
		ViewGroup comments = post.findViewById(R.id.share_container_comment);
		TestSupport.await(() -> commentTexts(comments).equals(List.of("nice one")));
	}

	/** G8: a post to a circle of mine is pushed to me: the circle's icon on the share tab starts blinking. */
	@Test
	public void newPostNotice() throws Exception {
		// b and a both play game 5, so b's post to the game circle is pushed to a.
		Login_Result b = TestSupport.login(TestSupport.newPhone());
		String game = playGame("5");
		Login_Result a = TestSupport.login(TestSupport.newPhone());
		playGame("5");
		TabShare tab = openTabShare();
		runPushService("usr" + a.uid);
		as(b);
		share("b game post", game);
		as(a);
		// The push must set the stored selectcircle flag mAnimationGameIsRunning to 1 and start
		// the game icon's blink animation.
		deliver(() -> DataUtil.getIntXmlData(tab, "selectcircle", "mAnimationGameIsRunning") == 1);
		assertTrue(((AnimationDrawable) tab.findViewById(R.id.share_game_img).getBackground()).isRunning());
	}

	// ---- helpers

	/** The host as the app starts it, with its share tab chosen. */
	private static TabShare openTabShare() {
		DBManager.getInstance().delShareData(); // as on a new install: no feed kept from another test's user
		TestSupport.allowTabActivities();
		// Building the host with setup runs its full start-up, as the app does.
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class).setup().get();
		((ViewGroup) group.findViewById(R.id.module_tabs)).getChildAt(2).performClick();
		return (TabShare) group.getLocalActivityManager().getActivity("share");
	}

	/** Drags the list down past the refresh bar and lets go (PullRefreshLayout). */
	private static void pullDown(View layout) {
		// All events share one start time at x 100; y goes 10, 60, 400, a 390-pixel drag before
		// the release.
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
	}

	/** The contents of the posts a share list shows ([] while it has none). */
	private static List<String> contents(Activity a, int listId) {
		List<String> out = new ArrayList<>();
		ListAdapter ad = ((ListView) a.findViewById(listId)).getAdapter();
		// The header wrapper is unwrapped so indices count posts only; other item types are
		// skipped, and a null adapter gives an empty list.
		if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof ShareEntity) out.add(((ShareEntity) ad.getItem(i)).content);
		}
		return out;
	}

	/** Acts as this (logged-in) user from now on. */
	private static void as(Login_Result r) {
		// Sets the static login data and rebuilds the cached UserInfo, so API calls and screens
		// both act as r.
		UserCache.USER_DATA = r;
		UserInfo.loadUserInfoFromLoginResult(r).saveUserInfoToCache();
	}

	/** A view of a post of the share tab's list, as the list shows it now. */
	private static View row(TabShare tab, int position, int id) {
		return row(tab, R.id.tab_share_list, position, id);
	}

	private static View row(Activity a, int listId, int position, int id) {
		// Idling first lets the list lay out its latest data; getChildAt counts only laid-out
		// children, so the index is shifted by the headers and by the first visible position.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = a.findViewById(listId);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition()).findViewById(id);
	}

	/** The comments a comment box shows, top to bottom. */
	private static List<String> commentTexts(ViewGroup box) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++) {
			// Only children tagged with a Comment count, which leaves out the more link and any
			// other child.
			if (box.getChildAt(i).getTag() instanceof Comment) out.add(((Comment) box.getChildAt(i).getTag()).content);
		}
		return out;
	}

	/** Uploads a photo as the publishing screen does (R_MultiHeaderUploader): returns its fid. */
	private static String upload() throws Exception {
		// A 64 by 48 JPEG is written to the share temp folder, and only its name p1 is passed to
		// the uploader.
		new File(APPSettings.IMG_SHARETEMP_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(APPSettings.IMG_SHARETEMP_PATH + "p1")) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		HashMap<String, String> parts = new HashMap<>();
		parts.put("method", "uploader.uploadImage");
		parts.put("authCode", UserCache.getAuthCode());
		// The listener fills the one-slot array with the server's reply on success or an empty
		// string on failure; await polls until either is set.
		String[] reply = new String[1];
		new R_MultiHeaderUploader().upload(UrlPool.BASE_URL, new ArrayList<>(List.of("p1")), parts,
				new R_MultiHeaderUploader.OnUpLoadListener() {
					@Override
					public void onUpLoadSuccess(String result) {
						reply[0] = result;
					}

					@Override
					public void onUpLoadFail() {
						reply[0] = "";
					}
				});
		TestSupport.await(() -> reply[0] != null);
		// The reply is a JSON array whose first object holds the fid; an empty failure reply makes
		// the JSONArray constructor throw.
		return new JSONArray(reply[0]).getJSONObject(0).getString("fid");
	}

	/** The comment with this text under the share tab's first post. */
	private static View commentView(TabShare tab, String text) {
		// Throws rather than returning null, so a missing comment fails the test at that point.
		ViewGroup box = (ViewGroup) row(tab, 0, R.id.share_container_comment);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (((Comment) box.getChildAt(i).getTag()).content.equals(text)) return box.getChildAt(i);
		}
		throw new AssertionError("no comment " + text);
	}

	/** Writes in the share tab's comment box and sends. */
	private static void send(TabShare tab, String text) {
		((EditText) tab.findViewById(R.id.et_sendmessage_share)).setText(text);
		tab.findViewById(R.id.btn_send).performClick();
	}

	private static List<String> texts(List<?> items) {
		List<String> out = new ArrayList<>();
		// Items must be Comment or ShareEntity; any other type makes the cast throw.
		for (Object o : items) out.add(o instanceof Comment ? ((Comment) o).content : ((ShareEntity) o).content);
		return out;
	}

	private static void comment(String shareId, String text) throws Exception {
		// Posts the comment as the current user.
		API_WriteShareComment api = new API_WriteShareComment();
		api.share_id = shareId;
		api.content = text;
		APIManager.sendCommand(api, 546);
	}

	/** Runs the PushService the host asked for, as Android would, until Redis has it subscribed to channel. */
	private void runPushService(String channel) throws Exception {
		Intent start = null;
		// Drains every service start the app recorded and keeps the last, then runs it through
		// create and startCommand.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			start = i;
		}
		services.add(Robolectric.buildService(PushService.class, start).create().startCommand(0, 1));
		// Redis host and port come from the app's host config; polling PUBSUB NUMSUB until the
		// channel has a subscriber makes sure the service listens before anything is published.
		String[] host = UserCache.getInstance(RuntimeEnvironment.getApplication()).getHostCfg(true);
		try (Jedis jedis = new Jedis(host[0], Integer.parseInt(host[1]))) {
			TestSupport.await(() -> Long.parseLong(jedis.pubsubNumSub(channel).get(channel)) > 0);
		}
	}

	/** Lets the push service hand what arrived to the app (it waits 500 ms), until the condition holds. */
	private static void deliver(BooleanSupplier condition) {
		// Each poll advances the main looper 600 ms, more than the service's 500 ms wait, then
		// checks the condition.
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			return condition.getAsBoolean();
		});
	}

	/** The gallery's answer: a content Uri whose _data column names a JPEG file. */
	private static Uri galleryPhoto() throws Exception {
		// The JPEG goes to the cache dir; its path is put in TestSupport.Rows.path and the
		// provider is registered under test.gallery, so the returned Uri resolves to that file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		TestSupport.Rows.path = f.getAbsolutePath();
		Robolectric.setupContentProvider(TestSupport.Rows.class, "test.gallery");
		return Uri.parse("content://test.gallery/images/1");
	}

	/** The current user's posts as the server has them (share.getMyShareList). */
	private static List<ShareEntity> myShares() {
		// Only the first page of 20 is read; checked exceptions become AssertionError so callers
		// can use it inside lambdas.
		API_GetMyShareList api = new API_GetMyShareList();
		api.page = "1";
		api.size = "20";
		try {
			return ((GetShareListByUserId_Result) APIManager.sendCommand(api, 541)).shareEntities;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static byte[] get(String url) throws Exception {
		// The auth code is appended with "&", so the given url must already have a query.
		try (InputStream in = new URL(url + "&authCode=" + UserCache.getAuthCode()).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The current user plays this game (as the settings tab saves it): returns the game circle. */
	private static String playGame(String gameId) throws Exception {
		API_SetPlayGame api = new API_SetPlayGame();
		api.game_ids = new String[] { gameId };
		// The returned game circles are added to the cached user's circles, and the first one's id
		// is returned.
		GetGameRelatedCircles_Result r = (GetGameRelatedCircles_Result) APIManager.sendCommand(api, 506);
		UserCache.USER_DATA.circles.addAll(r.gameCircleList);
		return r.gameCircleList.get(0).circle_id;
	}

	/** The current user posts (no pictures): returns the share_id. */
	private static String share(String content, String... circleIds) throws Exception {
		API_ShareToCircle api = new API_ShareToCircle();
		api.content = content;
		api.circle_ids = circleIds;
		// The share_id is taken from the first circle in the reply.
		return ((PubSharePhot_Result) APIManager.sendCommand(api, 700)).circles.get(0).share_id;
	}

	private static void apply(String uid) throws Exception {
		// The current user applies to become uid's friend.
		API_AddFriendApply api = new API_AddFriendApply();
		api.friendUID = uid;
		APIManager.sendCommand(api, 109);
	}

	private static void confirm(String uid) throws Exception {
		// The current user accepts uid's friend application.
		API_ConfirmFriends api = new API_ConfirmFriends();
		api.fuids = new ArrayList<>(List.of(uid));
		APIManager.sendCommand(api, 117);
	}
}
