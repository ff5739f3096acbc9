/*
 * Serializable comment record whose fields are all Strings that start empty, including
 * comment_time, unlike the long time in Comment.
 */
package com.ralviren.app.client.beans;

import java.io.Serializable;

public class NewComment implements Serializable{
	public String comment_id = "";
	public String uid = "";
	public String share_id = "";
	public String reply_id = "";
	public String content = "";
	public String to_uid = "";
	public String comment_time = "";
}
