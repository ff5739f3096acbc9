/*
 * Status response adding _id and _t strings, both empty by default.
 */
package com.ralviren.app.client.net.respons;

public class SendMsg_Result  extends API_Result{
	public String _id = "";
	public String _t = "";
}
