/*
 * Robolectric tests that start the app from its manifest launcher and walk by touch through the
 * splash, home, side menu, Login with its confirm dialog, and the tab host. Each screen after the
 * splash is built from the intent the screen before it started, so extras pass along as they would
 * on a device. touch checks a control with usable, sends it a down and an up at its middle, then
 * idles the main looper so click handlers run. usable(window) idles first, then walks the view
 * tree through check.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.ralviren.app.client.ui.activities.Login;
import com.ralviren.app.client.ui.activities.MarkerAnimationActivity;
import com.ralviren.app.client.ui.activities.ModuleGroup;
import com.ralviren.app.client.ui.activities.TabChat;
import com.ralviren.app.client.ui.activities.TabCircle;
import com.ralviren.app.client.ui.activities.TabSettings;
import com.ralviren.app.client.ui.activities.TabShare;
import com.ralviren.app.client.ui.activities.WebBrowser;
import com.ralviren.app.client.ui.activities.WelcomeNew;

/**
 * A1: the launcher of the manifest starts, shows its splash and goes on to the home screen; and the way from there to
 * the tabs, by touch on a phone of 360 x 740 dp.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsSplashThenOpensHome() throws Exception {
		// The launcher is resolved from the manifest by action and category, so the test follows
		// whichever activity the manifest marks; setPackage keeps the query to this app.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher is required; none or two fail here before any activity is built.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcher, main).setup().get();

		View splash = LayoutInflater.from(welcome).inflate(R.layout.welcome_new, null);
		ViewGroup content = (ViewGroup) welcome.findViewById(android.R.id.content);
		// The shown root is taken three levels below the content frame, and only its class is
		// compared with a freshly inflated welcome_new.
		View shown = ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(splash.getClass(), shown.getClass());
		System.out.println("start: " + launcher.getSimpleName() + " shows layout welcome_new");

		// peek leaves the started intent queued, so getNextStartedActivity below still returns it.
		TestSupport.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MarkerAnimationActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("start: then opens " + next.getComponent().getShortClassName());
	}

	/**
	 * From the start to each tab by touch on a 360 x 740 dp phone: home, its side menu, Login and its confirm dialog, the
	 * tab host. Each control touched, and each control a screen shows, has a size and lies on the screen; a touch at its
	 * middle does its job.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h740dp")
	public void walkFromTheStartByTouch() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeNew.class).setup().get();
		TestSupport.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		MarkerAnimationActivity home = Robolectric.buildActivity(MarkerAnimationActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		ListView coaches = (ListView) home.findViewById(R.id.coach_car_listview);
		// Rows fill in after setup, and row 0 is needed later for submitOrder.
		TestSupport.await(() -> coaches.getChildCount() > 0);
		usable(home.getWindow().getDecorView());
		touch(home.findViewById(R.id.btn_menu));
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// The window is checked again with the sliding menu open, since its controls only lie on
		// screen then.
		usable(home.getWindow().getDecorView());
		touch(home.findViewById(R.id.menu_wallet));
		// getNextStartedActivity removes this intent, so the read after submitOrder sees only the
		// Login intent.
		assertEquals(WebBrowser.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		touch(coaches.getChildAt(0).findViewById(R.id.submitOrder));
		Login login = Robolectric.buildActivity(Login.class, shadowOf(home).getNextStartedActivity()).setup().get();
		usable(login.getWindow().getDecorView());
		String phone = TestSupport.newPhone();
		((EditText) login.findViewById(R.id.edt_username)).setText(phone);
		touch(login.findViewById(R.id.sendSecurityCodeButton));
		usable(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The confirm dialog's positive button starts the send; the wait below polls until
		// TestSupport reports a code for this phone.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
		TestSupport.await(() -> !sent(phone).isEmpty());
		((EditText) login.findViewById(R.id.edt_psw)).setText(sent(phone));
		touch(login.findViewById(R.id.btn_login));
		TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);

		TestSupport.allowTabActivities();
		ModuleGroup group = Robolectric.buildActivity(ModuleGroup.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ViewGroup tabs = (ViewGroup) group.findViewById(R.id.module_tabs);
		Class<?>[] shown = { TabChat.class, TabCircle.class, TabShare.class, TabSettings.class };
		// Tabs are touched from last to first, so each touch moves away from the tab shown by the
		// touch before it.
		for (int i = shown.length - 1; i >= 0; i--) {
			touch(tabs.getChildAt(i));
			// Which tab is current is read from the group's local activity manager, not from the
			// tab view.
			assertEquals(shown[i], group.getLocalActivityManager().getCurrentActivity().getClass());
			usable(group.getWindow().getDecorView());
		}
	}

	/** Touches the middle of a control that is shown, has a size and lies on its window. */
	private static void touch(View control) {
		View window = control.getRootView();
		usable(control, window);
		int[] at = new int[2];
		control.getLocationInWindow(at);
		// For example, a control at x 20 and 100 px wide is touched at x 70; coordinates are
		// window-relative because the event goes to the root view.
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down, so the pair reads as a tap and not a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every clickable control the window shows, outside lists and scrolling, has a size and lies on the window. */
	private static void usable(View window) {
		shadowOf(Looper.getMainLooper()).idle();
		check(window, window);
	}

	private static void check(View view, View window) {
		// Invisible views, lists, scroll views and anything named ViewPager are skipped with all
		// their children, since their content may lie past the window edge.
		if (view.getVisibility() != View.VISIBLE || view instanceof AbsListView || view instanceof ScrollView
				|| view.getClass().getSimpleName().equals("ViewPager")) {
			return;
		}
		// Only clickable views with an id are asserted, but every visible group is still descended
		// into.
		if (view.isClickable() && view.getId() != View.NO_ID) {
			usable(view, window);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				check(((ViewGroup) view).getChildAt(i), window);
			}
		}
	}

	private static void usable(View control, View window) {
		// Failure messages use the resource entry name when there is an id, such as "btn_login is
		// 0 px".
		String name = control.getId() == View.NO_ID ? control.toString() : control.getResources().getResourceEntryName(control.getId());
		int[] at = new int[2];
		control.getLocationInWindow(at);
		assertTrue(name + " is not shown", control.isShown());
		assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
		// A control at x 1000 and 100 px wide in a 1080 px window ends at 1100 and fails.
		assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth()
				&& at[1] + control.getHeight() <= window.getHeight());
	}

	/**
	 * The checked exception is wrapped so the call can sit inside an await lambda and fail the
	 * test.
	 */
	private static String sent(String phone) {
		try {
			return TestSupport.sentCode(phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
