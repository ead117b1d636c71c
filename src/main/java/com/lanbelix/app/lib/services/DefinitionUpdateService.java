/*
 * Fetches the app definition from the server on a worker thread and applies it. It sends the
 * stored definition version and device details, then ignores empty replies and replies whose
 * version is missing or "ok". A newer version replaces the definition in ConfigManager, is cached
 * to a file and sets the application's alert, and the main activity that matches the menu type is
 * relaunched. An older or equal version only updates the alert, and relaunches only when that
 * alert has a message.
 */
package com.lanbelix.app.lib.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanbelix.app.lib.SimpleMainActivity;
import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.TabBarMainActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Alert;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.util.HTTPSiteCreatorHelper;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionUpdateService extends IntentService {

	public DefinitionUpdateService() {
		super("TPNRegisterNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		TerraLApplication app = (TerraLApplication)getApplication();
		Context applicationContext = app.getApplicationContext();

		try {

			HashMap<String, String> parameters = new HashMap<String, String>();
			// v carries the stored definition version; duid, did, dw and dh describe the device
			// and screen, and the request path combines project id and project state.
			parameters.put("v", Integer.toString(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().version));
			parameters.put("duid", (String) ConfigManager.getConfig().getAttribute("duid"));
			parameters.put("did", Utilities.getDeviceName());
			parameters.put("dw", Integer.toString(ConfigManager.getWidth()));
			parameters.put("dh", Integer.toString(ConfigManager.getHeight()));
			String jsonDataString = HTTPSiteCreatorHelper.call(applicationContext, "definition/" + ConfigManager.getProjectId() + '/' + ConfigManager.getProjectState(), parameters);
			
			if (!Utilities.hasValue(jsonDataString)) return ;

			JSONObject json = new JSONObject(jsonDataString);
			// A missing or "ok" version means there is nothing to apply, so the service ends
			// without touching the alert.
			if (!json.has("version") || json.getString("version").equals("ok")) return ;

			AppDefinition def = new AppDefinition(json);
			// Only a strictly greater version is applied; with 5 stored and 5 received, control
			// falls to the else branch.
			if (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().version < def.version) {

				ConfigManager.getConfig(getApplicationContext()).setAppDefinition(def);
				// The cache file name joins state, id and a fixed suffix, so each project and
				// state pair keeps its own file holding the raw reply text.
				Utilities.writeFileCache(applicationContext, ConfigManager.getProjectState() + "_" + ConfigManager.getProjectId() + "_app_def.json", jsonDataString);

				// The alert is replaced on every applied update, with an empty Alert when the
				// reply has none.
				app.alert = json.has("alert") ? new Alert(json.getJSONObject("alert")) : new Alert();

				try {

					// The menu type is read after setAppDefinition, so the relaunched activity
					// follows the new definition. NEW_TASK lets this non-activity context start
					// it, and CLEAR_TOP clears what sits above it.
					switch (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.type) {
					case HAMBURGER:
						Intent sw = new Intent(applicationContext, SlidingMainActivity.class);
						sw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						sw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(sw);
						break;
					case TABBAR:
						Intent tbd = new Intent(applicationContext, TabBarMainActivity.class);
						tbd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						tbd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(tbd);
						break;
					case NONE:
						
						Intent none = new Intent(applicationContext, SimpleMainActivity.class);
						none.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						none.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(none);
						break;
					default:
						break;
					}
				} catch (Exception e) {}

			} else {

				app.alert = (json.has("alert") ? new Alert(json.getJSONObject("alert")) : new Alert());

				// Without an alert message there is nothing new to show, so no activity is
				// restarted.
				if ( !Utilities.hasValue(app.alert.message) ) return ; 

				try {

					switch (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.type) {
					case HAMBURGER:
						Intent sw = new Intent(applicationContext, SlidingMainActivity.class);
						sw.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						sw.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(sw);
						break;
					case TABBAR:
						Intent tb = new Intent(applicationContext, TabBarMainActivity.class);
						tb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						tb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(tb);
						break;
					case NONE:
						Intent none = new Intent(applicationContext, SimpleMainActivity.class);
						none.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						none.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						applicationContext.startActivity(none);
						break;
					default:
						break;
					}

				} catch (Exception e) {}
			}
		} catch (IOException e) {
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

}
