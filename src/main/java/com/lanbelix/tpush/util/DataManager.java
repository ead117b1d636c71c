/*
 * Static getters and setters over the default SharedPreferences, reached through the application
 * context, so any Context reads the same store. Each key starts with "tpush_". Every setter that
 * writes uses commit, so the value is on disk when the call returns. getAppId and getNotifColor
 * fill a missing value from Utils and cache it, while the notification id is a fixed value and is
 * not stored.
 */
package com.lanbelix.tpush.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanbelix.tpush.Utils;

public class DataManager {
    public static String getToken(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        // "" when no token has been saved.
        return sp.getString("tpush_token", "");
    }

    public static void setToken(Context con, Object value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        // The value is cast to String, so a non-String argument throws ClassCastException.
        editor.putString("tpush_token", (String) value);
        // commit blocks until written; its success result is ignored.
        editor.commit();

    }

    public static void setEnabledNotification(Context con, boolean val)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tpush_enabled_notification", val);
        editor.commit();
    }

    public static boolean getEnabledNotification(Context con)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        // Defaults to true, so notifications count as enabled until turned off.
        return sp.getBoolean("tpush_enabled_notification", true);
    }

    public static boolean isLicenseSmartToken(Context con)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        // Defaults to false until set.
        boolean value = sp.getBoolean("tpush_enabled_license_smart", false);
        return value;
    }

    public static void setLicenseSmartToken(Context con, boolean val)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("tpush_enabled_license_smart", val);
        editor.commit();
    }

    public static void setAppID(Context con, Object value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_appid", (String) value);
        editor.commit();
    }

    public static String getAppId(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        String value = sp.getString("tpush_appid", "");
        // An empty stored id means not set: the id is asked from Utils.getAppId and cached only
        // when non-empty, so an empty result is fetched again on the next call.
        if (value.equals("")) {
            value = Utils.getAppId(con);
            if (!value.equals(""))
                setAppID(con, value);
        }
        return value;
    }

    public static void setNotificationLastId(Context con, int LastId) {
        // the last notification id is not stored
    }

    public static int getNotificationLastId(Context con) {
        // always the same fixed id
        int notifyId = 550;
        return notifyId;
    }

    public static int getNotifColor(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        // -1 marks "not stored". The color int -1 is opaque white (0xFFFFFFFF), so that color is
        // never cached and goes through Utils on every call.
        int col = sp.getInt("tpush_color", -1);

        if (col == -1) {
            col = Utils.getNotifColor(con);
            // Caches the Utils color so later calls read it from preferences.
            setNotifColor(con, col);
        }
        return col;
    }

    public static void setNotifColor(Context con, int col) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("tpush_color", col);
        editor.commit();
    }

    /**
     * The OS version, app version and device model pairs each read back "" until first set.
     */
    public static void setOsVersion(Context con, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_osversion", value);
        editor.commit();
    }

    public static String getOsVersion(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        return sp.getString("tpush_osversion", "");
    }

    public static void setAppVersion(Context con, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_appversion", value);
        editor.commit();
    }

    public static String getAppVersion(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        return sp.getString("tpush_appversion", "");
    }

    public static void setDeviceModel(Context con, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_devicemodel", value);
        editor.commit();
    }

    public static String getDeviceModel(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        return sp.getString("tpush_devicemodel", "");
    }

    public static void setSmartID(Context con, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_smartid", value);
        editor.commit();
    }


    /**
     * Returns "" until setSmartID has stored a value.
     */
    public static String getSmartID(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        String value = sp.getString("tpush_smartid", "");
        return value;
    }

    public static void setuid(Context con, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("tpush_uid", value);
        editor.commit();
    }

    public static String getuid(Context con) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext());
        // "" until setuid has stored a value.
        return sp.getString("tpush_uid", "");
    }
}
