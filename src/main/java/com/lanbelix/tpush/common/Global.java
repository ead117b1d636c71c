/*
 * Static helpers shared by the push screens. They store strings in the private APP_PUSH_SETTINGS
 * preferences, give the screen size, URL-encode text, load an asset, cancel the push notification,
 * and check whether the device is unlocked with the screen on. CleanNotification cancels only the
 * notification that uses NotificationID.
 */
package com.lanbelix.tpush.common;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Global {

    /**
     * A notification shown under any other id is not cleared by CleanNotification.
     */
    public static int NotificationID = 989898;

    public static void SetValue(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PEFRERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        // commit writes synchronously and returns only after the value is saved.
        editor.commit();
    }

    public static String GetValue(Context context, String key, String def) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PEFRERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, def);
    }

    public static int getWidthScreen(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightScreen(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Encodes text for query strings, so "a b&c" becomes "a+b%26c". The empty-string fallback
     * applies only if UTF-8 is unsupported.
     */
    public static String EncodeURL(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        }
        catch (UnsupportedEncodingException ex) {

        }
        return "";
    }

    public static String loadJSONFromAsset(Context mContext) {
        String json = null;
        try {

            InputStream is = mContext.getAssets().open("Operadoras.json");

            // The buffer is sized from available() and filled by a single read; an IOException
            // returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {

            ex.printStackTrace();

            return null;

        }

        return json;

    }

    public static void CleanNotification(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NotificationID);
        } catch (Exception e) {
            Log.e("appPush", "Clean notification: " + e.getMessage());
        }
    }

    public static boolean IsAwake(Context context) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isAwake = false;

        // A showing keyguard counts as not awake even if the screen is on.
        if( myKM.inKeyguardRestrictedInputMode()) {
            Log.d("appPush","Locked");
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = false;
            // isInteractive exists from API 20, so older releases use isScreenOn.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = powerManager.isScreenOn();
            } else {
                isScreenOn = powerManager.isInteractive();
            }

           if (isScreenOn) {
               isAwake = true;
               Log.d("appPush", "Awaked");
           } else {
                Log.d("appPush", "Locked2");
           }
        }
        return isAwake;
    }

    /**
     * Callback pair for work that reports success or failure.
     */
    public interface GlobalInterface {
        void onComplete();
        void onError();
    }

}
