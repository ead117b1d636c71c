/*
 * Holds the app's notification and registration preferences as static "Y"/"N" strings behind
 * synchronized accessors, so every read and write takes the class lock. Each setter marks
 * config_changes only when the stored value really changes. save() writes getJson() to internal
 * storage only while that mark is set, then clears it. load(Context) must run first, because it
 * stores the context used to find the settings file. It then reads the file back through the same
 * setters.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.Utilities;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
	
	private static String notification_on = "Y"; // Y = ture N = false
	private static String notification_brodcast = "Y"; // Y = ture N = false
	private static String notification_unsigned = "Y"; // Y = ture N = false
	private static String notification_signed = "N"; // Y = ture N = false
	private static String service_brodcast_register = "N"; // Y = ture N = false
	private static String service_unsigned_register = "N"; // Y = ture N = false
	private static String service_signed_register = "N"; // Y = ture N = false
	private static String notificationVibrateDevice = "Y";
	private static String notificationBeep = "Y";
	private static String fistTime = "Y";
	/**
	 * The dirty mark. "Y" means a value changed since the last save or load, and save() does
	 * nothing while it is "N".
	 */
	private static String config_changes = "N";
	private static String service_app_name = "";
	/**
	 * Only initialize() sets this to "N". The next load() then skips once and turns it back to
	 * "Y".
	 */
	private static String enabledLoad = "Y";
	
	/**
	 * Only load(Context) sets this. load() and save() need it to locate the files directory.
	 */
	private static Context _context = null;
	
	/**
	 * Returns true while nothing is pending. setNoChages takes the opposite sense:
	 * setNoChages(true) marks changes pending, and noChages() then returns false.
	 */
	public static synchronized boolean noChages(){
		return config_changes.equals("N");
	}
	
	public static synchronized void setNoChages(boolean charges){
		config_changes = charges ? "Y" : "N";
	}
	
	public static synchronized String getTPNApp(){
		return service_app_name;
	}
	
	public static synchronized boolean isFirsTime(){
		return fistTime.equals("Y");
	}
	
	/**
	 * Like every setter here, this marks config_changes only on a real change. With fistTime "Y",
	 * setFistTime(true) leaves the mark alone, while setFistTime(false) sets it to "Y".
	 */
	public static synchronized void setFistTime(boolean firstTime){
		if (!fistTime.equals(firstTime ? "Y" : "N")){
			config_changes = "Y";
		}
		fistTime = firstTime ? "Y" : "N";
	}
	
	public static synchronized void setNotification(boolean notification){
		if (!notification_on.equals(notification ? "Y" : "N")){
			config_changes = "Y";
		}
		notification_on = notification ? "Y" : "N";
	}
	
	public static synchronized boolean isNotificationActive(){
		return notification_on.equals("Y");
	}
	
	public static synchronized void setNotificationBrodcast(boolean brodcast){
		if (!notification_brodcast.equals(brodcast ? "Y" : "N")){
			config_changes = "Y";
		}
		notification_brodcast = brodcast ? "Y" : "N";
	}
	
	public static synchronized boolean isNotificationBrodcastActive(){
		return notification_brodcast.equals("Y");
	}
	
	public static synchronized void setNotificationUnsigned(boolean unsigned){
		if (!notification_unsigned.equals(unsigned ? "Y" : "N")){
			config_changes = "Y";
		}
		notification_unsigned = unsigned ? "Y" : "N";
	}
	
	public static synchronized boolean isNotificationUnsignedActive(){
		return notification_unsigned.equals("Y");
	}
	
	public static synchronized void setNotificationSigned(boolean signed){
		if (!notification_signed.equals(signed ? "Y" : "N")){
			config_changes = "Y";
		}
		notification_signed = signed ? "Y" : "N";
	}
	
	public static synchronized boolean isNotificationSignedActive(){
		return notification_signed.equals("Y");
	}
	
	
	public static synchronized void setServiceBrodcastRegister(boolean brodcast){
		if (!service_brodcast_register.equals(brodcast ? "Y" : "N")){
			config_changes = "Y";
		}
		service_brodcast_register = brodcast ? "Y" : "N";
	}
	
	public static synchronized boolean isServiceBrodcastRegister(){
		return service_brodcast_register.equals("Y");
	}
	
	public static synchronized void setServiceUnsignedRegister(boolean unsigned){
		if (!service_unsigned_register.equals(unsigned ? "Y" : "N")){
			config_changes = "Y";
		}
		service_unsigned_register = unsigned ? "Y" : "N";
	}
	
	public static synchronized boolean isServiceUnsignedRegister(){
		return service_unsigned_register.equals("Y");
	}
	
	public static synchronized void setServiceSignedRegister(boolean signed){
		if (!service_signed_register.equals(signed ? "Y" : "N")){
			config_changes = "Y";
		}
		service_signed_register = signed ? "Y" : "N";
	}
	
	public static synchronized boolean isServiceSignedRegister(){
		return service_signed_register.equals("Y");
	}
	
	public static synchronized void setVibrate(boolean vibrate){
		if (!notificationVibrateDevice.equals(vibrate ? "Y" : "N")){
			config_changes = "Y";
		}
		notificationVibrateDevice = vibrate ? "Y" : "N";
	}
	
	public static synchronized boolean isVibrateActive(){
		return notificationVibrateDevice.equals("Y");
	}
	
	public static synchronized void setBeep(boolean beep){
		if (!notificationBeep.equals(beep ? "Y" : "N")){
			config_changes = "Y";
		}
		notificationBeep = beep ? "Y" : "N";
	}
	
	public static synchronized boolean isBeepActive(){
		return notificationBeep.equals("Y");
	}
	
	/**
	 * The file name comes from "config.setttings" plus the project id, the same name load() reads,
	 * so settings are kept per project. Clearing the mark after writing means a repeated save()
	 * with no changes writes nothing.
	 */
	public static synchronized void save(){
		if (config_changes.equals("N"))
			return;
		
		Utilities.writetoFileInternal(getJson(), Utilities.hash("config.setttings"+ConfigManager.getProjectId()), _context);
		config_changes = "N";
	}
	
	/**
	 * Must come before any plain load() or save(), since both use _context.
	 */
	public static synchronized void load(Context context){
		_context = context;
		service_app_name = Utilities.getProjectAlias(_context).toUpperCase();	
		load();
	}
	
	public static synchronized void load(){
		// After initialize(), this first call is consumed here so the reset defaults survive.
		// Later calls read the file again.
		if (enabledLoad.equals("N")){
			enabledLoad = "Y";
			return;
		}
		File configFile = new File (_context.getFilesDir(), Utilities.hash("config.setttings"+ConfigManager.getProjectId()));
		String contentFile = Utilities.readStream(configFile);
		
		// A missing or empty file leaves the current values and the mark untouched.
		if (Utilities.hasValue(contentFile)){
			// If the text is not JSON or a key holds a non-boolean, the exception is swallowed.
			// Setters that already ran keep their new values, and any mark they set stays "Y".
			try {
				JSONObject jsonContent = new JSONObject(contentFile);
				
				// Missing keys fall back to the defaults written here. For notificationSigned
				// (true) and notificationUnsigned (false), these differ from the field
				// initialisers ("N" and "Y").
				setNotification( jsonContent.has("notificationOn") ? jsonContent.getBoolean("notificationOn") : true);
				setNotificationBrodcast( jsonContent.has("notificationBrodcast") ? jsonContent.getBoolean("notificationBrodcast") : true);
				setNotificationSigned( jsonContent.has("notificationSigned") ? jsonContent.getBoolean("notificationSigned") : true);
				setNotificationUnsigned( jsonContent.has("notificationUnsigned") ?  jsonContent.getBoolean("notificationUnsigned") : false);					
				setServiceBrodcastRegister( jsonContent.has("serviceBrodcastRegister") ? jsonContent.getBoolean("serviceBrodcastRegister") : false);
				setServiceSignedRegister( jsonContent.has("serviceSignedRegister") ? jsonContent.getBoolean("serviceSignedRegister") : false);
				setServiceUnsignedRegister( jsonContent.has("serviceUnsignedRegister") ? jsonContent.getBoolean("serviceUnsignedRegister") : false);
									
				setFistTime( jsonContent.has("fisttime") ? jsonContent.getBoolean("fisttime") : true);
				setBeep( jsonContent.has("beep") ? jsonContent.getBoolean("beep") : true);
				setVibrate( jsonContent.has("vibrate") ? jsonContent.getBoolean("vibrate") : true);
				// The setters above set the mark while copying file values in. It is reset here
				// because memory now matches the file.
				config_changes = "N";
								
			} catch (JSONException e) {
				
			}
		}
	}
	
	/**
	 * Builds the object by hand with the same keys that load() reads. Every entry except
	 * "fisttime" ends with a comma, so a new key belongs before it.
	 */
	public static synchronized String getJson(){
		String json = "{";
		json += "\"notificationOn\": "+(isNotificationActive() ? "true" : "false")+",";
		json += "\"notificationBrodcast\": "+(isNotificationBrodcastActive() ? "true" : "false")+",";
		json += "\"notificationUnsigned\": "+(isNotificationUnsignedActive() ? "true" : "false")+",";
		json += "\"notificationSigned\": "+(isNotificationSignedActive() ? "true" : "false")+",";
		
		json += "\"serviceBrodcastRegister\": "+(isServiceBrodcastRegister() ? "true" : "false")+",";
		json += "\"serviceUnsignedRegister\": "+(isServiceUnsignedRegister() ? "true" : "false")+",";
		json += "\"serviceSignedRegister\": "+(isServiceSignedRegister() ? "true" : "false")+",";

		json += "\"vibrate\": "+(isVibrateActive() ? "true" : "false")+",";
		json += "\"beep\": "+(isBeepActive() ? "true" : "false")+",";
		
		
		json += "\"fisttime\": "+(isFirsTime() ? "true" : "false");
		
		return json + "}";
		
	}
	
	/**
	 * Restores the field defaults and clears the mark and service_app_name. It sets enabledLoad to
	 * "N" so the next load() does not read the file over them. _context is kept.
	 */
	public static synchronized void initialize(){
		notification_on = "Y"; // Y = ture N = false
		notification_brodcast = "Y"; // Y = ture N = false
		notification_unsigned = "Y"; // Y = ture N = false
		notification_signed = "N"; // Y = ture N = false
		service_brodcast_register = "N"; // Y = ture N = false
		service_unsigned_register = "N"; // Y = ture N = false
		service_signed_register = "N"; // Y = ture N = false
		notificationVibrateDevice = "Y";
		notificationBeep = "Y";
		fistTime = "Y";
		config_changes = "N";
		service_app_name = "";
		enabledLoad = "N";
	}
}
