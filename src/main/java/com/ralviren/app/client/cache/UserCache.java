/*
 * Holds the logged-in user's session state in static fields and a lazily created singleton,
 * persisting login data to the "tempA" preferences and reading identity values back from
 * "user_info_cache". On startup loadUserCache rebuilds USER_DATA from the stored login JSON, and
 * saveUser writes its non-empty fields back. The singleton's getAllKeys queries the group and
 * circle APIs, refreshes the static group and circle lists, and builds the list of subscription
 * keys, while getHostCfg fetches and caches a host and port pair. clearCache resets the static
 * data and the key list but leaves the stored preferences as they are.
 */
package com.ralviren.app.client.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ralviren.app.client.UPL_Application;
import com.ralviren.app.client.beans.ChatGroup;
import com.ralviren.app.client.beans.Circle;
import com.ralviren.app.client.beans.Commune;
import com.ralviren.app.client.beans.Friend;
import com.ralviren.app.client.net.NetManager;
import com.ralviren.app.client.net.UrlPool;
import com.ralviren.app.client.net.parsers.R_JsonParser;
import com.ralviren.app.client.net.request.APIManager;
import com.ralviren.app.client.net.request.API_GetAllGroupsOfMe;
import com.ralviren.app.client.net.request.API_GetThreeCircleList;
import com.ralviren.app.client.net.respons.GetAllGroupOfMe_Result;
import com.ralviren.app.client.net.respons.GetThreeCircleList_Result;
import com.ralviren.app.client.net.respons.Login_Result;
import com.ralviren.app.client.utils.R_CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户缓存记录
 * 
 */
public class UserCache{

	/**
	 * Single shared instance, created on the first getInstance call; clearCache resets its key
	 * list but keeps the instance.
	 */
	public static UserCache _cache;
	/**
	 * Parsed login response for the current user; null until loadUserCache parses stored JSON or
	 * other code assigns it, and set back to null by clearCache.
	 */
	public static Login_Result USER_DATA = null;  
	public static Bitmap USER_ICON = null;
	public static Bitmap USER_ICON_TEMP = null;
	public static ArrayList<Friend> CURFRIENDS = new ArrayList<Friend>();//历史好友存取
	public static ArrayList<Friend> FRIENDS = new ArrayList<Friend>();//历史好友存取
	
	private Context context;
	/**
	 * Holds the very list passed to saveGroups rather than a copy, so clearCache empties the
	 * caller's list as well.
	 */
	private static ArrayList<ChatGroup> MY_GROUPS = null;
	
	/**
	 * Circles of all three kinds, refilled by getAllKeys only when the circle request succeeds; it
	 * also holds circles whose view_disabled is not "0".
	 */
	public static ArrayList<Circle> MY_CIRL = new ArrayList<Circle>();
	
	/**
	 * Cached host and port pair from getHostCfg; null until the first fetch.
	 */
	private String[] hostCfg;
	
	/**
	 * 保存临时变量
	 * @param context
	 */
	public static void saveUser(Context context){
		// Nothing is written when no login result is loaded.
		if(UserCache.USER_DATA != null){			
			SharedPreferences sh = context.getSharedPreferences("tempA",0);
			
			Log.i("PushService","saved uid = "+UserCache.USER_DATA.uid);
			Log.i("PushService","saved nickName = "+UserCache.USER_DATA.nickname);
			
			
			// Each field is stored only when non-null and non-empty, so an empty value leaves the
			// previously stored one in place rather than erasing it.
			SharedPreferences.Editor editor =  sh.edit();
			//编写用户数据
			if(UserCache.USER_DATA.authCode!=null&&!"".equals(UserCache.USER_DATA.authCode))
				
			{
				editor.putString("authCode", UserCache.USER_DATA.authCode);
			}
			
			if(UserCache.USER_DATA.uid!=null&&!"".equals(UserCache.USER_DATA.uid))
				
			{
				editor.putString("uid", UserCache.USER_DATA.uid);
			}
			if(UserCache.USER_DATA.nickname!=null&&!"".equals(UserCache.USER_DATA.nickname))
				
			{
				editor.putString("nickName", UserCache.USER_DATA.nickname);
			}	
			
			if(UserCache.USER_DATA.jsonString!=null&&!"".equals(UserCache.USER_DATA.jsonString))
			{
				editor.putString("jsonString", UserCache.USER_DATA.jsonString);
			}	
			// commit writes synchronously, so the values are on disk when this method returns.
			editor.commit();
		}	
	}	
	
	 public static void printAccountCache()
	 {
		 Log.i("PushService","print uid = --->"+UserCache.getUid()+"<----");
	 }
	
	/**
	 * 保存缓存群组信息
	 * @param data
	 */
	public static void saveGroups(ArrayList<ChatGroup> data){
		MY_GROUPS = data;
	}
	
	/**
	 * 获取缓存群组信息
	 * @return
	 */
	public static ArrayList<ChatGroup> getCacheGroups(){
		return MY_GROUPS;
	}
	
	public static void clearCache(Context context){
		if(MY_GROUPS!= null){
			MY_GROUPS.clear();
			
		}
		if(MY_CIRL!=null)
		{
			MY_CIRL.clear();
		}
		if(UserCache.USER_DATA != null)	{
			UserCache.USER_DATA = null;
		}
		if(UserCache.USER_ICON != null)	{
			UserCache.USER_ICON = null;
		}
		// Empties the singleton's key list; neither preference file is touched here, and "tempA"
		// is cleared only by removeUserAccountCache.
		getInstance(context).removeAllKeys();
	}
	
	/**
	 * 获取用户authCode
	 * @return
	 */
	public static String getAuthCode() {
		// Reads from "user_info_cache", not from the "tempA" file that saveUser writes, and
		// returns an empty string when no code is stored.
		return UPL_Application.context.getSharedPreferences("user_info_cache", Context.MODE_PRIVATE).getString("authCode", "");
	}
	
	/**
	 * 获取用户uid
	 * @return
	 */
	public static String getUid() {
		// The uid is read as an int, so an absent value yields the string "0" rather than an empty
		// string.
		return String.valueOf(UPL_Application.context.getSharedPreferences("user_info_cache", Context.MODE_PRIVATE).getInt("uid", 0));
	}
	
	/**
	 * 获取用户nickName
	 * @return
	 */
	public static String getNickName() {
		return UPL_Application.context.getSharedPreferences("user_info_cache", Context.MODE_PRIVATE).getString("nickName", "");
	}
	
	public static void removeUserAccountCache()
	{
		Log.i("AAA","removeUserAccountCache()");
		SharedPreferences sh = UPL_Application.context.getSharedPreferences("tempA",Context.MODE_PRIVATE);
		
		// Clears every key in "tempA", including the stored login JSON that loadUserCache reads.
		sh.edit().clear().commit();  
				
	}
	
	/**
	 * The context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static UserCache getInstance(Context context){
		if(_cache == null){
			_cache = new UserCache();
			_cache.context = context;
		}
		return _cache;
	}
	
	public static void loadUserCache(Context context)
	{
		SharedPreferences sh = context.getSharedPreferences("tempA",0);
		
		String jsonstring = sh.getString("jsonString", "");
		
		try {
			// USER_DATA is replaced only when parsing yields a result; on a parse or encoding
			// exception the trace is printed and the previous value stays.
			Login_Result data = R_JsonParser.checkLogin(jsonstring);
			if(data != null){		
				 USER_DATA = data; 
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public String[] getHostCfg(boolean cache) throws MalformedURLException, IOException, JSONException {
	    // 0:host 1:port
		String host = null;
		String port = null;
		// Fetches again when nothing is cached, when an earlier fetch left the host null, or when
		// the caller passes cache as false; a fresh array is assigned before the request, so an
		// empty response leaves two nulls cached and the next cached call retries.
		if(hostCfg == null || hostCfg[0] == null || cache == false) {
	    	hostCfg = new String[2];
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("method", "connect.subscribeChatHost"));
	    	
	    	params.add(new BasicNameValuePair("authCode", UserCache.getAuthCode()));
		
	    	String result = NetManager.getInstance().doPost(UrlPool.BASE_URL, params);
	    	if(!R_CommonUtils.isEmpty(result)) {
	    		JSONObject json = new JSONObject(result);
	    		// getString throws JSONException when host or port is missing, which reaches the
	    		// caller with hostCfg already reset to an empty pair.
	    		host = json.getString("host");
	    		port = json.getString("port");
	    		hostCfg[0] = host;
	    		hostCfg[1] = port;
	    		Log.i("redisHostConfig", "REDIS_HOST --->"+hostCfg[0]);
	    		Log.i("redisHostConfig", "REDIS_PORT --->"+hostCfg[1]);
	    	}
		}
		return hostCfg;
	}
	
	/**
	 * Shared list returned by getAllKeys and getCurrentKeys; callers hold this same instance, so
	 * it changes whenever getAllKeys runs again or removeAllKeys clears it.
	 */
	private List<String> allKeys = new ArrayList<String>();//初始化key的集合
	
	
	public List<String>  getAllKeys() throws MalformedURLException, IOException, JSONException {
		// Starts empty on each call, so the keys reflect only the latest responses.
		allKeys.clear();
		
		//push id
		TelephonyManager mTelephonyManager = (TelephonyManager)UPL_Application.context
	    		.getSystemService(Context.TELEPHONY_SERVICE);
	    String mImeiNumber = mTelephonyManager.getDeviceId();
	    
	    // Each key is a type prefix plus an id; for uid 42 and one group with id 7, the list
	    // begins "usr42", then "android_global" followed by the device id, then "cht7".
	    allKeys.add("usr"+getUid());
	    allKeys.add("android_global"+mImeiNumber);
	    
		//0.以分类分组
		API_GetAllGroupsOfMe api = new API_GetAllGroupsOfMe();
		api.authCode = UserCache.getAuthCode();
		GetAllGroupOfMe_Result respons = (GetAllGroupOfMe_Result) APIManager
				.sendCommand(api, 115);
		
		if (respons != null && respons.groups != null) saveGroups(respons.groups); // 没有群也要有（空的）群列表：建群时往里加
		if (respons != null && respons.groups != null && respons.groups.size() > 0) {
			Log.i("Usercache","allGroup != null && allGroup.groups != null && allGroup.groups.size() > 0  ==  true");
			for (ChatGroup group : respons.groups) {
				Log.i("AAA", "respons GroupID = cht" + group.group_id);
				allKeys.add("cht" + group.group_id);
			}
			saveGroups(respons.groups);
		}
		else
		{
			Log.i("Usercache","allGroup != null && allGroup.groups != null && allGroup.groups.size() > 0  ==  false");
		}
		
		//2.查询交际圈
		GetThreeCircleList_Result circleList_Result = (GetThreeCircleList_Result)APIManager.sendCommand(new API_GetThreeCircleList(UserCache.getAuthCode()), 540);
		// On failure MY_CIRL keeps its previous contents, because it is cleared only inside this
		// branch.
		if(circleList_Result != null && circleList_Result.isSuccess())
		{
			Log.i("Usercache","circleList_Result != null && circleList_Result.isSuccess()  ==  true");
			//1.公社圈
			//保存公会信息 ！！
			MY_CIRL.clear();
			for (int i = 0; i < circleList_Result.communeCircles.size(); i++) {
				Log.i("Usercache","communeCircles view_disabled ="+circleList_Result.communeCircles.get(i).view_disabled);
				// Only circles whose view_disabled equals "0" contribute keys.
				if(circleList_Result.communeCircles.get(i).view_disabled.equals("0"))
				{
					//保存公会信息 ！！
					if(UserCache.USER_DATA!=null&&(UserCache.USER_DATA.communeinfos==null||UserCache.USER_DATA.communeinfos.size()==0))
					{
					
						// Commune info is derived from circles only when the login result has
						// none; once the first visible commune circle is added the list is no
						// longer empty, so with two visible commune circles only the first is
						// copied.
						if(UserCache.USER_DATA.communeinfos==null)
							UserCache.USER_DATA.communeinfos = new ArrayList<Commune>();
						Commune oneCommune = new Commune();
						oneCommune.comid = circleList_Result.communeCircles.get(i).source_id;
						oneCommune.commune = circleList_Result.communeCircles.get(i).circle_name;
						oneCommune.chairmanUid = circleList_Result.communeCircles.get(i).createor_uid;
						
						UserCache.USER_DATA.communeinfos.add(oneCommune);
					}
					
					allKeys.add("cirl" + circleList_Result.communeCircles.get(i).circle_id);
					// Commune circles add two keys, "cirl" plus the circle id and "comm" plus the
					// source id; the game and city circles below add only the "cirl" key.
					allKeys.add("comm" + circleList_Result.communeCircles.get(i).source_id);
				}
			}
			
			//2.游戏圈
			for (int i = 0; i < circleList_Result.GameCircles.size(); i++) {
				Log.i("Usercache","GameCircles view_disabled ="+circleList_Result.GameCircles.get(i).view_disabled);
				if(circleList_Result.GameCircles.get(i).view_disabled.equals("0"))
				{
					allKeys.add("cirl" + circleList_Result.GameCircles.get(i).circle_id);
				}
			}
			
			//3.同城圈
			for (int i = 0; i < circleList_Result.JoyCircles.size(); i++) {
				Log.i("Usercache","JoyCircles view_disabled ="+circleList_Result.JoyCircles.get(i).view_disabled);
				if(circleList_Result.JoyCircles.get(i).view_disabled.equals("0"))
				{
					allKeys.add("cirl" + circleList_Result.JoyCircles.get(i).circle_id);
				}
			}
			
			// All circles are stored here, including hidden ones that produced no keys.
			MY_CIRL.addAll(circleList_Result.communeCircles);
			MY_CIRL.addAll(circleList_Result.GameCircles);
			MY_CIRL.addAll(circleList_Result.JoyCircles);
			
			
		}
		else
		{
			Log.i("Usercache","circleList_Result != null && circleList_Result.isSuccess()  ==  false");
		}
			
		return allKeys;
	}
	
	public void removeAllKeys()
	{
		if(allKeys!=null)
		{
			allKeys.clear();
		}
	}
	
	/**
	 * Returns the list last built by getAllKeys without any network request; it is empty before
	 * the first call and after clearCache.
	 */
	public List<String> getCurrentKeys()
	{
		return allKeys;
	}
	
	
	
}
