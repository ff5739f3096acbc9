/*
 * Status response pairing a Circle list and a Friend list; each starts null on its own, so either
 * can be null while the other is set.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Friend;

import java.util.ArrayList;

/**
 * 手机推荐终端推荐用户和群组结果
 */

public class GetRecommendCircleAndFriend_Result extends API_Result {
	
	public ArrayList<Circle> circles = null;
	public ArrayList<Friend> friends = null;

}
