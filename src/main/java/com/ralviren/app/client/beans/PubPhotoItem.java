/*
 * Holds a picture's name and address; both fields start null.
 */
package com.ralviren.app.client.beans;

public class PubPhotoItem {
	public String pic_name;
	public String pic_addr;
}
