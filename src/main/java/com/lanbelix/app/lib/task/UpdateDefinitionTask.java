/*
 * Asks the server on a background thread for the app definition, sending the same version and
 * device parameters as DefinitionUpdateService. On the UI thread it then checks whether the reply
 * carries a newer version. It does not store the new definition; it only sets the application's
 * reloadApp flag.
 */
package com.lanbelix.app.lib.task;

import android.app.Application;
import android.os.AsyncTask;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.util.HTTPSiteCreatorHelper;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDefinitionTask extends AsyncTask<Void, Void, String> {
	
	private Application _app;
	
	public UpdateDefinitionTask(Application app) {
		
		super();
		_app = app;
	}
	
	@Override
	protected String doInBackground(Void... params) {

		// Starts empty, so an IOException returns "" and onPostExecute skips all work.
		String result = "";
		
		try {
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("v", Integer.toString(ConfigManager.getConfig(_app.getApplicationContext()).getAppDefinition().version));
			parameters.put("duid", (String) ConfigManager.getConfig(_app.getApplicationContext()).getAttribute("duid"));
			parameters.put("did", Utilities.getDeviceName());
			parameters.put("dw", Integer.toString(ConfigManager.getWidth()));
			parameters.put("dh", Integer.toString(ConfigManager.getHeight()));
			result = HTTPSiteCreatorHelper.call(_app.getApplicationContext(), "definition/" + ConfigManager.getProjectId() + '/' + ConfigManager.getProjectState(), parameters);
			
		} catch (IOException e) { }
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if (Utilities.hasValue(result)) {
			
			try {
				
				JSONObject json = new JSONObject(result);			
				
				if (!json.has("version") || json.getString("version").equals("ok")) {
					
					return;
				}
				
				AppDefinition def = new AppDefinition(json);

				// Reloading is flagged only for a strictly higher version, such as 3 stored and 4
				// received. A JSONException leaves the flag unchanged.
				if (ConfigManager.getConfig().getAppDefinition().version < def.version) {
					
					((TerraLApplication)_app).reloadApp = true;
				}
				
			} catch (JSONException e) { }

		}
	}
}
