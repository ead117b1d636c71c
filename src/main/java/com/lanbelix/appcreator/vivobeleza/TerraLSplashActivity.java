/*
 * Splash screen that decides when and where the app opens. onCreate parses an optional
 * notification payload, asks the App Invite API for a deep link, picks a splash layout, and then
 * arms a delayed startMainActivity runnable plus a tap-to-skip listener. When the runnable runs
 * and an app definition is loaded, it either refreshes the definition from the server in an
 * AsyncTask or goes straight to startMainActivity. startMainActivity starts the main activity that
 * matches the menu type and passes the notification bundle along. The activityLaunched and
 * mainActivityRequested flags keep setup and launch from running twice.
 */
package com.lanbelix.appcreator.vivobeleza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.lanbelix.app.lib.SimpleMainActivity;
import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.TabBarMainActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.definition.Alert;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.util.HTTPSiteCreatorHelper;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TerraLSplashActivity extends FragmentActivity implements
		GoogleApiClient.OnConnectionFailedListener {

	private static final String CLASSTAG = TerraLSplashActivity.class.getSimpleName();
	public static final String TYPE = ".activity.TerraAppBaseSplashActivity";
	/**
	 * This is the default delay in milliseconds before the runnable fires. It is read through
	 * getSplashTime, which subclasses can override.
	 */
	public static int SPLASH_TIME = 1000;

	Context context;
	/**
	 * Set once under the lock o by lockActivityLaunched, so the timer and click listener are
	 * installed at most once per instance.
	 */
	protected boolean activityLaunched;
	protected TerraLApplication app;
    GoogleApiClient mGoogleApiClient;
	String regid;
	/**
	 * Stays null unless the notification JSON had a "tg" key. When set, it holds "target" and, if
	 * present, "id", and its extras are copied onto the main activity intent.
	 */
	Bundle notification_data = null;

	protected Object o = new Object();
	protected Handler handler = new Handler();
	/**
	 * The timer and a tap can both post the runnable, so this flag lets only the first run go on
	 * to update or start.
	 */
	private boolean mainActivityRequested;
	protected Runnable startMainActivity = new Runnable() {
		@Override
		public void run() {
			// Nothing happens without a project id. If the config is still missing after
			// initConfig, or has no definition, the run ends without starting anything.
			if (Utilities.hasValue(app.projectId)) {
				if (ConfigManager.getConfig() == null) {
					app.initConfig();
				}
				if (ConfigManager.getConfig().getAppDefinition() != null) {
					if (mainActivityRequested) {
						return;
					}
					mainActivityRequested = true;
					// The extra defaults to true, so the definition is refreshed unless the
					// starting intent sets it false or there is no network.
					Boolean flag_update_definition = Boolean
							.valueOf(getIntent().getBooleanExtra("com.lanbelix.base.APP_UPDATE_DEFINITION", true));
					if (flag_update_definition
							&& Utilities.isNetworkAvailable(context)) {
						updateDefinition();
					} else {
						startMainActivityRun();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        app = ((TerraLApplication) getApplication());
        
		// Any parse failure is swallowed and leaves notification_data null, so the launch goes on
		// as a normal open.
		if (extras != null && extras.containsKey("notification_data")) {
			try {
				String notif_data = extras.getString("notification_data");
				JSONObject json = new JSONObject(notif_data);
				if (json.has("tg")) {
					notification_data = new Bundle();
					notification_data.putString("target", json.getString("tg")); 
					if (json.has("id")) {
						notification_data.putString("id", json.getString("id")); 						
					}
				}
			} catch (Exception ignored) {
			}
		}

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();
        // Passing false asks for the invitation without launching its deep link automatically.
        AppInvite.AppInviteApi.getInvitation(
                mGoogleApiClient, this, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {

                                if (result.getStatus().isSuccess()) {
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    // The link is lowercased before matching, so utm_ keys in any
                                    // case count. Only links with at least one utm_ parameter are
                                    // saved to the "referrer" file.
                                    if ((deepLink.toLowerCase().contains("utm_source"))
                                            || (deepLink.toLowerCase().contains("utm_campaign"))
                                            || (deepLink.toLowerCase().contains("utm_term"))
                                            || (deepLink.toLowerCase().contains("utm_content"))
                                            || (deepLink.toLowerCase().contains("utm_medium"))) {
                                        Utilities.writeToFile(
                                                deepLink,
                                                Utilities.getFile(context.getApplicationContext(),
                                                        "referrer"));
                                    }
                                } else {
                                    TBLog.d("com.lanbelix.app.base", "getInvitation: no deep link found.");
                                }
                            }
                        });

		// A first open shows the splash layout looked up by name. If the app is already open, only
		// the plain background layout is shown.
		if (!app.isOpen){
			setContentView(Utilities.getResourceID(this, "splash", Utilities.ResourceType.LAYOUT));
		} else {
			setContentView(R.layout.splash_bg);
		}
		
		app.clsSplash = TerraLSplashActivity.class;
		context = this.getApplicationContext();
		
		// This runs after setContentView so the content view exists when clickListener attaches to
		// it.
		initSplash();
	}

	protected void initSplash() {
		if (lockActivityLaunched()) {
			clickListener();
			prepareHandler();
		}
	}

	protected View.OnClickListener onClickSplash() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOnClickSplash();
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending runnable is removed so it cannot fire after the activity is destroyed.
		handler.removeCallbacks(startMainActivity);
	}

	protected void prepareHandler() {
		long splashTime = getSplashTime();
		TBLog.d(CLASSTAG, "prepareHandler - " + splashTime);
		handler.postDelayed(startMainActivity, splashTime);
	}

	protected void startMainActivityRun() {
		TBLog.d(CLASSTAG, "startMainActivityRun");
		// Cancelling the pending timer first stops the runnable from firing again after the launch
		// has begun.
		handler.removeCallbacks(startMainActivity);
		startMainActivity();
	}
	
	protected void handleOnClickSplash() {
		TBLog.d(CLASSTAG, "handleOnClickSplash");
		// A tap cancels the timer and posts the runnable at once. The definition check and the
		// refresh still happen.
		handler.removeCallbacks(startMainActivity);
		handler.post(startMainActivity);
	}

	@SuppressWarnings("deprecation")
	protected void startMainActivity() {
		TBLog.d(CLASSTAG, "startMainActivity");

		// A notification whose target is non-empty but not a section is dropped. If the app is
		// already open, the splash then just closes.
		if (notification_data != null && Utilities.hasValue(notification_data.getString("target")) && !Utilities.isSection(notification_data.getString("target"))) {
			notification_data = null;
		} 


			// With the app already open and nothing to deliver, no new main activity is started.
			if (app.isOpen && notification_data == null) {
				finish();
			} else {
			
				addShortcut();

				app.isOpen = true;

				// Each case starts its activity with CLEAR_TOP and NEW_TASK. The default case
				// starts nothing, yet the open is still tracked and the splash finishes.
				switch (ConfigManager.getConfig().getAppDefinition().menu.type) {
					case HAMBURGER:
						Intent intentSlideMain = new Intent(this, SlidingMainActivity.class);
						intentSlideMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentSlideMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (notification_data != null) {
							intentSlideMain.putExtras(notification_data);
						}
						startActivity(intentSlideMain);
						break;
					case NONE:
						Intent intentMainActivity = new Intent(this, SimpleMainActivity.class);
						intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (notification_data != null) {
							intentMainActivity.putExtras(notification_data);
						}
						startActivity(intentMainActivity);
						break;
					case TABBAR:
						Intent intentTabMain = new Intent(this, TabBarMainActivity.class);
						intentTabMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intentTabMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (notification_data != null) {
							intentTabMain.putExtras(notification_data);
						}
						startActivity(intentTabMain);
						break;
					default:
						break;
				}

				TrackingTask traking = new TrackingTask(getApplication());
				// The open event is labelled "system" only when CanInstallApk is true; otherwise
				// the label is empty.
				traking.execute("application", "open", Utilities.CanInstallApk(context) ? "system" : "");

					finish();
				}
	}

	public int getSplashTime() {
		return SPLASH_TIME;
	}

	public boolean lockActivityLaunched() {
		// Test and set happen inside one lock, so only the first caller gets true.
		synchronized (o) {
			if (!activityLaunched) {
				activityLaunched = true;
				return true;
			} else {
				return false;
			}
		}
	}

	protected void clickListener() {
		// a tap anywhere on the splash skips the wait
		findViewById(android.R.id.content).setOnClickListener(onClickSplash());
	}

	/**
	 * Fetches definition/<projectId>/<state> in the background, with device, locale and version
	 * parameters. An IOException leaves the result empty, which skips straight to launching.
	 */
	public void updateDefinition() {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String strResult = "";
				try {
					String lang = Locale.getDefault().getLanguage();
					String country = Locale.getDefault().getCountry();
					// The locale is joined as language_country, for example "pt" and "BR" give
					// "pt_BR".
					String strLocale = (lang + "_" + country).toString();
					String strVersionOS = Build.VERSION.RELEASE;
					String strDid = Utilities.getDeviceName();
					String device_id = (String) ConfigManager.getConfig().getAttribute("duid");
                    String strVersion = "";
                    String strInstaller ="";

					try {
						strVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						String packageName = getPackageName();
						// The installer name can be absent; it is sent as "im" only when it has a
						// value.
						strInstaller = getPackageManager().getInstallerPackageName(packageName);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						strInstaller = "";
					}

					// The current definition version is sent as "v" so the server can reply "ok"
					// when nothing changed.
					int intVersionUpdateDef = ConfigManager.getConfig()
							.getAppDefinition().version;

					HashMap<String, String> map = new HashMap<>();
					map.put("v", Integer.toString(intVersionUpdateDef));
					map.put("duid",device_id);
					map.put("did", strDid);
					map.put("dw",Integer.toString(getWindowManager().getDefaultDisplay().getWidth()));
					map.put("dh",Integer.toString(getWindowManager().getDefaultDisplay().getHeight()));
					map.put("os", strVersionOS);
					map.put("l",strLocale);
					map.put("av",strVersion);
					map.put("sa",Utilities.CanInstallApk(context)? "true" : "false");
                    if(Utilities.hasValue(strInstaller)){
                        map.put("im",strInstaller);
                    }

					strResult = HTTPSiteCreatorHelper.getHttps(
							getApplication().getApplicationContext(),
							"definition/" + ConfigManager.getProjectId()+ "/" + ConfigManager.getProjectState(), 
							map);

				} catch (IOException e) {
					e.printStackTrace();
				}
				return strResult;
			}

			@Override
			protected void onPostExecute(String result) {
				if (Utilities.hasValue(result)) {
					// A reply of "out" closes the splash without launching anything.
					if (result.equals("out")) {
						finish();
						return;
					}
					try {
						JSONObject response = new JSONObject(result);

						if (response.has("version")) {
							if (!response.getString("version").equals("ok")) {
								AppDefinition definition = new AppDefinition(
										response);
								// The definition is replaced and cached only if the new version is
								// strictly higher. For example, current 5 and server 6 replaces
								// it, while a server version of 5 or lower keeps the current one.
								if (ConfigManager.getConfig().getAppDefinition().version < definition.version) {
									ConfigManager.getConfig().setAppDefinition(definition);

									Utilities.writeFileCache(
											app.getApplicationContext(),
											ConfigManager.getProjectState() + "_"  + ConfigManager.getProjectId() + "_app_def.json",
											result);
								}
							} 
						} 
						// The alert is reset on every parsed response, either to the server's
						// alert or to an empty one. A JSON error skips this but still launches.
						app.alert = response.has("alert") ?	new Alert(response.getJSONObject("alert"))	: new Alert();
					} catch (JSONException e) {
					}
				}
				startMainActivityRun();
			}
		}.execute((Void) null, (Void) null, (Void) null);
	}


    private void addShortcut() {
		// The flag is saved before the broadcast, so the shortcut is requested at most once even
		// if sending fails.
		if (DataManager.GetInt(context,"isShortcut") != 0)
			return;

		DataManager.Save(context,"isShortcut",1);
		try {
			Intent shortcutIntent = new Intent(getApplicationContext(), TerraLSplashActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.name_app).toString());
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							getApplicationContext(), R.drawable.ic_launcher));
			// The launcher broadcast asks for no duplicate. The shortcut reopens this splash with
			// ACTION_MAIN.
			addIntent.putExtra("duplicate", false);
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);
		} catch (Exception ex) {

		}
	}

	/**
	 * Connection failures of the auto-managed client trigger no action, and the splash goes on
	 * without an invitation.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
}
