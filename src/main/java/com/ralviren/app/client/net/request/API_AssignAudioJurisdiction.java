/*
 * Builds the parameters for commune.sendVoiceToCommune from two string fields plus the method name
 * and the current auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 公社：发送公社语音
 */
public class API_AssignAudioJurisdiction  extends RequestAPI {
	/**
	 * Sent as one uids value rather than a repeated uids[] key, so any several ids have to arrive
	 * already packed into this single string.
	 */
	public String uids = "";
	/**
	 * Not checked here; the empty default is sent unchanged.
	 */
	public String comid = "";

	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "commune.sendVoiceToCommune"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		nvpList.add(new BasicNameValuePair("uids", uids));	
		nvpList.add(new BasicNameValuePair("comid", comid));	
		return nvpList;
	}

}
