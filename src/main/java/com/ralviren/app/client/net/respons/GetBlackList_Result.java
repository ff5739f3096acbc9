/*
 * Status response holding a BlackListMember list, null by default, plus a total kept as a string
 * rather than a number.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.BlackListMember;

import java.util.ArrayList;

/**
 * 获取黑名单列表
 */

public class GetBlackList_Result extends API_Result  {
	public ArrayList<BlackListMember> blacks = null;
	public String total = "";
}
