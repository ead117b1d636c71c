/*
 * Builds a header element on top of PropertiesStyle with a label, an image, and a search module
 * made from the module style only. An image value holding "title:" is turned into a label instead.
 * writeToParcel writes show and style directly, then label, image and search, which the private
 * constructor reads back after super(p).
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesHeader extends PropertiesStyle implements IFeed {
    public String label;
    public String image;
    public ModuleSearch search;
	
	/**
	 * image is left null here. search still gets a ModuleSearch, so writeToParcel has an object to
	 * call.
	 */
	public PropertiesHeader(Style default_style) {
		super(default_style);
		label = "";
		search = new ModuleSearch(default_style);
	}
	
	public PropertiesHeader(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		super(moduleJSON, moduleStyle);
		if (moduleJSON == null)	return;
		
		label = moduleJSON.has("label") ? moduleJSON.getString("label") : "";
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";
		// For image "title:News" the label becomes "News" and image becomes "". replace removes
		// every "title:", and any label read from "label" is overwritten.
		if (image.indexOf("title:")>-1) {//check if the image is in fact a text label
			label = image.replace("title:","");
			image="";
		}
		// Built from the module style, not from any JSON.
		search = new ModuleSearch(moduleStyle);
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
		parcel.writeByte((byte)(show ? 1 : 0));
		style.writeToParcel(parcel, flags);		
		parcel.writeString(label);
		parcel.writeString(image);
		search.writeToParcel(parcel, flags);
			
	}	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesHeader createFromParcel(Parcel in) {
	            return new PropertiesHeader(in); 
	        }
	
	        public PropertiesHeader[] newArray(int size) {
	            return new PropertiesHeader[size];
	        }
	    };

	private PropertiesHeader(Parcel p){
 		super(p);
		label = p.readString();
		image = p.readString();
		search = (ModuleSearch) ModuleSearch.CREATOR.createFromParcel(p);
	}
}
