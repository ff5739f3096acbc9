/*
 * Builds the parameters for circle.confirmAddAll, adding one uid[] pair per uid entry and one
 * circle_id[] pair per circle_id entry after the method name and auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_ConfirmAllAddCircle extends RequestAPI{

	public String[] uid = null;
	public String[] circle_id = null;
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "circle.confirmAddAll"));
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// Null or empty arrays add nothing. The two arrays are not checked against each other, and
		// all uid[] pairs come before any circle_id[] pair.
		if (uid != null && uid.length > 0) {
			for (int i = 0; i < uid.length; i++) {
				params.add(new BasicNameValuePair("uid[]", uid[i]));
			}
		}
		if (circle_id != null && circle_id.length > 0) {
			for (int i = 0; i < circle_id.length; i++) {
				params.add(new BasicNameValuePair("circle_id[]", circle_id[i]));
			}
		}
		return params;
	}

}
