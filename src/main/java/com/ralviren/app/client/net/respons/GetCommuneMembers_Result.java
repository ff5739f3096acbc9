/*
 * Status response with a Friend member list, null by default, and an int total starting at -1.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Friend;

import java.util.ArrayList;

public class GetCommuneMembers_Result extends API_Result {
	public ArrayList<Friend> members = null;
	public int total = -1;
}
