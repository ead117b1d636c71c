/*
 * Static helpers that write and read single values in SharedPreferences through the application
 * context, either in the default preferences or in a private file named after the package plus a
 * suffix. Each save writes synchronously with commit. Reads return the given default, or "" and 0,
 * when the key is absent.
 */
package com.lanbelix.app.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DataManager {
    /**
     * The value must be a String, since it is cast before storing; a null value writes nothing and
     * leaves any stored value in place.
     */
    public static void Save(Context context, String key, Object value){
    	if(value != null){
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(key, (String)value);
	        editor.commit();
    	}
    }

    public static void Save(Context context, String key, Long value){
    	if(value != null){
	        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putLong(key, value);
	        editor.commit();
    	}
    }
    
    public static void Save(Context context, String key, int value){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    
    /**
     * Uses a separate private file named package name plus sufix, so keys there do not collide
     * with the default preferences.
     */
    public static void Save(Context context, String sufix, String key, Object value){
    	if(value != null){
	        SharedPreferences settings = context.getApplicationContext().getSharedPreferences( context.getPackageName() + sufix, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString(key, (String)value);
	        editor.commit();
    	}
    }
    
 
	/**
	 * Returns "" when the key is absent; reading a key that was stored as another type throws
	 * ClassCastException.
	 */
	public static String Get(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString(key, "");
	}

	public static long GetLong(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getLong(key, 0);
	}
	
	public static int GetInt(Context context, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getInt(key, 0);
	}
	
	public static String Get(Context context, String key, String defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return prefs.getString(key, defaultValue);
	}
	
	/**
	 * Reads from the same package-plus-suffix file that the four-argument Save writes to.
	 */
	public static String Get(Context context, String sufix,String key, String defaultValue){
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences( context.getPackageName() + sufix, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
	}
}
