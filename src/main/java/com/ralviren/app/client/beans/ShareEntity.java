/*
 * Carries one shared post: its author's id, nickname and avatars in three sizes, text, pictures,
 * circle ids, comments, liking users, and the viewer's like state.
 */
package com.ralviren.app.client.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareEntity implements Serializable {

	public String uid = "";
	public String share_id = "";
	public String nickname = "";
	public String avatar = "";
	
	public String avatar_small = "";
	public String avatar_middle = "";
	public String avatar_big = "";
	
	public String content = "";
	/**
	 * Defaults to -1 until a time is assigned.
	 */
	public long share_time = -1;
	public String [] circle_ids = null; 
	public String [] pictures = null;
	/**
	 * Kept as a string, unlike like_total, which is an int.
	 */
	public String comment_total = "";					//评论总数
	public ArrayList<Comment> comments = null;
	public ArrayList<Comment> like_users = null;
	public boolean liked = false;
	public int like_total = 0;
	
	public String src = "";
	
	public boolean SHOW_STH = false;
}
