/*
 * Keeps a download element's image and a progress bar color taken from JSON, and parcels both
 * strings in that order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesDownload implements IFeed {
	public String image;
	public String progressbarColor;
	 
	/**
	 * Both values are empty when no JSON is given.
	 */
	public PropertiesDownload() {
		image = "";
		progressbarColor = "";
	}
	
	/**
	 * moduleStyle is not read. A null object leaves both fields null.
	 */
	public PropertiesDownload(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		if (moduleJSON == null)	return;
				
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";
		// The color comes from the nested path progressbar.font.color. It stays "" when any level
		// is missing, for example a "progressbar" with no "font" object.
		progressbarColor = "";
		if (moduleJSON.has("progressbar")) {
			JSONObject progressbar = moduleJSON.getJSONObject("progressbar");
			if (progressbar.has("font")) {
				JSONObject font = progressbar.getJSONObject("font");
				progressbarColor =	font.has("color") ? font.getString("color") : "";
			}
		}
	}
	
	/**
	 *	PARCELABLE IMPLEMENTATION
	 */		
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(image);
		parcel.writeString(progressbarColor);
	}	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesDownload createFromParcel(Parcel in) {
	            return new PropertiesDownload(in); 
	        }
	
	        public PropertiesDownload[] newArray(int size) {
	            return new PropertiesDownload[size];
	        }
	    };
	    
 	private PropertiesDownload(Parcel p){
    	image = p.readString();
        progressbarColor = p.readString();
    }
}
