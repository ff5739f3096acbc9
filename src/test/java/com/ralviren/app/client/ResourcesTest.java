/*
 * Checks the app's resources under Robolectric by reflecting over the generated R classes. Each
 * layout is inflated, a few format strings are filled with sample arguments, and each string's
 * text is compared with its own field name.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.respons.Login_Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the code names inflates, custom views included; format strings take their callers' arguments; no text is its name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// Inflation goes through a context wrapped in a light platform theme, so theme attributes
		// that the layouts refer to resolve against it.
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Light);
		// the recommendation views read the logged-in user when they are built
		UserCache.USER_DATA = new Login_Result();
		List<String> failed = new ArrayList<>();
		Field[] layouts = R.layout.class.getFields();
		for (Field f : layouts) {
			try {
				// Each layout is inflated with no parent. Exceptions are caught per field, so one
				// run lists every broken layout by name rather than only the first.
				LayoutInflater.from(context).inflate(f.getInt(null), null);
			} catch (Exception e) {
				failed.add(f.getName() + ": " + e);
			}
		}
		// This floor keeps the test from passing on an empty failure list when reflection finds
		// few or no layout fields.
		assertTrue(layouts.length >= 208);
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void formatStringsTakeTheirArguments() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(c.getString(R.string.circle_mumber_count_num, 12).contains("12"));
		String sms = c.getString(R.string.send_sms_content, "http://d", "张三");
		assertTrue(sms.contains("http://d") && sms.contains("张三"));
		assertTrue(c.getString(R.string.circle_numbers, "3", "9").contains("9"));
	}

	@Test
	public void noStringIsItsName() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		List<String> named = new ArrayList<>();
		for (Field f : R.string.class.getFields()) {
			// A string is flagged when its text starts with its field name, with underscores read
			// as spaces. For example, a field send_sms_content whose text began "send sms content"
			// would be listed.
			if (c.getString(f.getInt(null)).startsWith(f.getName().replace('_', ' '))) named.add(f.getName());
		}
		assertEquals(new ArrayList<String>(), named);
	}
}
