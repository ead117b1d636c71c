/*
 * Application subclass that sets up process-wide state at start: push licence and lifecycle
 * callbacks, optional logcat capture to external storage, a Picasso singleton, project id and
 * state, the analytics tracker id and ConfigManager settings. Its public fields are shared mutable
 * flags that screens read and write. initConfig is a separate later step that runs only with a
 * project id: it loads config, stamps the definition update time, builds the cache, loads settings
 * and reports the app version. Trackers and the cache are created lazily on first request.
 */
package com.lanbelix.app.lib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.AppSettings;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.model.definition.Alert;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.tpush.TPushActivityLifecycleCallback;
import com.lanbelix.tpush.TPushApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class TerraLApplication extends Application {

	// Project
	public String projectId = "";
	public String projectState = "";
	public Class<?> clsSelProject = null;
	public Alert alert = new Alert();

	// SplashScreen
	public Class<?> clsSplash = null;
	public boolean reloadApp = false;
	public boolean isOpen = false;
	public boolean isPlayLoading = false;
	public String defaulturl = "";
	public String download_type = "";
    public boolean stopScroll = false;

	// Tracking
	public String country = "";

	// Sections
	public String sectionDownload;
	public ArrayList<SectionLoaded> loadings;
	public Section sectionValidation;

	// Cache manager
	private CacheManager cache;

	// Google Analytics
	private static String PROPERTY_ID = "UA-00000000-0";

	final int RQS_GooglePlayServices = 1;

	/**
	 * Synchronized so the check-then-put yields one tracker per name under concurrent calls; a
	 * later call with the same name but another tracking id still returns the first tracker.
	 */
	public synchronized Tracker getTracker(String a_trackerName,
			String a_trackingId) {
		// Create the tracker for the selected container
		if (!mTrackers.containsKey(a_trackerName)) {
			Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(
					a_trackingId);
			// Add the tracker to list
			mTrackers.put(a_trackerName, tracker);
		}
		// Return selected tracker
		return mTrackers.get(a_trackerName);
	}

	/**
	 * Initialised at construction, before any call to getTracker.
	 */
	HashMap<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before any activity starts; lifecycle callbacks need API 14 or higher.
		TPushApi.setLicenseSmartToken(getApplicationContext());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks(new TPushActivityLifecycleCallback());
		}

		// Init External Log
		initExternalLog();
		// INIT
		TBLog.i("com.lanbelix.app.base", "INICIO Application");
		country = getResources().getString(R.string.tracking_country);

        // The OkHttp downloader gets a disk cache limit of Integer.MAX_VALUE bytes;
        // setSingletonInstance throws if a Picasso singleton already exists, so this must precede
        // any other Picasso use.
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso.setSingletonInstance(builder.build());
		setTheme(R.style.AppBaseTheme);

		loadings = new ArrayList<SectionLoaded>();

		// A non-empty tester flag clears the project id and forces state "release"; the empty
		// project id then makes ConfigManager type "terra" below, otherwise type is "".
		if (!Utilities.hasValue(DataManager.Get(this,
				"com.lanbelix.app.isTester", ""))) {
			projectId = Utilities.getProjectId(this);
			projectState = Utilities.getProjectState(this);
		} else {
			projectId = "";
			projectState = "release";
		}

		// Replaces the static default with the project's tracker id.
		PROPERTY_ID = Utilities.getProjectTrackerId(this);
		ConfigManager
				.setType(Utilities.hasValue(projectId) ? "" : "terra");
		ConfigManager.setUserAgent(this);
		ConfigManager.setDev(false);

		// Init Imageloader
		initImageLoader(getApplicationContext());

		// App version
		try {
			// If the package lookup fails, no app version is passed to ConfigManager.
			String currentVersionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			ConfigManager.setVersionApp(currentVersionName);
		} catch (PackageManager.NameNotFoundException e) {

		}

		try {
			// Replaces the process VM policy with one built with no options set.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.build());
		} catch (Exception e) {
			Log.w("TerraLApplication", e.getMessage());
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Secondary dex files are installed here so their classes are loadable before onCreate
		// runs.
		MultiDex.install(this);
	}

	public static void initImageLoader(Context context) {

	}

	/**
	 * Does nothing without a project id; the order matters because the cache and settings read the
	 * config created first.
	 */
	public void initConfig() {
		if (Utilities.hasValue(projectId)) {
			ConfigManager.setUserAgent(this);

			// Init new config instance
			ConfigManager.getConfig(this);

			setLastUpdateDefinition();

			cache = new CacheManager(this);

			AppSettings.load(this);

			// Report VersionName (Analytics)
			reportVersionStatus();
		}

	}

	/**
	 * Report version status
	 */
	protected void reportVersionStatus() {

		try {
			String appVersion = DataManager.Get(this, "app.version", "");
			String currentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;

			// Empty stored version means first run: save it and track "start". A different version
			// saves the new one and tracks "update" with the old as label, e.g. stored "1.2",
			// current "1.3" sends update/1.2; equal versions do nothing.
			if (Utilities.hasValue(appVersion)) {

				if (!currentVersion.equals(appVersion)) {

					DataManager.Save(TerraLApplication.this, "app.version",
							currentVersion);
					new TrackingTask(this).execute("application", "update",
							appVersion);
				}

			} else {

				DataManager.Save(TerraLApplication.this, "app.version",
						currentVersion);
				new TrackingTask(this).execute("application", "start");
			}

		} catch (Exception e) {
			TBLog.w("com.lanbelix.app.base",
					"can not record version: " + e.getMessage());
		}

	}

	/**
	 * Capture is enabled only on writable mounted storage and only when a "logcat" or "logcatex"
	 * marker file exists under Terra/log; "logcatex" also turns on extended logging.
	 */
	protected void initExternalLog() {
		try {
			// External log
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;

			// Both flags end up true only when storage is writable, so the block below needs
			// MEDIA_MOUNTED.
			if (isExternalStorageWritable()) {
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else {
				mExternalStorageAvailable = isExternalStorageReadable();
				mExternalStorageWriteable = false;
			}

			if (mExternalStorageAvailable && mExternalStorageWriteable) {

				// Init external logs in external storage
				File terra = new File(Environment.getExternalStorageDirectory()
						+ "/Terra");
				File logdir = new File(terra, "log");

				// Installed files
				File logcat = new File(logdir, "logcat");
				File logcatex = new File(logdir, "logcatex");

				if (logcat.exists() || logcatex.exists()) {

					// Set Extended
					if (logcatex.exists()) {
						TBLog.EXTENDED_LOG = true;
					}

					// Each start writes a new file, e.g. logcat1700000000000.txt, named by the
					// current time in milliseconds.
					File output = new File(logdir, "logcat"
							+ System.currentTimeMillis() + ".txt");

					if (!terra.exists()) {
						terra.mkdir();
					}

					if (!logdir.exists()) {
						logdir.mkdir();
					}

					// LOGCAT
					try {
						// Clears the log buffer, then starts a separate logcat process writing
						// every tag at verbose level to the output file; exec returns without
						// waiting.
						Runtime.getRuntime().exec("logcat -c"); // clearlog

						// Write log to file
						Runtime.getRuntime().exec(
								"logcat -f " + output + " *:V");

					} catch (IOException e) {

						e.printStackTrace();
					}

					// Detect
					TBLog.i("TerraLApplication", "External logcat installed");
					TBLog.i("TerraLApplication",
							" os: " + Build.VERSION.RELEASE.toString());
					TBLog.i(
							"TerraLApplication",
							" sa: "
									+ Utilities
											.CanInstallApk(getApplicationContext()));
					TBLog.i("TerraLApplication",
							" DEVICE: " + Utilities.getDeviceName());
					TBLog.i("TerraLApplication",
							" MANUFACTURER: " + Build.MANUFACTURER);
					TBLog.i("TerraLApplication", " MODEL: " + Build.MODEL);
					TBLog.i("TerraLApplication", " BRAND: " + Build.BRAND);
					TBLog.i("TerraLApplication",
							" DISPLAY: " + Build.DISPLAY);
					TBLog.i("TerraLApplication",
							" HARDWARE: " + Build.HARDWARE);
					TBLog.i("TerraLApplication",
							" PRODUCT: " + Build.PRODUCT);
					String manufacturer = Build.MANUFACTURER;
					String model = Build.MODEL;

				}

			} // Storage

		} catch (Exception e) {
			TBLog.w("com.lanbelix.app.base",
					"Can not init external log: " + e.getMessage());
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; the readable check below also accepts read-only
	 * mounts.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if external storage is available to at least read
	 * 
	 */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the current time in milliseconds; initConfig calls this on each config load.
	 */
	public void setLastUpdateDefinition() {
		DataManager.Save(getApplicationContext(), "LastUpdateDefinition",
				System.currentTimeMillis());
	}

	public long getLastUpdateDefinition() {
		return Long.valueOf(DataManager.GetLong(getApplicationContext(),
				"LastUpdateDefinition"));
	}

	/**
	 * Creates the cache on first request only with a project id; without one, and before
	 * initConfig, this returns null.
	 */
	public CacheManager getCache() {
		if (cache == null && Utilities.hasValue(projectId))
			setCache(new CacheManager(this)); // Init if not has value
		return cache;
	}

	public void setCache(CacheManager cache) {
		this.cache = cache;
	}
}
