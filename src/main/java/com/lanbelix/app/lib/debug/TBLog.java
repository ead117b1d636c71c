/*
 * Gates Android logging behind the static EXTENDED_LOG flag: debug and info messages are written
 * only while it is true, and warnings and errors always reach the log.
 */
package com.lanbelix.app.lib.debug;

import android.util.Log;

public class TBLog {

	public static boolean EXTENDED_LOG = false;

	public static void d(String TAG, String MSG) {
		if (EXTENDED_LOG) {
			Log.d(TAG, MSG);
		}
	}

	public static void i(String TAG, String MSG) {
		if (EXTENDED_LOG) {
			Log.i(TAG, MSG);
		}
	}

	public static void w(String TAG, String MSG) {
		Log.w(TAG, MSG);
	}

	public static void e(String TAG, String MSG, Throwable e) {
		Log.e(TAG, MSG, e);
	}
}
