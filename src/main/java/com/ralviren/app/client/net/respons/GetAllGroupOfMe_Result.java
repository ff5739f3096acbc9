/*
 * Status response holding a ChatGroup list, which is null rather than empty when absent.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.ChatGroup;

import java.util.ArrayList;

public class GetAllGroupOfMe_Result extends API_Result   {
    public ArrayList<ChatGroup> groups = null;
}
