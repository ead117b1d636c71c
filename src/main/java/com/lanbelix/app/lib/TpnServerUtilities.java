/*
 * Registers and removes this device's notification subscriptions on a push server through
 * form-encoded HTTPS POST requests. Every public method builds a parameter map, gets its address
 * from getServerURL and sends it through post, which throws IOException on any status other than
 * 200. The two register methods retry up to five times with a doubling delay. The unregister
 * methods try once and swallow the failure. After a result, most paths call AppSettings.save on
 * success or AppSettings.load on failure, and the user-id-only unregister calls neither.
 */
package com.lanbelix.app.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 * Helper class used to communicate with the TPN server.
 */
public class TpnServerUtilities {

	/**
	 * Sent as custom headers by post, together with a fixed namespace header. No header is added
	 * unless both user and password are non-null.
	 */
	private static String user = null;
	private static String password = null;

	/**
	 * Builds the server URL for the given operation path.
	 */
	private static String getServerURL(Context context, String op) {
		PreferenceManager.getDefaultSharedPreferences(context);
		String SERVER_URL = "https://" + ((ConfigManager.getDev()) ? "tpn-dev.example" : "tpn.example") + op;
		Log.i("com.lanbelix.app.base", SERVER_URL);
		return SERVER_URL;
	}

	/**
	 * There are five attempts, so there are at most four sleeps. The first sleep is 2000 plus 0 to
	 * 999 ms, and it doubles each time. A start of 2500 waits 2500, 5000, 10000 and 20000 ms, 37.5
	 * s in all. The total wait runs from 30 s to about 45 s.
	 */
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public TpnServerUtilities() {
	}

	/**
	 * Blocks the calling thread for the network request and the retry sleeps. It returns true as
	 * soon as one POST gets status 200.
	 */
	public static boolean register(final Context context, final String regid, final String codigo_notificacao, final String pais) {
		Log.i("com.lanbelix.app.base", "Registering device [regId = " + regid + ", notificationId = " + codigo_notificacao + "]");
		String serverUrl = getServerURL(context, "/tpn/register/add");
		Map<String, String> params = new HashMap<String, String>();
		params.put("notificacao", codigo_notificacao);
		params.put("usuario", regid);
		params.put("provedor", "GOOGLE");
		params.put("pais", pais);
		// Gives "APPCREATOR-" followed by the upper-cased TPN app name, so an app name of "news"
		// becomes "APPCREATOR-NEWS".
		params.put("app", "APPCREATOR-%1$s".replace("%1$s", AppSettings.getTPNApp().toUpperCase()));

		// As the server might be down, we will retry it a couple times.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("com.lanbelix.app.base", "Attempt #" + i + " to register.");
			try {
				post(serverUrl, params);

				Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = " + codigo_notificacao + "] registerd!");
				AppSettings.save();
				return true;

			} catch (IOException e) {

				Log.e("com.lanbelix.app.base", "Failed to register on attempt " + i, e);
				// After the last failed attempt, the loop exits without sleeping, so no delay
				// follows the final failure.
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d("com.lanbelix.app.base", "Sleeping for " + backoff + " ms before retry.");
					Thread.sleep(backoff);
				} catch (InterruptedException ie) {
					Log.d("com.lanbelix.app.base", "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so callers can still see it. This path returns
					// false without calling AppSettings.load, unlike the path that runs out of
					// retries.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		Log.d("com.lanbelix.app.base", "Register fails!");
		// Reached only after all five attempts have thrown IOException.
		AppSettings.load();
		return false;
	}
	/**
	 * The codes are joined so the single map value expands into repeated fields in the body, e.g.
	 * ["1","2"] gives "notificacao=1&notificacao=2". An empty list sends "notificacao=" with no
	 * value. This only works because post does not URL-encode values.
	 */
	public static boolean register(final Context context, final String regid, final ArrayList<String> codigo_notificacao, final String pais) {
		Log.i("com.lanbelix.app.base", "Registering device [regId = " + regid + ", notificationId = " + codigo_notificacao + "]");
		String serverUrl = getServerURL(context, "/tpn/register/add");
		Map<String, String> params = new HashMap<String, String>();
		{
			String notificacoes = "";
			// c is empty for the first code and becomes the separator afterwards, so the joined
			// string never starts with one.
			String c = "";
			// A null list throws NullPointerException here, before any request is sent.
			for(int i=0; i< codigo_notificacao.size(); i++){
				notificacoes += c+ codigo_notificacao.get(i); 
				c="&notificacao=";
			}
			params.put("notificacao", notificacoes);
		}
		params.put("usuario", regid);
		params.put("provedor", "GOOGLE");
		params.put("pais", pais);
		params.put("app", "APPCREATOR-%1$s".replace("%1$s", AppSettings.getTPNApp().toUpperCase()));

		// As the server might be down, we will retry it a couple times.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d("com.lanbelix.app.base", "Attempt #" + i + " to register.");
			try {
				post(serverUrl, params);

				Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = " + codigo_notificacao + "] registerd!");
				AppSettings.save();
				return true;

			} catch (IOException e) {

				Log.e("com.lanbelix.app.base", "Failed to register on attempt " + i, e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d("com.lanbelix.app.base", "Sleeping for " + backoff + " ms before retry.");
					Thread.sleep(backoff);
				} catch (InterruptedException ie) {
					Log.d("com.lanbelix.app.base", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
		// Same outcome as the single-code overload. Reached only when every attempt failed, not
		// when the thread was interrupted.
		AppSettings.load();
		Log.d("com.lanbelix.app.base", "Register fails!");
		return false;
	}

	/**
	 * Makes a single attempt with no retry. A failure is logged and reloads AppSettings but is not
	 * reported to the caller.
	 */
	public static void unregister(final Context context, final String regid, final ArrayList<String> codigo_notificacao) {
		Log.i("com.lanbelix.app.base", "Unregistering app notification [regId = " + regid + ", notificationId = " + codigo_notificacao + "]!");
		String serverUrl = getServerURL(context, "/tpn/register/remove");
		Map<String, String> params = new HashMap<String, String>();
		{
			String notificacoes = "";
			String c = "";
			for(int i=0; i< codigo_notificacao.size(); i++){
				notificacoes += c+ codigo_notificacao.get(i);
				// The separator repeats the field name, so ["7","9"] becomes the body fragment
				// "codigo_notificacao=7&codigo_notificacao=9".
				c="&codigo_notificacao=";
			}
			params.put("codigo_notificacao", notificacoes);
		}
		params.put("usuario", regid);

		try {
			post(serverUrl, params);
			
			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+codigo_notificacao+"] unregistered!");
			AppSettings.save();
		} catch (IOException e) {
			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+codigo_notificacao+"] unregister fail!");
			AppSettings.load();
		}
	}
	public static void unregister(final Context context, final String regid, final String codigo_notificacao) {
		Log.i("com.lanbelix.app.base", "Unregistering app notification [regId = " + regid + ", notificationId = " + codigo_notificacao + "]!");
		String serverUrl = getServerURL(context, "/tpn/register/remove");
		Map<String, String> params = new HashMap<String, String>();
		// A null code leaves the field out entirely, so the request carries only usuario.
		if(codigo_notificacao != null) {
			params.put("codigo_notificacao", codigo_notificacao);	
		}
		params.put("usuario", regid);

		try {
			post(serverUrl, params);
			AppSettings.save();
			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+codigo_notificacao+"] unregistered!");
		} catch (IOException e) {
			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+codigo_notificacao+"] unregister fail!");
			AppSettings.load();
		}
	}
	/**
	 * Removes by user id alone. Unlike the other overloads, it calls neither AppSettings.save nor
	 * AppSettings.load on either outcome.
	 */
	public static void unregister(final Context context, final String regid) {
		Log.i("com.lanbelix.app.base", "Unregistering app notification [regId = " + regid + ", notificationId = " + "" + "]!");
		String serverUrl = getServerURL(context, "/tpn/register/remove");
		Map<String, String> params = new HashMap<String, String>();

		params.put("usuario", regid);

		try {
			post(serverUrl, params);

			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+""+"] unregistered!");
		} catch (IOException e) {
			Log.d("com.lanbelix.app.base", "TPN Server - app notification [regId = " + regid + ", notificationId = "+""+"] unregister fail!");
		}
	}
	

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param endpoint
	 *            POST address.
	 * @param params
	 *            request parameters.
	 * 
	 * @throws IOException
	 *             propagated from POST.
	 */
	private static void post(String endpoint, Map<String, String> params) throws IOException {

		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			// Turns the checked exception into an unchecked one. It is not an IOException, so it
			// escapes the retry loops in register instead of being retried.
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v("com.lanbelix.app.base", "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The byte count must be known before the output stream is opened. It matches the body
			// bytes exactly, which lets the request stream without buffering.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			if (user != null && password != null) {
				conn.setRequestProperty("x-ceng-user", user);
				conn.setRequestProperty("x-ceng-key", password);
				conn.setRequestProperty("x-ceng-nspace", "Terra");
			}
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// handle the response
			int status = conn.getResponseCode();
			conn.getResponseMessage();

			// Any status other than 200, including other 2xx codes, counts as a failure.
			if (status != 200) {
				// Error statuses (400 and up) have their body on the error stream, which can be
				// null. Other statuses are read from the normal input stream. The body is only
				// logged before the exception is thrown.
				InputStream stream = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
				if (stream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					String line = null;

					while ((line = reader.readLine()) != null) {
						TBLog.d("com.lanbelix.app.base", line);
					}
					reader.close();
				}

				throw new IOException("Post failed with error code " + status + " - " + conn.getResponseMessage());
			}
		} finally {
			// Runs on success and on every exception path, so the connection is released even when
			// post throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
