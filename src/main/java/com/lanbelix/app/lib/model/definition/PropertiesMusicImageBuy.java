/*
 * Pairs an image with a purchase type string for a music item. The JSON constructor maps four
 * plural type names to singular ones, and both strings are parcelled in the order image, type.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesMusicImageBuy implements IFeed {
	public String image;
	public String type;
	
	/**
	 * Stores the given values unchanged, with no type mapping.
	 */
	public PropertiesMusicImageBuy(String pImage, String pType) {
		image = pImage;
		type = pType;
	}
	
	/**
	 * Matching ignores case, so "FullTracks" becomes "fulltrack", but an unmatched value such as
	 * "Ringtone" keeps its original case. A null object leaves both fields null, and a missing
	 * "type" gives "", which matches nothing.
	 */
	public PropertiesMusicImageBuy(JSONObject moduleJSON) throws JSONException {
		if (moduleJSON == null)	return;
		
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";	
		type = moduleJSON.has("type") ? moduleJSON.getString("type") : "";
		//normalize plural type names to their singular form
		if (type.toLowerCase().equals("fulltracks")) 
			type = "fulltrack";
		else if (type.toLowerCase().equals("pc-fulltracks")) 
			type = "pc-fulltrack";
		else if (type.toLowerCase().equals("polytones")) 
			type = "polytone";
		else if (type.toLowerCase().equals("truetones")) 
			type = "truetone";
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
		parcel.writeString(type);
	}
	 
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesMusicImageBuy createFromParcel(Parcel in) {
	            return new PropertiesMusicImageBuy(in); 
	        }
	
	        public PropertiesMusicImageBuy[] newArray(int size) {
	            return new PropertiesMusicImageBuy[size];
	        }
	    };

    /**
     * Reads image, then type, in the order writeToParcel wrote them.
     */
    public PropertiesMusicImageBuy(Parcel p){
    	image = p.readString();
        type = p.readString();
    }
}
