/*
 * Status response adding a comment_id string and a long comment_time that starts at -1.
 */
package com.ralviren.app.client.net.respons;

public class WriteShareComment_Result extends API_Result    {
    public String comment_id = "";
    public long comment_time = -1;
}
