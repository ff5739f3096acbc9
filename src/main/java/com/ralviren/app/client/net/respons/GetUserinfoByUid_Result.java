/*
 * Status response wrapping one Friend record in mFriend, null by default.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Friend;

public class GetUserinfoByUid_Result extends API_Result{
    public Friend mFriend = null;
}
