package com.lanbelix.tpush;

import android.util.Log;

/**
 * Logging of the push classes under the tag "TPUSH". i is written only when TPushApi.isDebug() (meta-data
 * com.lanbelix.tpush.debug = "trr_true"); e always is.
 */
public class TPushLog {

    static final String TAG = "TPUSH";

    public static void i(String message) {
        if (TPushApi.isDebug()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
