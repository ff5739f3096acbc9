/*
 * Status response whose ad link starts null while its image string starts empty.
 */
package com.ralviren.app.client.net.respons;

public class GetAd_Result extends API_Result {
	public String adUrl = null;
	public String adImg = "";

}
