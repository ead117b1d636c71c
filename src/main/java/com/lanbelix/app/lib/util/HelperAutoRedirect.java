/*
 * Chooses a redirect target in the background from a module's JSON list of code/target items,
 * matching on a region string resource or on the phone's network operator or SIM country.
 * doInBackground computes the target and may set failed. onPostExecute then calls either the error
 * callback or the success callback on the UI thread. The success target is null when nothing
 * matched.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.model.definition.ModuleAutoRedirect;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Obtiene el destino de la redirección automática según el método configurado
 */
public class HelperAutoRedirect extends AsyncTask<Void, Void, String> {

	ModuleAutoRedirect moduleAutoRedirect;
	HelperAutoRedirectInterface callback;

	Context context;
	/** Set in the background; the callbacks touch the screen, so onPostExecute calls them. */
	boolean failed;

	public interface HelperAutoRedirectInterface {
		void onAutoRedirectSuccess(String locationQueryParam);
		void onAutoRedirectError();
	}

	public HelperAutoRedirect(Context context, HelperAutoRedirectInterface callback, ModuleAutoRedirect moduleAutoRedirect) {
		this.callback = callback;
		this.moduleAutoRedirect = moduleAutoRedirect;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {

		String usable = null;
		String fallbackCode = null;
		String redirectTarget = null;

		// geoip is not resolved here and always ends in the error callback.
		if (moduleAutoRedirect.method.equals("geoip")) {
			
			failed = true;

		} else if (moduleAutoRedirect.method.equals("region")) {

			// region matches against the country code held in a string resource.
			usable = context.getString(R.string.tracking_country);

		} else if (moduleAutoRedirect.method.equals("sim")) {

			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

				TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

				String networkCountry = mTelephonyMgr.getNetworkOperator();

				String simCountry = mTelephonyMgr.getSimCountryIso();

				// Se prefiere el operador de red; si no hay, se usa el país de la SIM
				if (Utilities.hasValue(networkCountry)) usable = networkCountry;
				else usable = simCountry;
				fallbackCode = simCountry;

			}
		}

		// With no usable code nothing is looked up, and success is reported with a null target
		// unless failed was set.
		if (Utilities.hasValue(usable)) {

			try {
				JSONArray json = new JSONArray(moduleAutoRedirect.items);

				for (int i=0;i<json.length();i++) {

					String code = json.getJSONObject(i).getString("code");

					// Matching ignores case, and the first matching item wins.
					if (code.toLowerCase().equals(usable.toLowerCase())) {
						redirectTarget = json.getJSONObject(i).getString("target");
						break;
					}

				}

				// For sim, a miss on the preferred code is retried with the SIM country.
				if (moduleAutoRedirect.method.equals("sim") && !Utilities.hasValue(redirectTarget)) {

					for (int i=0;i<json.length();i++) {

						String code2 = json.getJSONObject(i).getString("code");

						if (code2.toLowerCase().equals(fallbackCode.toLowerCase())) {
							redirectTarget = json.getJSONObject(i).getString("target");
							break;
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();

				// A malformed items array reports an error instead of a target.
				failed = true;
			}
		}

		return redirectTarget;
	}

	@Override
	protected void onPostExecute(String redirectTarget) {

		if (failed) callback.onAutoRedirectError();
		else callback.onAutoRedirectSuccess(redirectTarget);
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
	}
	
}
