/*
 * Status response adding a version string and a download URL, both empty by default.
 */
package com.ralviren.app.client.net.respons;

public class CheckVersion_Result extends API_Result {
	public String lastestVersion = "";
	public String downloadURL = ""; 
}
