package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.respons.Login_Result;

/** Shared by the tests: wait for the app's background work, and read what the server's code gateway "sent". */
public class TestSupport {

	/** Runs the main looper until the condition holds (network replies arrive on background threads). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last SMS or e-mail code the server's gateway stand-in sent to this address. */
	public static String sentCode(String to) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(UrlPool.ADDRESS + "codes?to=" + URLEncoder.encode(to, "UTF-8")).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8").trim();
		}
	}

	/** A phone number no other test uses. */
	public static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** Logs a (new or known) phone user in with an SMS code and keeps the session as Login's success does. */
	public static Login_Result login(String phone) throws Exception {
		APIManager.sendCommand(new API_GetAuthCode(phone, API_GetAuthCode.TYPE_REGIST_AUTH), 104);
		API_Login api = new API_Login();
		api.userName = phone;
		api.password = sentCode(phone);
		Login_Result r = (Login_Result) APIManager.sendCommand(api, 100);
		UserCache.USER_DATA = r;
		UserInfo.loadUserInfoFromLoginResult(r).saveUserInfoToCache();
		return r;
	}

	/** Touches each settings switch while the server answers 404: each says the change failed and stays as it was. */
	public static void switchesStayOnFailure(Activity screen, int... ids) {
		String base = UrlPool.BASE_URL;
		UrlPool.BASE_URL = UrlPool.ADDRESS + "codes?"; // a 404 with no JSON
		try {
			for (int id : ids) {
				TextView button = (TextView) screen.findViewById(id);
				String before = button.getText().toString();
				ShadowToast.reset();
				button.performClick();
				await(() -> ShadowToast.shownToastCount() > 0);
				assertEquals(screen.getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
				assertEquals(before, button.getText().toString());
			}
		} finally {
			UrlPool.BASE_URL = base;
		}
	}

	/** ModuleGroup (an ActivityGroup) starts its tabs: under Robolectric on SDK 35 the framework's SDK-sandbox check fails there. */
	public static void allowTabActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/**
	 * Stands in for the media store or the gallery (one picture: its file at path) and for the address book (contacts:
	 * rows of name, number). Registered with Robolectric.setupContentProvider(Rows.class, authority).
	 */
	public static class Rows extends ContentProvider {
		public static String path;
		public static String[][] contacts;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getAuthority().equals(ContactsContract.AUTHORITY)) {
				MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
				for (String[] row : contacts) c.addRow(row);
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
