/*
 * Stores a login flag and per-ad "already shown" markers in one private SharedPreferences file,
 * which getPreference opens again on every call. Writes go through an editor and commit, so each
 * value is saved before the method returns. Reads return false when nothing has been stored yet.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 有关配置信息或其他保存数据的工具
 *
 */
public class Preference {
    private static final String APP_NAME = "upl_client_kf5";
    private static final String IS_LOGIN = "is_login";
    private static Set<String> adFlag = null;

    //获取SharedPreferences的方式
    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存是否登陆
     */
    public static void saveBoolLogin(Context context, boolean isLogin){
        SharedPreferences preferences = Preference.getPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IS_LOGIN,isLogin);
        // commit writes to disk synchronously on the calling thread and only then returns.
        editor.commit();
    }

    /**
     * 获取是否登陆
     */
    public static boolean getBoolLogin(Context context){
        SharedPreferences preferences = Preference.getPreference(context);
        return preferences.getBoolean(IS_LOGIN,false);
    }

    /**
     * 记录广告链接和图片已展示
     * @param context
     * @param adUrl
     * @param imgUrl
     */
    public static  void  saveAd(Context context, String adUrl, String imgUrl){
        SharedPreferences preferences = Preference.getPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is "ad" followed directly by both URLs with no separator, so ("ab","c") and
        // ("a","bc") produce the same key.
        editor.putBoolean("ad" + adUrl + imgUrl, true);
        editor.commit();
    }

    /**
     * 获取ad图片是否已展示
     * @param context
     * @param adUrl
     * @param imgUrl
     */
    public static boolean hasViewedAd(Context context, String adUrl, String imgUrl){
        boolean isContains = false;
        SharedPreferences preferences = Preference.getPreference(context);
        // Only the key's presence is tested, not its value, so any stored entry counts as viewed.
        isContains = preferences.contains("ad" + adUrl + imgUrl);
        return isContains;
    }

}
