/*
 * Holds process-wide app settings in static fields behind class-level locks: project id and state,
 * type, dev flag, screen size, version, user agent and the lazily built Config. setType must run
 * before setUserAgent, and setUserAgent should run before getConfig(Context), because the config
 * stores the user agent that is current when it is built. The app definition is read from a cached
 * project-specific file, or else from the bundled app_def.json.
 */
package com.lanbelix.app.lib.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.model.Config;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
	
	private static String userAgent;
	
	private static Config config;
		
	private static int widthPixels;
	
	private static int heightPixels;
	
	
	/**
	 * Drops the config so the next getConfig(Context) rebuilds it; type, dev flag, dimensions and
	 * user agent keep their values.
	 */
	public static synchronized void clean(){
		config = null;
		projectId = "";
		projectState = "";
	}
	
	private static String Type;
	private static String AppSystem;
	private static String projectId;
	private static String projectState;
	public static synchronized void setVersionApp(String version) {
		ConfigManager.versionName = version;
	}
	public static synchronized String getVersionApp() {
		return versionName;
	}

	
	private static boolean DEV;
	private static String versionName = "1.0";

	
	
	
	public static synchronized Config getConfig(){
		return config;
	}
	
	public synchronized static String getProjectId()
	{
		return projectId;
	}
	
	public synchronized static String getProjectState()
	{
		return projectState;
	}
	
	public synchronized static String getType() {
		return Type;
	}
	public synchronized static void setProjectId(String app) {
		projectId = app;
	}
	
	public synchronized static void setProjectState(String state) {
		projectState = state;
	}
	
	public synchronized static void setType(String type) {
		Type = type;
	}
	
	public synchronized static void setDev(boolean val)
	{
		DEV = val;
	}
	
	public synchronized static boolean getDev()
	{
		return DEV;
	}
	
	
	public synchronized static int getHeight(){
		return heightPixels;
	}
	
	public synchronized static int getWidth(){
		return widthPixels;
	}
	
	
	/**
	 * In landscape the two values from getDimension are swapped, so width and height follow the
	 * current orientation.
	 */
	public synchronized static void setDimensions(Context context){
		int[] xy = Utilities.getDimension(context);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			widthPixels = xy[1];
			heightPixels = xy[0];
		}else{
			widthPixels = xy[0];
			heightPixels = xy[1];
		}
	}
	
	/**
	 * AppSystem is "s" if the device can install APKs, plus "t" when the type is "terra"; for
	 * example, both give "st". Type must already be set.
	 */
	public synchronized static void setUserAgent(Context context){
		try{
			userAgent = new WebView(context).getSettings().getUserAgentString();
		}catch(Exception ex ){}
		
		  AppSystem = (Utilities.CanInstallApk(context) ? "s" : "" );
		
		  AppSystem += (Type.equals("terra") ? "t" : "" );
	
	}
	
	public synchronized static String getUserAgent(){
		// Example: "<webview agent> appcreator/<alias>/1.0st/<definition version>". Without a
		// config or definition only the WebView agent is returned.
		return userAgent + (config == null || config.getAppDefinition() == null ? "" : " appcreator/" + config.getAppDefinition().alias + "/" + versionName + AppSystem + "/" + config.getAppDefinition().version);
	}
	
	
	public synchronized static String getCustomUserAgent(){
		return getUserAgent();
	}
	
	
	/**
	 * Built once, then returned as is until clean; both methods lock the class, so concurrent
	 * first calls build it only once.
	 */
	public synchronized static Config getConfig(Context context){
		if(config == null){
			config = new Config();
			config.setVersionApp(Utilities.getVersionApp(context));
			config.setAttributes("duid", Utilities.getUID());
			config.setAttributes("isMenuChangeProject", "NOK");
			
			if(Utilities.hasValue("app_def.json"))
				config.setAppDefinition(getDefinitionConfig(context));
			
			config.setAttributes("did", getCustomUserAgent());
		}

		return config;
	}
	
	
	/**
	 * The context must be the TerraLApplication instance. For state "prod" and id "42" the cached
	 * file read is "prod_42_app_def.json"; if it is empty, or the id is empty, the bundled asset
	 * is used. Returns null when the JSON does not parse.
	 */
	private static synchronized AppDefinition getDefinitionConfig(Context context){
		String json = "";
		
		
		TerraLApplication tApp = (TerraLApplication)context;
		
		ConfigManager.setProjectId(tApp.projectId);
		ConfigManager.setProjectState(tApp.projectState);
		
		if(Utilities.hasValue(tApp.projectId)){
			json = Utilities.readFileCache(context, getProjectState() +"_"  + getProjectId()  +"_app_def.json");
		}
			if(!Utilities.hasValue(json))
				json = Utilities.getFileAssets(context, "app_def.json");
		
		try {
			JSONObject obj = new JSONObject(json);
			return new AppDefinition(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			Utilities.getDisplaywidthPixels(context);
		}
		
		return null;
	}
}
