/*
 * Builds the parameters for answering a commune join request. A flag of "1" selects
 * commune.confirmJoin; any other flag selects commune.ignoreJoin with no_notice fixed at "1". Both
 * branches then add the auth code, comid, uid and join_auto.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class API_ConfirmOneJoinCommune extends RequestAPI{

	public String comid = "";
	public String uid = "";
	public String flag = "";
	public String join_auto = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The flag itself is sent only on the confirm path. For example, flag "0" or the default
		// "" sends commune.ignoreJoin with no flag pair.
		if (flag.equals("1")) {
			params.add(new BasicNameValuePair("method", "commune.confirmJoin"));
			params.add(new BasicNameValuePair("flag", flag));
		}
		else {
			params.add(new BasicNameValuePair("method", "commune.ignoreJoin"));
			params.add(new BasicNameValuePair("no_notice", "1"));
		}
		params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		params.add(new BasicNameValuePair("comid", comid));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("join_auto", join_auto));
		return params;
	}

}
