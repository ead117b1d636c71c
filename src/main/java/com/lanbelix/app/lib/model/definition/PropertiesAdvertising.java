/*
 * Holds ad placement settings for a module: a show value kept as text, an image, a target, a
 * position and a tracking id. They are read from JSON or set to empty defaults, and parcelled
 * field by field in declaration order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesAdvertising implements IFeed {
	public String show;
	public String image;
	public String target;
	public int pos;
	public String trackid;
	 
	/**
	 * Defaults used when a module has no "adv" object: empty strings and position 0.
	 */
	public PropertiesAdvertising() {
		show = "";
		image = "";
		target = "";
		pos = 0;
		trackid = "";
	}
	
	/**
	 * Missing keys give "", or -1 for pos, so a present but empty "adv" object differs from the
	 * no-argument default. show is read as a string, not a boolean. A null object leaves the
	 * strings null and pos 0.
	 */
	public PropertiesAdvertising(JSONObject moduleJSON) throws JSONException {
		if (moduleJSON == null)	return;
				
		show = moduleJSON.has("show") ? moduleJSON.getString("show") : "";
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";
		target = moduleJSON.has("target") ? moduleJSON.getString("target") : "";
		pos = moduleJSON.has("pos") ? moduleJSON.getInt("pos") : -1;
		trackid = moduleJSON.has("trackid") ? moduleJSON.getString("trackid") : "";
	}
	
	/**
	 *	PARCELABLE IMPLEMENTATION
	 */		
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as the private constructor reads: show, image, target, pos, trackid.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(show);
		parcel.writeString(image);
		parcel.writeString(target);
		parcel.writeInt(pos);
		parcel.writeString(trackid);
	}	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesAdvertising createFromParcel(Parcel in) {
	            return new PropertiesAdvertising(in); 
	        }
	
	        public PropertiesAdvertising[] newArray(int size) {
	            return new PropertiesAdvertising[size];
	        }
	    };
	    
 	private PropertiesAdvertising(Parcel p){
    	show = p.readString();
        image = p.readString();
        target = p.readString();
		pos = p.readInt();
		trackid = p.readString();
    }
}
