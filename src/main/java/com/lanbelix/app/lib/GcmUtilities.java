package com.lanbelix.app.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Keeps the GCM registration ID in private preferences, paired with the versionCode it was saved
 * under.
 */
public class GcmUtilities {
	
	public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, there is no valid registration.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
	public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        	String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        	
        	if (registrationId.equals("")) {
        		Log.i("com.lanbelix.app.base", "Registration not found.");
        	        return "";
        	        	}
        	// Check if app was updated; if so, it must clear the registration ID
        	// since the existing regID is not guaranteed to work with the new
        	// app version.
        	int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        	int currentVersion = getAppVersion(context);
        	if (registeredVersion != currentVersion) {
        		Log.i("com.lanbelix.app.base", "App version changed.");
        	        return "";
        	        	}
        	
        	Log.i("com.lanbelix.app.base", "Registration id:" + registrationId);
        	        	
        	return registrationId;

	}
	
	/**
	 * Any other code that opens preferences under the package name shares this file and its keys.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
	    // The registration ID is persisted in shared preferences named after the package.
	    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("com.lanbelix.app.base", "Saving regId on app version " + appVersion);
        // The ID and the version are written in one edit so they stay paired. commit() writes
        // synchronously and its result is ignored.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
}
