/*
 * Builds the parameters for circle.cancelCircleDismiss from the auth code plus comId, delId and
 * flag. This is the same server method that API_Cancel calls with circle_id alone.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 取消解散人脉圈子
 */
public class API_Cancel_DissmissCommune   extends RequestAPI{
	public String delId  = "";
	/**
	 * 圈子id
	 */
	public String comId = "";
	/**
	 * Sent unchanged like the other fields; it is empty unless set.
	 */
	public String flag = "";
	@Override
	public List<NameValuePair> getRequestDate()
			throws UnsupportedEncodingException {
		List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		nvpList.add(new BasicNameValuePair("method", "circle.cancelCircleDismiss"));
		nvpList.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
		// comId goes out under the key circle_id, while delId and flag keep their own names.
		nvpList.add(new BasicNameValuePair("circle_id", comId));	
		nvpList.add(new BasicNameValuePair("delId", delId));	
		nvpList.add(new BasicNameValuePair("flag", flag));	
		return nvpList;
	}

}
