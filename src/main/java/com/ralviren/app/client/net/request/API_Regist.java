/*
 * Assembles the user.register parameters for creating an account. Credentials, code and
 * registration way are sent on every call, along with a fixed device type, the device id from
 * APPSettings and the version from UrlPool. The verification switch, commune id and game ids
 * appear only when set. Unlike most requests here, it carries no auth code.
 */
package com.ralviren.app.client.net.request;

import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.settings.APPSettings;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新用户注册
 */
public class API_Regist extends RequestAPI{
	public String userName = "";   //用户名、手机或邮箱
	public String password = "";
	public String nickname =  "";
	public String code =  "";
	public String commune_ids = "";   //小区编号
	public String code_enable = "";   //是否使用短信验证码，1使用，0不使用
	public String registerway = "";   //注册方式：0用户名，1手机，2邮箱
	public String[] game_ids = null;  
	
	@Override
	public List<NameValuePair> getRequestDate() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "user.register"));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("registerway", registerway));
		//仅注册方式为2时传验证开关
		if(!R_CommonUtils.isEmpty(registerway) && registerway.equals("2")){
			params.add(new BasicNameValuePair("code_enable", code_enable));
		}
		params.add(new BasicNameValuePair("device_type", "android_global"));
		params.add(new BasicNameValuePair("device_id", APPSettings.DEVICE_ID));
		params.add(new BasicNameValuePair("nickname", nickname));
		
		 //版本号
		 params.add(new BasicNameValuePair("v", UrlPool.versionName));
		 
		 // An empty commune_ids leaves the key out rather than sending an empty value.
		 if(!R_CommonUtils.isEmpty(commune_ids)) {
				params.add(new BasicNameValuePair("commune_ids[]", commune_ids));
		 }
		 
		// Each game id becomes its own repeated game_ids[] pair, so {"3","7"} yields two pairs in
		// that order.
		if(game_ids != null && game_ids.length > 0) {
			for(int i = 0;i<game_ids.length;i++) {
				params.add(new BasicNameValuePair("game_ids[]", game_ids[i]));
			}
		}
		return params;
	}
}
