/*
 * Adds an html flag to the show and style settings held by PropertiesStyle for a body text
 * element, and writes it after them when parcelling.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesBody extends PropertiesStyle implements IFeed {
	public boolean html;
	 
	public PropertiesBody(Style default_style) {
		super(default_style);
		html = false;
	}
	
	/**
	 * The parent reads show and style; a missing "html" key gives false.
	 */
	public PropertiesBody(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		super(moduleJSON, moduleStyle);
		html = moduleJSON.has("html") ? moduleJSON.getBoolean("html") : false;
	}
	

	/**
	 *	PARCELABLE IMPLEMENTATION
	 */		
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes show and style directly instead of calling the parent's writer, then html. The Parcel
	 * constructor lets super(p) read first and html last, so the parent's reader must take exactly
	 * show and then style.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByte((byte)(show ? 1 : 0));
		style.writeToParcel(parcel, flags);
		parcel.writeByte((byte)(html ? 1 : 0));
	}	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesBody createFromParcel(Parcel in) {
	            return new PropertiesBody(in); 
	        }
	
	        public PropertiesBody[] newArray(int size) {
	            return new PropertiesBody[size];
	        }
	    };
	    
 	public PropertiesBody(Parcel p){
 		super(p);
 		html = p.readInt() != 0;
	}
}
