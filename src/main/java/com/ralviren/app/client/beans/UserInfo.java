/*
 * Holds the signed-in user's profile as one shared instance, filled either from a login response
 * or from the "user_info_cache" store through DataUtil. loadUserInfoFromLoginResult and
 * loadUserInfoFromCache both reuse the same static object and create it only when it is absent, so
 * any reference taken earlier sees the overwritten fields. saveUserInfoToCache writes fields under
 * the same keys that loadUserInfoFromCache reads back. getInstance falls back to the cache when no
 * instance exists yet, and login state is judged by a non-empty authCode.
 */
package com.ralviren.app.client.beans;

import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.DataUtil;

/**
 * 用户的个人信息
 */

public class UserInfo {

	/**
	 * Stored as an int although the login response supplies it as a string, so it is parsed on
	 * load.
	 */
	private int uid;
	private String nickname;
	private String name;
	private String username;
	private boolean isCoach;
	private String userPhoto;
	/**
	 * Stays at its previous value when the login response has no sex, because that load skips the
	 * field.
	 */
	private int sex;
	private String resideprovince;
	private String residecity;
	private String job;
	/**
	 * Public as well as exposed through accessors; isLogin reads this field directly.
	 */
	public String authCode;
	public String signContent;
	private int balance;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getSignContent() {
		return signContent;
	}

	public void setSignContent(String signContent) {
		this.signContent = signContent;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isCoach() {
		return isCoach;
	}

	public void setIsCoach(boolean isCoach) {
		this.isCoach = isCoach;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	/**
	 * Shared by every static loader; null until the first load or getInstance call.
	 */
	private static UserInfo userInfoIns;
	
	/**
	 * 从login result 加载userinfo
	 * @param loginResult
	 * @return
	 */
	public static UserInfo loadUserInfoFromLoginResult(Login_Result loginResult) {
		// Created once and then reused, so a later load overwrites the same object that earlier
		// callers hold.
		if (userInfoIns == null) {
			userInfoIns = new UserInfo(); 
		}		
		// Integer.parseInt throws NumberFormatException for a null or non-numeric uid; since this
		// runs first, no field has been changed yet when that happens.
		userInfoIns.setUid(Integer.parseInt(loginResult.uid));
		userInfoIns.setNickname(loginResult.nickname);
		userInfoIns.setName(loginResult.name);
		userInfoIns.setUsername(loginResult.username);
		userInfoIns.setIsCoach(loginResult.isCoach);
		userInfoIns.setUserPhoto(loginResult.userPhoto);
		// Sex is only parsed when present, so an empty value keeps whatever an earlier load put
		// there.
		if (loginResult.sex != null && !loginResult.sex.equals("")) {
			userInfoIns.setSex(Integer.parseInt(loginResult.sex));
		}
		userInfoIns.setResideprovince(loginResult.resideprovince);
		userInfoIns.setResidecity(loginResult.residecity);
		userInfoIns.setJob(loginResult.job);
		userInfoIns.setAuthCode(loginResult.authCode);
		userInfoIns.isCoach = loginResult.isCoachCertified;
		// Integer.valueOf throws for a non-numeric balance; by then the earlier fields have
		// already been overwritten.
		userInfoIns.setBalance(Integer.valueOf(loginResult.balance));
		return userInfoIns;
	}
	
	/**
	 * 将用户信息存放到文件
	 */
	public void saveUserInfoToCache() {
		DataUtil.saveIntToXml(UPL_Application.context, "user_info_cache", "uid", this.getUid());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "nickname", this.getNickname());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "username", this.getUsername());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "name", this.getName());
		DataUtil.saveIntToXml(UPL_Application.context, "user_info_cache", "isCoach", (this.isCoach() ? 1 : 0));
		// An empty photo is not written, so a photo saved by an earlier call stays in the store.
		if (this.getUserPhoto() != null && !this.getUserPhoto().equals("")) {
			DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "userPhoto", this.getUserPhoto());
		}
		DataUtil.saveIntToXml(UPL_Application.context, "user_info_cache", "sex", this.getSex());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "resideprovince", this.getResideprovince());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "residecity", this.getResidecity());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "job", this.getJob());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "authCode", this.getAuthCode());
		DataUtil.saveStringToXml(UPL_Application.context, "user_info_cache", "signContent", this.getSignContent());
		DataUtil.saveIntToXml(UPL_Application.context, "user_info_cache", "isCoach", (this.isCoach() ? 1 : 0));
		DataUtil.saveIntToXml(UPL_Application.context, "user_info_cache", "balance", this.balance);
	}
	
	/**
	 * 读取cache的userinfo
	 * @return
	 */
	public static UserInfo loadUserInfoFromCache() {
		// Same lazy creation as the login loader, so both paths fill one shared object.
		if (userInfoIns == null) {
			userInfoIns = new UserInfo();
		}
		// Each key here matches a key written by saveUserInfoToCache, so a save followed by this
		// load restores the same values.
		userInfoIns.setUid(DataUtil.getIntXmlData(UPL_Application.context, "user_info_cache", "uid"));
		userInfoIns.setNickname(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "nickname"));
		userInfoIns.setName(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "name"));
		userInfoIns.setUsername(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "username"));
		// The flag is stored as 1 or 0, so any stored value other than 1 reads back as false.
		userInfoIns.setIsCoach((DataUtil.getIntXmlData(UPL_Application.context, "user_info_cache", "isCoach") == 1) ? true : false);
		userInfoIns.setUserPhoto(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "userPhoto"));
		userInfoIns.setSex(DataUtil.getIntXmlData(UPL_Application.context, "user_info_cache", "sex"));
		userInfoIns.setResideprovince(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "resideprovince"));
		userInfoIns.setResidecity(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "residecity"));
		userInfoIns.setJob(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "job"));
		userInfoIns.setAuthCode(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "authCode"));
		userInfoIns.setSignContent(DataUtil.getStringXmlData(UPL_Application.context, "user_info_cache", "signContent"));
		userInfoIns.setIsCoach((DataUtil.getIntXmlData(UPL_Application.context, "user_info_cache", "isCoach") == 1) ? true : false);
		userInfoIns.setBalance(DataUtil.getIntXmlData(UPL_Application.context, "user_info_cache", "balance"));
		return userInfoIns;
	}
	
	/**
	 * True only for a non-null, non-empty authCode; for example, an authCode of "" reads as logged
	 * out.
	 */
	public boolean isLogin() {
		return (this.authCode != null && !"".equals(this.authCode));
	}
	
	/**
	 * Clears only the persisted store; the in-memory instance keeps its fields, including
	 * authCode, until it is reloaded.
	 */
	public void cleanCache() {
		DataUtil.clearDataFromXml(UPL_Application.context, "user_info_cache");
	}
	
	/**
	 * 获取单例
	 * @return
	 */
	public static UserInfo getInstance() {
		// When no instance exists yet, loadUserInfoFromCache both creates it and stores it in the
		// shared field.
		if (userInfoIns != null) return userInfoIns;		
		else {
			return loadUserInfoFromCache();
		}		
	}
		
}
