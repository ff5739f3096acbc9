/*
 * Builds the parameters for a paged list of shares by one user identified by uid. uid, page and
 * size are empty by default, and all three are sent as set.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 个人分享列表
 * */
public class API_GetPersonalShareList extends RequestAPI {

	public String uid = "";
	public String dateline ="";
	public String page = "";
	public String size = "";
	public API_GetPersonalShareList() {
	}
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();   
		params.add(new BasicNameValuePair("method", "share.getShareListByUserId"));
		params.add(new BasicNameValuePair("authCode",UserInfo.getInstance().getAuthCode()));
		// uid picks whose shares are listed. The current user's list in API_GetMyShareList sends
		// no uid pair at all.
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("size", size));
		return params;
	}

}
