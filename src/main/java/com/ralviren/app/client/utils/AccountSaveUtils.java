/*
 * Holds one shared wrapper around the private "loginCache" preferences file, through which string
 * values are read, written one key at a time, or all removed, with each change committed
 * synchronously.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountSaveUtils {
    
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static AccountSaveUtils self = null;
    
    private AccountSaveUtils(Context context) {
        sp = context.getSharedPreferences("loginCache",
                Context.MODE_PRIVATE);// 存放数据
        editor = sp.edit();// 获取编辑器
    }
    
    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static AccountSaveUtils getInstance(Context context) {
        if (self == null) {
            self = new AccountSaveUtils(context);
        }
        return self;
    }
    
    public String getSharedPreference(String path) {
        // A missing key reads as an empty string rather than null.
        return sp.getString(path, "");
    }
    
    public void writeSharedPreference(String path, String value) {
        if (editor != null) {
            editor.putString(path, value);
            editor.commit();
        }
    }
    
    public void clearSharedPreference() {
        if (editor != null) {
            editor.clear();
            editor.commit();
        }
    }
    
    
}
