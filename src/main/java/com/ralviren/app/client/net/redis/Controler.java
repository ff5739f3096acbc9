/*
 * Keeps one lazily created shared instance that holds an Android Context and forwards key lookups
 * to UserCache with that context. Only the first creating call sets the context; later calls that
 * pass a Context keep the first one.
 */
package com.ralviren.app.client.net.redis;

import android.content.Context;

import com.ralviren.app.client.cache.UserCache;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

public class Controler {
    private static Controler _controler;
    private Context ctx;

    private boolean pushSvcStarted;

    public static Controler getInstance(Context ctx){
        if(_controler == null){
            _controler = new Controler();
            _controler.setContext(ctx);
        }
        return _controler;
    }

    /**
     * If this overload creates the instance, ctx stays null until setContext runs.
     */
    public static Controler getInstance(){
    	if(_controler == null){
    		_controler = new Controler();
    	}
    	return _controler;
    }
    
    public Context getContext(){
        return this.ctx;
    }

    public void setContext(Context ctx){
        this.ctx = ctx;
    }

    // 获得所有映射的key
    public List<String> getAllKeys() throws MalformedURLException, IOException, JSONException
    {
        return UserCache.getInstance(ctx).getAllKeys();
    }
    
    
}
