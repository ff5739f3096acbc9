/*
 * Checks two low-level rules: a POST to a port nothing listens on makes NetManager.doPost throw
 * IOException, and the pinyin helpers with DataUtil.friendComparator order friends by initial
 * letter, with non-letters last.
 */
package com.ralviren.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.utils.DataUtil;
import com.ralviren.app.client.utils.PinYinUtils;

/** The core rules the jobs rest on: requests fail as the callers expect, and names sort by their pinyin initials. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void aPostToNoServerFailsWithAnIOException() throws Exception {
		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("method", "user.login"));
		try {
			// Port 1 on the local host has no listener, so the connection fails.
			NetManager.getInstance().doPost("http://127.0.0.1:1/rest.php", pairs);
			fail("no server listens there");
		} catch (IOException expected) {
			// NetworkAsyncTask turns this into its code "101"
		}
	}

	@Test
	public void friendsSortByPinyinInitialWithOthersLast() {
		assertEquals("zs", PinYinUtils.getPinYinHeadChar("张三"));
		// A digit has no letter initial and maps to "#".
		assertEquals("#", PinYinUtils.getHasLetterToHeadChar(PinYinUtils.getPinYinHeadChar("1号").substring(0, 1)));
		List<Friend> friends = new ArrayList<>();
		for (String name : Arrays.asList("张三", "9号玩家", "阿杰", "Bob")) {
			Friend f = new Friend();
			f.nickname = name;
			// The first initial, uppercased and mapped to "#" when it is not a letter, gives each
			// friend's sort key.
			f.headerChar = PinYinUtils.getHasLetterToHeadChar(PinYinUtils.getPinYinHeadChar(name).substring(0, 1).toUpperCase());
			friends.add(f);
		}
		Collections.sort(friends, DataUtil.friendComparator);
		List<String> order = new ArrayList<>();
		for (Friend f : friends) {
			order.add(f.nickname);
		}
		// The initials are A, B, Z and #, so the digit name sorts last.
		assertEquals(Arrays.asList("阿杰", "Bob", "张三", "9号玩家"), order);
	}
}
