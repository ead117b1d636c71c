/*
 * Runs validation, verification and unsubscription exchanges for an msisdn against a remote
 * service, keeping the results in a stateful object. Callers configure it with the setters, call
 * one of the three operations, then read getCode, getURL, getMsisdn and isEnabled. Each operation
 * encrypts the msisdn if one is set and posts it through the application cache with NETWORK_ONLY.
 * It keeps following "redirect" replies and records the outcome in the "<package>.data"
 * SharedPreferences. Validation and Verification skip the network while a stored timestamp is
 * still within its window. A completed exchange ends with a local broadcast.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.services.TPNRegisterNotificationService;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedCMS {

	public enum ValidationCode{
		OK,
		NOK,
		NOMSISDN,
		PA,
		ERROR,
		INVALIDPIN,
		REDIRECT,
		PIN
	}
	
	private Context context;
	private boolean enabledPin;
	/**
	 * msisdn holds the caller's input before an operation. It is replaced by encrypted,
	 * server-returned or stored values during the operation, so a later call that does not call
	 * set_msisdn again works on that replaced value.
	 */
	private String msisdn, code, pin, idusrtype, operator, partner, service,operatorType;
	/**
	 * _enabled is true only when the latest operation actually started a network request.
	 */
	private boolean _enabled, subscription, _resetIfOK, _changeMSISDN;
	private String url;

	public FeedCMS(Context context, boolean pEnabledPin) {
		this.context = context;		
		this.enabledPin = pEnabledPin;
		// "-error-" stays the code until an operation sets one.
		this.code = "-error-";
		this._enabled = false;
		this.subscription = false;
		this._resetIfOK = false;
		this._changeMSISDN = false;
	}
	
	public String getCode() {
		// Every comparison below goes through this method, so "OK" and "ok" from the server count
		// the same.
		return code.toLowerCase();
	}

	public String getURL() {
		return this.url;
	}

	public void set_subscription(boolean pSubscription) {
		subscription = pSubscription;
	}
	
	public void setResetIfOK(boolean pReset) {
		_resetIfOK = pReset;
	}
	
	public void set_enabledPin(boolean enabledPin) {
		this.enabledPin = enabledPin;
	}

	public void set_msisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void set_operatorType(String operatorType) {
		this.operatorType = operatorType;
	}

	public void set_idusrtype(String idusrtype) {this.idusrtype = idusrtype;}

	public void set_operator(String operator) {this.operator = operator;}

	public void set_partner(String partner) {this.partner = partner;}

	public void set_service(String service) {this.service = service;}

	public void setChangeMSISDN(boolean changed) {
		this._changeMSISDN = changed;
	}
	public String getMsisdn() {
		return msisdn;
	}

	public void set_pin(String pin) {
		this.pin = pin;
	}

	public boolean isEnabled() {
		return this._enabled;
	}

	public void Validation() {

		_enabled = false;

		// With validation turned off in the app definition, the result is "ok" at once.
		// Preferences, the network and _enabled are left untouched.
		if (!ConfigManager.getConfig(context.getApplicationContext()).getAppDefinition().validation.enabled) {
			code = "ok";
			return;
		}

		String path1 = null;

		path1 = "validation/" + ConfigManager.getProjectId() + "/";

		HashMap<String, String> params = new HashMap<String, String>();

		SharedPreferences _sp = ((TerraLApplication) context.getApplicationContext()).getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE);
		long lasttime = _sp.getLong("validation.lasttime", 0);
		long lasttimeMsisdn = _sp.getLong("validation.lasttimeMsisdn", 0);
		String currentMsisdn = _sp.getString("validation.msisdn", "");

		String protocol = "http://";
		String msisdnOpen="";
		// Parameters are filled and the protocol is switched to https only when an msisdn is set.
		// Without one, the request goes over http with an empty parameter map; the "third" check
		// below relies on that empty map.
		if (Utilities.hasValue(msisdn)) {
			// The plain input is kept here for the reset branch, because msisdn is overwritten
			// next.
			msisdnOpen=msisdn;
			try {
				// If encryption throws, the plain value is sent as-is after the newline strip.
				msisdn = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(), msisdn);
			} catch (Exception e) {

			}
			msisdn = msisdn.replace("\n", "").trim();
			params.put("msisdn", Utilities.EncodeURL(msisdn));
			params.put("operatorType", Utilities.EncodeURL(operatorType));
			// The s, o and p parameters are added only together with a non-empty idusrtype.
			if (idusrtype != null && !idusrtype.isEmpty()) {
				params.put("idusrtype", Utilities.EncodeURL(idusrtype));
				params.put("s", Utilities.EncodeURL(service));
				params.put("o", Utilities.EncodeURL(operator));
				params.put("p", Utilities.EncodeURL(partner));
			}
			// "value" is added only when a PIN is present, so the pin command can be sent without
			// one.
			if (enabledPin) {
				params.put("command", "pin");
				if (Utilities.hasValue(pin)) {
					params.put("value", Utilities.EncodeURL(pin));
				}
			}
			if (subscription) {
				params.put("subscription", "true");
			} else {
				params.put("subscription", "false");
			}
			protocol="https://";
		}

		// a recent validation is still valid for the configured interval (hours)
		if ((lasttime > 0 & !_changeMSISDN && (lasttime + (long) ConfigManager.getConfig(context.getApplicationContext()).getAppDefinition().validation.interval * 60 * 60 * 1000 > System.currentTimeMillis()))) {

					// This is the skip window. For example, an interval of 24 skips the request
					// for 24 × 3,600,000 = 86,400,000 ms after the last "ok". msisdn then becomes
					// the stored encrypted value and _enabled stays false. setChangeMSISDN(true)
					// forces a request.
					code = "ok";
					msisdn = currentMsisdn;
					return;
		}
		else {

			try {
				// Set before the request, so isEnabled reports true even if the request then
				// fails.
				_enabled = true;
				TerraLApplication application = (TerraLApplication) context.getApplicationContext();

				// Posts to "validation/<projectId>/" under "/sc-app/app/" with the chosen
				// protocol, with no fallback to cached data.
				String _respValidation = application.getCache().post(path1, CacheManager.CacheType.NETWORK_ONLY, params,protocol, "/sc-app/app/");

				JSONObject json = new JSONObject(_respValidation);

					// A missing "msisdn" gives "", which decides between the two storage branches
					// below. "reset" is read only from this first reply, not from redirects.
					code = json.has("code") ? json.getString("code") : "-error-";
					url = json.has("url") ? json.getString("url") : "";
					msisdn = json.has("msisdn") ? json.getString("msisdn") : "";
					String reset = json.has("reset") ? json.getString("reset") : "";

				TBLog.d("com.lanbelix.app.base", "Code Respuesta >> " + code);
				// Each redirect posts to the returned url with an empty body. The loop ends only
				// when the code is something other than "redirect".
				while (getCode().equals("redirect"))
				{
					_respValidation = application.getCache().post(url, CacheManager.CacheType.NETWORK_ONLY, "");
					json = new JSONObject(_respValidation);

					code = json.has("code") ? json.getString("code") : "-error-";
					url = json.has("url") ? json.getString("url") : "";
					msisdn = json.has("msisdn") ? json.getString("msisdn") : "";

					TBLog.d("com.lanbelix.app.base", "Respuesta Redirect>> " + code);
				}

				// response1 becomes false only when the app definition's extra JSON sets
				// validation.third, no parameters were sent, and the code is exactly lowercase
				// "nok". In that case the returned msisdn goes to the ".prefill" keys. A missing
				// or unparsable extra leaves it true.
				Boolean response1=true;
				try {

					JSONObject jsonData = new JSONObject(ConfigManager.getConfig().getAppDefinition().extra);
					JSONObject jsonObject = new JSONObject(jsonData.get("definition").toString());
					JSONObject jsonObjectValidation = new JSONObject(jsonObject.get("validation").toString());
					if (jsonObjectValidation.getBoolean("third") && params.size() == 0 && "nok".equals(code))
					{
						response1 = false;
					}
				}
				catch (JSONException e)
				{
					response1=true;
				}

				if (Utilities.hasValue(msisdn) ) {
					TBLog.d("com.lanbelix.app.base", "msisdn Respuesta >> " + msisdn);
					try {

						// The returned msisdn is decrypted with the user-agent key, then
						// re-encrypted with the config's "duid" attribute. This is the form kept
						// in preferences and compared with currentMsisdn. Any failure here is
						// swallowed and nothing is stored.
						msisdn = Cipher.decryptString(ConfigManager.getCustomUserAgent(),msisdn);
						TBLog.d("com.lanbelix.app.base", "msisdn decry>> " + msisdn);
						msisdn = Cipher.encryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"), msisdn);

						// The msisdn and its timestamp are written only when the value differs
						// from the stored one.
						if (!currentMsisdn.equals(msisdn))
						{
							if (response1) {
									SharedPreferences.Editor editor = _sp.edit();
									editor.putString("validation.msisdn", msisdn.replace("\n", "").trim());
									editor.putLong("validation.lasttimeMsisdn", System.currentTimeMillis());
									editor.commit();
							}
							else
							{
								SharedPreferences.Editor editor = _sp.edit();
								editor.putString("validation.msisdn.prefill", msisdn.replace("\n", "").trim());
								editor.putLong("validation.lasttimeMsisdn.prefill", System.currentTimeMillis());
								editor.commit();
							}
						}
					} catch (Exception e) {

					}
				}
				else {
					// If the reply has no msisdn but the code is "ok" and the server sent reset
					// "1" or setResetIfOK(true) was called, the caller's own plain input is
					// encrypted and stored.
					if ((getCode().equals("ok") & (reset.equals("1") || _resetIfOK))) {

						String encryptedMsisdn = Cipher.encryptString((String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"), msisdnOpen);
						SharedPreferences.Editor editor = _sp.edit();
						editor.putString("validation.msisdn", encryptedMsisdn.replace("\n", "").trim());
						editor.putLong("validation.lasttimeMsisdn", System.currentTimeMillis());
						editor.commit();
					}
				}

				// "ok" starts a new skip window and marks notifications as signed; any other code
				// marks them unsigned. Both paths restart TPNRegisterNotificationService with
				// NOTIF_CLEAR.
				if (getCode().equals("ok")) {

					SharedPreferences.Editor editor = _sp.edit();

					editor.putLong("validation.lasttime", System.currentTimeMillis());
					editor.commit();

						AppSettings.setNotificationSigned(true);
						AppSettings.setNotificationUnsigned(false);

						Intent mIntentHW = new Intent(context, TPNRegisterNotificationService.class);
						mIntentHW.putExtra("NOTIF_CLEAR", true);
						context.startService(mIntentHW);
				} else {
					AppSettings.setNotificationSigned(false);
					AppSettings.setNotificationUnsigned(true);

					Intent mIntentHW = new Intent(context, TPNRegisterNotificationService.class);
					mIntentHW.putExtra("NOTIF_CLEAR", true);
					context.startService(mIntentHW);
				}

                // The menu-update broadcast goes out only when the whole exchange finished without
                // an exception.
                Intent mIntent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_MENU");

                LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Network failures set the code to "network_exception". JSON and other failures
				// leave the code as it was last set.
				code = "network_exception";
			} catch (IOException e) {
				e.printStackTrace();
				code = "network_exception";
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Works like Validation against "msisdn/<projectId>", but with no config check and no operator
	 * or subscription parameters. Its fixed window is measured from lasttimeMsisdn, and it
	 * requires a non-empty stored msisdn.
	 */
	public void Verification() {

		_enabled = false;

		String path1 = null;

		path1 = "msisdn/" + ConfigManager.getProjectId();

		HashMap<String, String> params = new HashMap<String, String>();

		SharedPreferences _sp = ((TerraLApplication) context.getApplicationContext()).getSharedPreferences(context.getPackageName() + ".data", Context.MODE_PRIVATE);
		long lasttimeMsisdn = _sp.getLong("validation.lasttimeMsisdn", 0);
		String currentMsisdn = _sp.getString("validation.msisdn", "");
		String protocol = "http://";

		if (Utilities.hasValue(msisdn)) {

			try {
				msisdn = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(), msisdn);
			} catch (Exception e) {

			}
			msisdn = msisdn.replace("\n", "").trim();

			params.put("msisdn", Utilities.EncodeURL(msisdn));

			if (enabledPin) {
				params.put("command", "pin");
				if (Utilities.hasValue(pin)) {
					params.put("value", Utilities.EncodeURL(pin));
				}
			}
			protocol="https://";
		}

		// a verified msisdn stays valid for 720 hours
		if (lasttimeMsisdn > 0 && Utilities.hasValue(currentMsisdn) && lasttimeMsisdn + 720L * 3600000L > System.currentTimeMillis()) {
				// 720 × 3,600,000 = 2,592,000,000 ms, which is 30 days. The L suffixes keep this
				// in long range, since it exceeds the int maximum of 2,147,483,647.
				code = "ok";
				msisdn = currentMsisdn;
				return;
		}
		else {

			try {

				_enabled = true;

				TerraLApplication application = (TerraLApplication) context.getApplicationContext();
				String _respValidation = application.getCache().post(path1, CacheManager.CacheType.NETWORK_ONLY, params,protocol,"/sc-app/app/");

				String rta = System.getProperty("http.agent");

				JSONObject json = new JSONObject(_respValidation);

				code = json.has("code") ? json.getString("code") : "-error-";
				url = json.has("url") ? json.getString("url") : "";
				msisdn = json.has("msisdn") ? json.getString("msisdn") : "";

				TBLog.d("com.lanbelix.app.base", "Code Respuesta >> " + code);
				while (getCode().equals("redirect"))
				{
					_respValidation = application.getCache().post(url, CacheManager.CacheType.NETWORK_ONLY, "");
					json = new JSONObject(_respValidation);

					code = json.has("code") ? json.getString("code") : "-error-";
					url = json.has("url") ? json.getString("url") : "";
					msisdn = json.has("msisdn") ? json.getString("msisdn") : "";

					TBLog.d("com.lanbelix.app.base", "Respuesta Redirect>> " + code);
				}

				if (Utilities.hasValue(msisdn) ) {
					TBLog.d("com.lanbelix.app.base", "msisdn Respuesta >> " + msisdn);
					try {

						msisdn = Cipher.decryptString(ConfigManager.getCustomUserAgent(),msisdn);
						TBLog.d("com.lanbelix.app.base", "msisdn decry>> " + msisdn);
						msisdn = Cipher.encryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"), msisdn);

						// Unlike Validation, this stores the msisdn without touching its
						// timestamp; the timestamp is set only on "ok" below.
						if (!currentMsisdn.equals(msisdn))
						{
							SharedPreferences.Editor editor = _sp.edit();
							editor.putString("validation.msisdn", msisdn.replace("\n", "").trim());
							editor.commit();
						}
					} catch (Exception e) {

					}
				}

				// Only "ok" restarts the 720-hour window.
				if (getCode().equals("ok")) {
					SharedPreferences.Editor editor = _sp.edit();

					editor.putLong("validation.lasttimeMsisdn", System.currentTimeMillis());
					editor.commit();
					long lt = _sp.getLong("validation.lasttimeMsisdn", 0);
				}

				// notify fragments to update
				Intent mIntent = new Intent("com.lanbelix.base.UPDATE_FRAGMENTS");
				// Listeners of UPDATE_FRAGMENTS receive type_update 1. Exceptions here skip the
				// broadcast and leave the code unchanged.
				Bundle bundle = new Bundle();
				bundle.putInt("type_update", 1);
				mIntent.putExtras(bundle);

				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Manda la información de desuscripción al endpoint.
	 */
	public void Unsubscription() {

		_enabled = false;

		String path1 = null;

		// Unlike Validation, the path has no trailing slash. The request is always sent over
		// https, with no time window.
		path1 = "validation/" + ConfigManager.getProjectId();

		HashMap<String, String> params = new HashMap<String, String>();

		SharedPreferences _sp = ((TerraLApplication)context.getApplicationContext()).getSharedPreferences(context.getPackageName()+".data", Context.MODE_PRIVATE);
		long lasttimeMsisdn = _sp.getLong("validation.lasttimeMsisdn", 0);
		String currentMsisdn = _sp.getString("validation.msisdn", "");
		if (Utilities.hasValue(msisdn)) {
			try {
				// msisdn is expected in the stored "duid"-encrypted form. It is decrypted and then
				// encrypted for the URL, and each step keeps the previous value if it throws.
				msisdn = Cipher.decryptString((String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"), msisdn);
			} catch (Exception e) {
			}

			try {
				msisdn = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),msisdn);
			} catch (Exception e) {
			}
			if (Utilities.hasValue(msisdn)){
				msisdn= msisdn.replace("\n","").trim();
			}

			// Without an msisdn the map stays empty and no "unsubscribe" command is sent.
			params.put("msisdn",  Utilities.EncodeURL(msisdn));
			params.put("command", "unsubscribe");

		}
			try {
				_enabled = true;
				TerraLApplication application = (TerraLApplication) context.getApplicationContext();
				String _respValidation = application.getCache().post(path1, CacheManager.CacheType.NETWORK_ONLY, params,"https://","/sc-app/app/");

				String rta = System.getProperty("http.agent");

				JSONObject json = new JSONObject(_respValidation);
				code = json.has("code") ? json.getString("code") : "-error-";
				url = json.has("url") ? json.getString("url") : "";
				msisdn = json.has("msisdn") ? json.getString("msisdn") : "";

				TBLog.d("com.lanbelix.app.base", "Code Respuesta >> " + code);
				while (getCode().equals("redirect"))
				{
					 _respValidation = application.getCache().post(url, CacheManager.CacheType.NETWORK_ONLY, "");
					 json = new JSONObject(_respValidation);

					 code = json.has("code") ? json.getString("code") : "-error-";
					 url = json.has("url") ? json.getString("url") : "";
					 msisdn = json.has("msisdn") ? json.getString("msisdn") : "";

					TBLog.d("com.lanbelix.app.base", "Respuesta Redirect>> " + code);
				}

				// "nok" clears the stored msisdn and both timestamps, so the next Validation or
				// Verification goes to the network.
				if (getCode().equals("nok")) {
					SharedPreferences.Editor editor = _sp.edit();
					editor.putString("validation.msisdn","");
					editor.putLong("validation.lasttimeMsisdn", 0);
					editor.putLong("validation.lasttime", 0);
					editor.commit();
				}

				Intent mIntent = new Intent("com.lanbelix.base.UPDATE_FRAGMENTS");
				Bundle bundle = new Bundle();
				bundle.putInt("type_update", 1);
				mIntent.putExtras(bundle);
				// The broadcast goes out after any reply that parsed, whatever its code.
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
