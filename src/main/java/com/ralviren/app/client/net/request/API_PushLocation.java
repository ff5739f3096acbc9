/*
 * Builds the notice.pushLocation parameters that report coordinates and a city code under the
 * current user's auth code. Callers set the public fields before getRequestDate runs.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.beans.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传位置 
*/
public class API_PushLocation extends RequestAPI {
    
    public String sex = "";   //空
    
    public double latitude;  //纬度    
    
    public double longitude;  //经度
    
    public String cityCode; //城市编码
     
    @Override
    public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("method", "notice.pushLocation"));
        params.add(new BasicNameValuePair("authCode", UserInfo.getInstance().getAuthCode()));
        // String.valueOf turns each double into its decimal text, so 31.5 becomes "31.5". Unset
        // coordinates go out as "0.0".
        params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
        params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
        // A null cityCode is sent as the text "null".
        params.add(new BasicNameValuePair("city_code", String.valueOf(cityCode)));
        
		return params;
    }
}
