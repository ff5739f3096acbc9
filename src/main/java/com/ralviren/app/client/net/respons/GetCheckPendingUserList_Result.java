/*
 * Status response with a Friend list, null by default, and an int total that stays -1 until set.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Friend;

import java.util.ArrayList;

/**
 * 申请加入群组列表
 */
public class GetCheckPendingUserList_Result extends API_Result{
	public int total = -1;
    public ArrayList<Friend> friends = null;
}
