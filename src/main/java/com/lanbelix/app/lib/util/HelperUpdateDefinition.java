/*
 * Refreshes the app definition from the server in the background, at most once an hour.
 * doInBackground sends the current version and device details to the definition endpoint.
 * onPostExecute, which runs on the UI thread, parses the reply, stores a newer definition in
 * ConfigManager, records the update time, caches the raw JSON and sets the application alert. The
 * callback is then told whether a newer definition was stored.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Alert;
import com.lanbelix.app.lib.model.definition.AppDefinition;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperUpdateDefinition extends AsyncTask<Void, Void, String> {

	HelperUpdateDefinitionInterface callback;
	Context context;
	String tag;

	public HelperUpdateDefinition(Context con, HelperUpdateDefinitionInterface cb, String tag) {
		this.callback = cb;
		this.context = con;
		this.tag = tag;

	}

	@Override
	protected String doInBackground(Void... arg0) {
		String download = "";
		// Only ask the server again once an hour has passed since the last update
		if(((TerraLApplication)context.getApplicationContext()).getLastUpdateDefinition()+3600000L<=System.currentTimeMillis()) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("v", Integer.toString(ConfigManager.getConfig(context.getApplicationContext()).getAppDefinition().version));
				params.put("duid", (String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"));
				params.put("did", Utilities.getDeviceName());
				params.put("dw", Integer.toString(ConfigManager.getWidth()));
				params.put("dh", Integer.toString(ConfigManager.getHeight()));

				// If the call throws IOException, download stays empty and the callback later
				// reports no update.
				download = HTTPSiteCreatorHelper.call(context.getApplicationContext(),
						"definition/" + ConfigManager.getProjectId() + "/" + ConfigManager.getProjectState(), params);

			} catch (IOException e) {
			}
		}
		return download;
	}

	@Override
	protected void onPostExecute(String download) {
		// A null reply returns before the callback, so the caller is not notified.
		if( download == null ) return;
		boolean updated = false;

		if (Utilities.hasValue(download)) {
			try {
				JSONObject json = new JSONObject(download);

				// A reply with no version field, or a version of "ok", leaves the config and the
				// alert unchanged.
				if (json.has("version") && !json.getString("version").equals("ok")) {
					AppDefinition appDefinition = new AppDefinition(json);
					// Only a strictly newer version is stored and resets the hourly timer; a same
					// or older version still replaces the application alert, or sets an empty one
					// when the reply has no alert.
					if (ConfigManager.getConfig(context.getApplicationContext()).getAppDefinition().version<appDefinition.version) {
						updated = true;
						ConfigManager.getConfig(context.getApplicationContext()).setAppDefinition(appDefinition);
						((TerraLApplication)context.getApplicationContext()).setLastUpdateDefinition();
						// Example: project state "live" and project id "7" give the cache file
						// "live_7_app_def.json".
						Utilities.writeFileCache(context.getApplicationContext(),
								ConfigManager.getProjectState()+"_"+ConfigManager.getProjectId()+"_app_def.json", download);
					}
					((TerraLApplication)context.getApplicationContext()).alert = json.has("alert") ? new Alert(json.getJSONObject("alert")) : new Alert();
				}
			} catch (JSONException e) {
			}
		}

		// JSON errors are swallowed, so the callback still runs; updated stays false unless the
		// error came after the new definition was stored.
		callback.onUpdateDefinitionContinue(updated, tag);

	}

	public interface HelperUpdateDefinitionInterface {
		void onUpdateDefinitionContinue(boolean hasUpdate, String tag);
	}
}
