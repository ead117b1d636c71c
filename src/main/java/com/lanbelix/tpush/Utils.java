/*
 * Static helpers for a push client: turning a Bundle into a compact text string and back, fetching
 * a notification image over HTTP, reading manifest meta-data, and producing device, app and time
 * details. serializeBundle and deserializeBundle are inverses: Parcel bytes are gzip-compressed
 * and then Base64-encoded, and decoding runs those steps backwards. getUID is the only method with
 * persistent state, and it reads and writes the stored ID through DataManager. Most helpers
 * swallow failures and return null, an empty string or zero instead of throwing.
 */
package com.lanbelix.tpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanbelix.tpush.util.DataManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {

	/**
	 * Marshals the bundle through a pooled Parcel, gzips the bytes and Base64-encodes them. The
	 * gzip stream must be closed before toByteArray, because the trailer and any buffered bytes
	 * are only written on close. Returns null if compression throws.
	 */
	public static String serializeBundle(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeBundle(bundle);
			ByteArrayOutputStream oos = new ByteArrayOutputStream();
			GZIPOutputStream gzipper = new GZIPOutputStream(new BufferedOutputStream(oos));
			gzipper.write(parcel.marshall());
			gzipper.close();
			return Base64.encodeToString(oos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parcel.recycle();
		}
		return null;
	}

	/**
	 * Base64-decodes, gunzips in 1024-byte chunks, then unmarshalls into a Parcel and reads the
	 * bundle back. Returns null on an IOException, such as input that is not gzip data.
	 */
	public static Bundle deserializeBundle(String message) {
		Parcel parcel = Parcel.obtain();
		try {
			GZIPInputStream gzipper;

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len;

			gzipper = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(message, Base64.DEFAULT)));
			while ((len = gzipper.read(buffer)) != -1)
				out.write(buffer, 0, len);

			gzipper.close();

			parcel.unmarshall(out.toByteArray(), 0, out.size());
			// unmarshall leaves the read position at the end of the data, so without rewinding,
			// readBundle would start past the loaded bytes.
			parcel.setDataPosition(0); // This is important

			return parcel.readBundle();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parcel.recycle();
		}
		return null;
	}

	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		src = src.replace("///", "/").replace("//", "/")
				.replace("http:/", "http://")
				.replace("https:/", "https://");
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			return null;
		} catch (Throwable e) {
			return myBitmap;
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Throwable ignored) {

			}
		}
		return myBitmap;
	}



	/**
	 * A missing key, or one mapped to null, yields an empty string.
	 */
	public static String getData(Bundle payload, String key) {
		return payload.getString(key, "");
	}

	public static String getApiKey(Context context) {
		return getMetaDataKey(context, "com.lanbelix.tpush.app_key");
	}

	public static String getIsDebug(Context context) {
		return getMetaDataKey(context, "com.lanbelix.tpush.debug");
	}

	/**
	 * The extra catch turns any other failure into 0, the same result as an absent entry.
	 */
	public static int getNotifColor(Context context) {
		try {
			return getIntMetaDataKey(context, "com.lanbelix.tpush.notif_color", 0);
		} catch (Exception e ) {

		}
		return 0;
	}

	public static String getAppId(Context context) {
		return getMetaDataKey(context, "com.lanbelix.tpush.app_id");
	}

	public static String getSmartKey(Context context) {
		return getMetaDataKey(context, "com.lanbelix.tpush.smart_key");
	}


	/**
	 * Returns "" only when the package lookup fails or there is no meta-data bundle (the
	 * NullPointerException case). If the meta-data lacks the key, getString gives null, so callers
	 * can get either value.
	 */
	private static String getMetaDataKey(Context context, String key) {
		String value = ""; //default value
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
		}
		return value;
	}

	/**
	 * Bundle.getInt without a default gives 0 for a missing key, so defaultValue is returned only
	 * when the lookup throws.
	 */
	private static int getIntMetaDataKey(Context context, String key, int defaultValue) {
		int value = defaultValue; //default value
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData.getInt(key);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
		}
		return value;
	}

	/**
	 * @return Returns a string containing the release version of the Android OS.
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @param context
	 * @return Returns the application version name, or an empty string if the package is not found.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {

			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Returns the stored UID if there is one. Otherwise uses android.os.Build.SERIAL, or the
	 * advertising ID when the serial is unknown, falling back to a random UUID. The result is stored.
	 * 
	 * @param context
	 * @return a unique ID.
	 */
	public static String getUID(Context context) {
		String uid = "";

		try {
			uid = DataManager.getuid(context);
			if (uid != null && !uid.trim().isEmpty()) {
				return uid;
			}

			uid = Build.SERIAL;

			if (uid.equals(Build.UNKNOWN)) {
				uid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			}

			if (uid == null || uid.trim().isEmpty())
				uid = UUID.randomUUID().toString();

		} catch (Exception e) {
			uid = UUID.randomUUID().toString();
			e.printStackTrace();
		}
		// Reached only when no stored ID existed, so a derived ID is saved and later calls return
		// it early.
		DataManager.setuid(context, uid);
		return uid;
	}

	/**
	 * @return Milliseconds since January 1, 1970
	 */
	public static String getCurrentUnixTime() {

		long timestamp = System.currentTimeMillis();
		return String.valueOf(timestamp);

	}

	/**
	 * @return the current date and time formatted as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return df.format(date);
	}

	/**
	 * @param soon
	 *            milliseconds to add to the current time
	 * @return the resulting date and time formatted as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateTime(int soon) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		// soon is an int count of milliseconds, so 60000 moves the time one minute ahead. The int
		// range limits the offset to about 24.8 days.
		date.setTime(date.getTime() + soon);
		return df.format(date);
	}

	/**
	 * Any string containing a colon counts, so "tel:123" gives true and "example.com/page" gives
	 * false.
	 */
	public static Boolean isUri(String uri) {
		if (uri.indexOf(":") == -1)
			return false;
		else
			return true;
	}

	public static String getBuildModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// With maker "Acme", model "Acme X1" is returned as is and model "X1" becomes "Acme X1".
		// The prefix check is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * @param value
	 * @return true if value is a valid string
	 */
	public static boolean hasValue(Object value) {
		// String.equals is used against the object, so only the String values "", "0" and "null"
		// are rejected; an Integer 0 gives true.
		if (value == null) {
			return false;
		} else if ("".equals(value)) {
			return false;
		} else if ("0".equals(value)) {
			return false;
		} else if ("null".equals(value)) {
			return false;
		}
		return true;
	}

	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A label resource id of 0 means the label is stored as plain text in nonLocalizedLabel.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}
}
