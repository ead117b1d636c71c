/*
 * Loads a project's app definition and restarts the app with it. LoadDefinition reads a cached
 * definition from "<state>_<projectId>_app_def.json". An AsyncTask then asks the server for
 * "definition/<projectId>/<state>", sending device details and the cached version. The reply
 * either keeps the cache, with version "ok", or carries a new definition that is checked before it
 * replaces the cache. loadApp then persists the ids, resets application state and rewrites the
 * cache, and reloadApp launches the main activity for the menu type. The context must be an
 * Activity, because it hosts the progress dialog and is finished at the end.
 */
package com.lanbelix.app.lib.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.SimpleMainActivity;
import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.TabBarMainActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.model.definition.Alert;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.model.definition.Menu;
import com.lanbelix.app.lib.util.HTTPSiteCreatorHelper;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppManager {
    private Context context;
    /**
     * Set before LoadDefinition. Tester mode stores the ids under tester keys, does not hand the
     * definition to the existing config, and requests with "v" of "0" and "t=1".
     */
    private boolean istester;

    public void setTester(boolean istester) {
        this.istester = istester;
    }

    private String project_id;
    private String project_state;

    public AppManager(Context context) {
        this.context = context;
    }

    private AppDefinition _appDef;

    private String definition_string;

    /**
     * Both arguments must be non-empty or nothing happens at all. A missing or unparsable cache
     * leaves _appDef unchanged, and the server request runs either way.
     */
    public void LoadDefinition(String projectId, String state) {
        if (!Utilities.hasValue(projectId))
            return;
        if (!Utilities.hasValue(state))
            return;

        this.project_id = projectId;
        this.project_state = state;

        definition_string = Utilities.readFileCache(context
                        .getApplicationContext(),
                        state + "_" + projectId + "_app_def.json");
        if (Utilities.hasValue(definition_string)) {
            try {
                JSONObject json_site = new JSONObject(definition_string);
                _appDef = new AppDefinition(json_site);
            } catch (Exception ex) {
            }
        }

        LoadProjectId();
    }


    /**
     * Runs only after a valid server reply. The ids go to DataManager, the application object and
     * ConfigManager before the config is touched, so the config refers to the new project.
     */
    private void loadApp() {

        if (istester) {
            // In tester mode the config is cleared first, and the tester keys are saved beside the
            // regular project keys.
            ConfigManager.clean();
            DataManager.Save(context, ".data", "tester.id", project_id);
            DataManager.Save(context, ".data", "tester.status", project_state);
            DataManager.Save(context, "com.lanbelix.app.isTester", "ok");
        }
        DataManager.Save(context, "com.lanbelix.app.projectId", project_id);
        DataManager.Save(context, "com.lanbelix.app.projectState", project_state);


        ((TerraLApplication) context.getApplicationContext()).projectId = project_id;
        ((TerraLApplication) context.getApplicationContext()).projectState = project_state;
        ((TerraLApplication) context.getApplicationContext()).loadings = new ArrayList<>();
        ((TerraLApplication) context.getApplicationContext()).setCache(null);




        ConfigManager.setProjectId(project_id);
        ConfigManager.setProjectState(project_state);

        // For non-testers, the config's definition is replaced by the one the reply handling
        // settled on, either new or cached.
        if (ConfigManager.getConfig(context.getApplicationContext()) != null && !istester) {
            ConfigManager.getConfig(context.getApplicationContext()).setAppDefinition(_appDef);
        }

        // Uses the same file name LoadDefinition reads, so the next load starts from this
        // definition; when the server answered "ok" this writes back the string that was read.
        Utilities.writeFileCache(context.getApplicationContext(),
                project_state + "_" + project_id + "_app_def.json", definition_string);

        // When no config exists, the application's initConfig builds one.
        if (ConfigManager.getConfig(context.getApplicationContext()) == null) {
            ((TerraLApplication) context.getApplicationContext())
                    .initConfig();
        }

        reloadApp();

        ((Activity) context).finish();
    }

    /**
     * Picks the main activity from the configured menu type and starts it in a fresh task,
     * clearing existing activities. Any exception, such as a missing config or definition, is
     * swallowed and nothing starts; an unlisted type also starts nothing.
     */
    public void reloadApp() {
        Intent i = null;
        try {
            switch (ConfigManager.getConfig(context.getApplicationContext()).getAppDefinition().menu.type) {
                case HAMBURGER:
                    i = new Intent(context, SlidingMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case TABBAR:
                    i = new Intent(context, TabBarMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                case NONE:
                    i = new Intent(context, SimpleMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Runs the definition request off the main thread. The dialog is shown on the UI thread before
     * the request and dismissed on every reply path.
     */
    private void LoadProjectId() {
        new AsyncTask<Void, Void, String>() {
            ProgressDialog dialog;

            protected void onPreExecute() {
                dialog = new ProgressDialog(context);
                dialog.setIndeterminate(false);
                dialog.setMessage(context.getString(R.string.wait));
                dialog.show();
            };

            @Override
            protected String doInBackground(Void... arg0) {
                String httpResponse = "";
                try {
                    String language = Locale.getDefault().getLanguage() + "_"
                            + Locale.getDefault().getCountry();
                    String android_v = Build.VERSION.RELEASE;
                    String model = Utilities.getDeviceName();
                    String install_id = Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    String _version =  "";



                    String installer = "";
                    try
                    {
                        // Version name and installer package of this app; if the package lookup
                        // fails, both stay empty and "im" is left out.
                        _version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        final String installerPackageName = context.getPackageName();
                        installer=context.getPackageManager().getInstallerPackageName(installerPackageName);
                    }
                    catch(PackageManager.NameNotFoundException e)
                    {}

                    HashMap<String, String> args = new HashMap<String, String>();
                    // "v" reports the cached definition's version, or "0" when there is none or in
                    // tester mode.
                    if (_appDef != null && !istester)
                        args.put("v",Integer.toString(_appDef.version));
                    else
                        args.put("v","0");

                    args.put("duid",install_id);
                    args.put("did",model);
                    args.put("dw", Integer.toString(ConfigManager.getWidth()));
                    args.put("dh", Integer.toString(ConfigManager.getHeight()));
                    args.put("os", android_v);
                    args.put("l", language);
                    args.put("av", _version);

                    if (istester) {
                        args.put("t", "1");
                    }
                    if (Utilities.hasValue(installer))
                        args.put("im",installer);

                    httpResponse = HTTPSiteCreatorHelper.getHttps(
                            context,
                            "definition/" + project_id + "/"
                                    + project_state, args);
                } catch (IOException e) {
                    // An IOException leaves the response empty, which onPostExecute treats as an
                    // invalid app.
                    e.printStackTrace();
                }
                return httpResponse;

            }

            protected void onPostExecute(String response) {
                if (Utilities.hasValue(response)) {
                    try {
                        JSONObject json_site = new JSONObject(response);

                        // A "version" other than "ok" carries a full definition. "ok", or no
                        // "version" field, keeps the cached _appDef and definition_string.
                        if (json_site.has("version")) {
                            String _v = json_site.getString("version");
                            if (!_v.equals("ok"))
                            {
                                AppDefinition appdef_tmp = new AppDefinition(json_site);
                                String str_toast = context.getResources().getString(R.string.InvalidDefinition);
                                // A definition with a menu needs at least one menu item, and every
                                // definition needs at least one section. If either check fails, it
                                // shows InvalidDefinition and stops without loading.
                                if (appdef_tmp.menu.type != Menu.MenuType.NONE) {
                                    if (appdef_tmp.menu.items.size() == 0) {
                                        Toast.makeText(context, str_toast, Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                                if (appdef_tmp.sections.size() == 0) {
                                    Toast.makeText(context, str_toast, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    return;
                                }
                                // Only a definition that passed these checks replaces the cached
                                // fields, which loadApp then writes to the cache file.
                                AppManager.this._appDef = appdef_tmp;
                                AppManager.this.definition_string = response;
                            }
                        }

                        ((TerraLApplication) context.getApplicationContext()).alert = json_site.has("alert")?new Alert(json_site.getJSONObject("alert")):new Alert();

                        dialog.dismiss();
                        loadApp();
                    } catch (JSONException e) {
                        // Malformed JSON shows AppInvalid and loads nothing.
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(context,
                                context.getResources().getString(R.string.AppInvalid), Toast.LENGTH_SHORT)
                                .show();
                    }

                } else {
                    // An empty reply, including one left empty by an IOException, shows AppInvalid
                    // and does not call loadApp.
                    dialog.dismiss();
                    Toast.makeText(context,
                            context.getResources().getString(R.string.AppInvalid), Toast.LENGTH_SHORT)
                            .show();
                }
            };

        }.execute(null, null, null);
    }

}
