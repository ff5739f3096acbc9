/*
 * Holds one shared wrapper around the private "channel" preferences file of write-once string
 * values: save never replaces an existing key, read yields null when a key is absent, and
 * clearData empties the file so keys can be saved anew.
 */
package com.ralviren.app.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelManager {
    
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static ChannelManager self = null;
    private ChannelManager(Context context) {
        sp = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public static ChannelManager getInstance(Context context) {
        if (self == null) {
            self = new ChannelManager(context);
        }
        return self;
    }
    
    public void save(String key, String value) {
        // A second save with the same key keeps the first value.
        if (!sp.contains(key)) {
            editor.putString(key, value);
            editor.commit();
        }
    }
    
    public String read(String key) {
        return sp.getString(key, null);
    }
    
    public void clearData() {
        sp.edit().clear().commit();
    }
}
