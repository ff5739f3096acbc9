/*
 * Status response holding a Friend list, null rather than empty when none is supplied.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Friend;

import java.util.ArrayList;

public class GetPhoneAddressFriendList_Result extends API_Result{
    public ArrayList<Friend> friends = null;
}
