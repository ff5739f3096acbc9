/*
 * Sends the app's own request classes through APIManager, its uploader and a Redis client to the
 * server replacement, and checks that the replies parse into the app's result types. Tests start
 * from a fresh phone number. Once a test has called TestSupport.login, later requests read the
 * auth code from UserInfo or UserCache.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import redis.clients.jedis.Jedis;

import com.ralviren.app.client.beans.UserInfo;
import com.ralviren.app.client.cache.UserCache;
import com.ralviren.app.client.net.R_MultiHeaderUploader;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_EditNickname;
import com.ralviren.app.client.net.request.API_GetAuthCode;
import com.ralviren.app.client.net.request.API_GetUserInfoByUid;
import com.ralviren.app.client.net.request.API_Login;
import com.ralviren.app.client.net.respons.API_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.settings.APPSettings;

/** The server replacement answers the app's own request classes as their parsers read them. */
@RunWith(RobolectricTestRunner.class)
public class ServerContractTest {

	@Test
	public void sentCodeLogsInAndAWrongCodeIsRefused() throws Exception {
		String phone = TestSupport.newPhone();
		APIManager.sendCommand(new API_GetAuthCode(phone, API_GetAuthCode.TYPE_REGIST_AUTH), 104);
		String code = TestSupport.sentCode(phone);

		API_Login wrong = new API_Login();
		wrong.userName = phone;
		// The wrong password always differs from the sent code: a code of "000000" gets "111111",
		// and any other code gets "000000".
		wrong.password = code.equals("000000") ? "111111" : "000000";
		API_Result refused = (API_Result) APIManager.sendCommand(wrong, 100);
		assertNotEquals("0", refused.statusCode);
		// A refusal must still parse, with a non-zero status code and a non-empty description.
		assertFalse(refused.statusCode.isEmpty() || refused.statusDesc.isEmpty());

		API_Login right = new API_Login();
		right.userName = phone;
		right.password = code;
		Login_Result ok = (Login_Result) APIManager.sendCommand(right, 100);
		assertTrue(ok.isSuccess());
		assertFalse(ok.uid.isEmpty() || ok.authCode.isEmpty());
	}

	@Test
	public void profileReadBackAndAnEditSeenByTheNextRead() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		API_GetUserInfoByUid get = new API_GetUserInfoByUid();
		get.uid = me.uid;
		get.fetch_all = "1";
		Login_Result read = (Login_Result) APIManager.sendCommand(get, 103);
		assertEquals(me.uid, read.uid);
		assertEquals(me.nickname, read.nickname);

		API_EditNickname edit = new API_EditNickname();
		edit.nickname = "改名" + me.uid;
		// The new nickname includes the uid, so it is unique per run. The unchanged get request is
		// then re-sent, and the new value must appear in the name field of that reply.
		assertTrue(((API_Result) APIManager.sendCommand(edit, 498)).isSuccess());
		assertEquals("改名" + me.uid, ((Login_Result) APIManager.sendCommand(get, 103)).name);
	}

	@Test
	public void anUploadedImageDownloadsAsTheSameBytes() throws Exception {
		TestSupport.login(TestSupport.newPhone());
		byte[] bytes = "not really a jpeg".getBytes("UTF-8");
		// FileOutputStream does not create missing directories, so the share-temp folder is made
		// first. The uploader is then given only the file name "up.jpg".
		new File(APPSettings.IMG_SHARETEMP_PATH).mkdirs();
		try (FileOutputStream out = new FileOutputStream(APPSettings.IMG_SHARETEMP_PATH + "up.jpg")) {
			out.write(bytes);
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("method", "uploader.uploadImage");
		params.put("authCode", UserInfo.getInstance().getAuthCode());
		// The one-element array lets the listener hand its reply to the test. A failure stores
		// "failed", which makes the JSON parse below throw instead of leaving the wait unfinished.
		final String[] reply = new String[1];
		new R_MultiHeaderUploader().upload(UrlPool.BASE_URL, new ArrayList<>(Arrays.asList("up.jpg")), params,
				new R_MultiHeaderUploader.OnUpLoadListener() {
					public void onUpLoadSuccess(String result) {
						reply[0] = result;
					}

					public void onUpLoadFail() {
						reply[0] = "failed";
					}
				});
		TestSupport.await(() -> reply[0] != null);
		// The upload reply is a JSON array whose first object carries the fid that the download
		// request names.
		String fid = new JSONArray(reply[0]).getJSONObject(0).getString("fid");

		// Parameters are appended with "&" as further query fields of BASE_URL. The bytes written
		// above must come back unchanged.
		URL url = new URL(UrlPool.BASE_URL + "&method=uploader.getImage&fid=" + fid + "&authCode=" + UserCache.getAuthCode());
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			in.transferTo(got);
			assertArrayEquals(bytes, got.toByteArray());
		}
	}

	@Test
	public void redisAcceptsTheLoggedInAuthCodeOnly() throws Exception {
		Login_Result me = TestSupport.login(TestSupport.newPhone());
		// The host config gives the Redis endpoint as two strings, host and port. AUTH with user
		// "auth_pass" and the session's auth code must answer OK.
		String[] host = UserCache.getInstance(RuntimeEnvironment.getApplication()).getHostCfg(false);
		try (Jedis jedis = new Jedis(host[0], Integer.parseInt(host[1]))) {
			assertEquals("OK", jedis.auth("auth_pass", me.authCode));
		}
		try (Jedis jedis = new Jedis(host[0], Integer.parseInt(host[1]))) {
			jedis.auth("auth_pass", me.authCode + "x");
			// fail throws an AssertionError, which is not an Exception, so the catch does not
			// swallow it. Only a refused AUTH reaches the catch, and its message must carry
			// Redis's WRONGPASS error.
			fail("an unknown code was accepted");
		} catch (Exception refused) {
			assertTrue(refused.getMessage().contains("WRONGPASS"));
		}
	}
}
