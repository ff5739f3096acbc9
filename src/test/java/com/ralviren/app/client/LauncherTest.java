package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralviren.app.client.ui.activities.MarkerAnimationActivity;

/** A1: the launcher of the manifest starts, shows its splash and goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsSplashThenOpensHome() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The manifest must declare exactly one launcher activity.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity welcome = Robolectric.buildActivity(launcher, main).setup().get();

		// The splash layout is inflated separately only to learn its root view's class.
		View splash = LayoutInflater.from(welcome).inflate(R.layout.welcome_new, null);
		ViewGroup content = (ViewGroup) welcome.findViewById(android.R.id.content);
		// The splash root sits three levels below android.R.id.content; only its class is
		// compared, not the instance.
		View shown = ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(splash.getClass(), shown.getClass());
		System.out.println("start: " + launcher.getSimpleName() + " shows layout welcome_new");

		// The home screen is started later, not during setup, so the test waits for it.
		TestSupport.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MarkerAnimationActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("start: then opens " + next.getComponent().getShortClassName());
	}
}
