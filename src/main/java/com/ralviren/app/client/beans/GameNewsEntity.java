/*
 * Serializable holder for a news item's title, time, picture, link, abstract, content and id, all
 * stored as Strings.
 */
package com.ralviren.app.client.beans;

import java.io.Serializable;

public class GameNewsEntity implements Serializable{
	/**
	 * 标题
	 */
	public String _title = "";
	
	/**
	 * 时间
	 */
	public String _time = "";
	
	/**
	 * PIC
	 */
	public String _pic = "";
	
	/**
	 * link
	 */
	public String _link = "";
	
	/**
	 * abstract
	 */
	public String _abstract = "";
	
	/**
	 * content
	 */
	public String _content = "";
	/**
	 * Comments start disabled unless this is set true.
	 */
	public boolean _comment_enabled = false;
	public String _id = "";
}
