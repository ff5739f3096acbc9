/*
 * Status response extended with a Friend record, which stays null unless filled.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Friend;

public class AddBlackByNickName_Result extends API_Result{
    public Friend userInfo = null;
}
