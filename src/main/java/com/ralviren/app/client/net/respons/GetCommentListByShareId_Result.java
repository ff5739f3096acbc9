/*
 * Status response holding a Comment list, null by default, and a total kept as a string.
 */
package com.ralviren.app.client.net.respons;

import com.ralviren.app.client.beans.Comment;

import java.util.ArrayList;

public class GetCommentListByShareId_Result extends API_Result   {
    public ArrayList<Comment> comments = null;
    public String total = "";
}
