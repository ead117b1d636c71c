/*
 * Stores app configuration as a serializable string-to-object map, with typed accessors for the
 * app definition and version built on the generic get and put.
 */
package com.lanbelix.app.lib.model;

import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.util.Utilities;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;

public class Config implements Serializable {

	private static final long serialVersionUID = 7090605662584754048L;
	
	private static final String APP_DEFINITION = "appDefinition";
	private static final String APP_VERSION = "appVersion";
	private static final String UPDATE_URL = "updateURL";
	
		
	private HashMap<String, Object> attributes = new HashMap<String, Object>();

	public void setAppDefinition(Object appDefinition){
		setAttributes(APP_DEFINITION, appDefinition);
	}
	
	/**
	 * The map holds plain Objects, so a stored value of another type fails at this cast with
	 * ClassCastException.
	 */
	public AppDefinition getAppDefinition(){
		return (AppDefinition)getAttribute(APP_DEFINITION);
	}
	
	public void setVersionApp(String versionApp){
		setAttributes(APP_VERSION, versionApp);
	}
	
	public String getVersionApp(){
		return (String)getAttribute(APP_VERSION);
	}
			
	
	public HashMap<String, Object> getAttributes() {
		return attributes;
	}
	
	public void setAttributes(String key, Object val) {
		attributes.put(key, val);
	}
	
	/**
	 * Prefers a platform-specific entry. getAttribute("appVersion") reads "appVersion-android"
	 * first and falls back to "appVersion" only when that has no value per Utilities.hasValue.
	 */
	public Object getAttribute(String key) {
		Object objectVal = null;
		if (getAttributes() != null){
			objectVal = getAttributes().get(key+"-android");
			
			if (!Utilities.hasValue(objectVal))
				objectVal = getAttributes().get(key);
		}
		return objectVal; 
	}
	
	public void setUpdateURL(URL updateURL){
		setAttributes(UPDATE_URL, updateURL.toString());
	}
	
	public URL getUpdateURL(){
		return null; 
	}
}
