/*
 * Holds the fields of a share result as Strings, each starting empty.
 */
package com.ralviren.app.client.beans;

public class PubSharePhotoResult {
	public String fid = "";
	public String name = "";
	public String share_time = "";
	public String share_id = "";
}
