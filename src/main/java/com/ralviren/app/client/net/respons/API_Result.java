/*
 * Base status response that every result class here extends; it is Serializable, and its code and
 * description both start as empty strings.
 */
package com.ralviren.app.client.net.respons;

import android.util.Log;

import java.io.Serializable;

public class API_Result implements Serializable{
	public String statusCode = "";
	public String statusDesc = "";
	
	public API_Result() {
	}
	
	public API_Result(String statusCode, String statusDesc) {
		this.statusCode = statusCode;
		this.statusDesc = statusDesc;
	}

	public boolean isSuccess() {
		//"0"或空为成功，其他失败
		boolean ret = statusCode.equals("0") || statusCode.equals("");
		// On failure the code and description are logged before false is returned; a success logs
		// nothing.
		if (!ret) {
			Log.i("AAA", "statusCode = >" + statusCode + "<  statusDesc = >" + statusDesc);
		}
		return ret;
	}
}
