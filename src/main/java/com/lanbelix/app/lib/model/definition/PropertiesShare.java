/*
 * Holds four strings (image, url, filter and blacklist), read from JSON keys of the same names
 * with empty-string fallbacks, or restored from a Parcel. The Parcel is written and read in the
 * same order, so a new field must be added at the same position in both places.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesShare implements IFeed {
	public String url;
	public String image;
	
	public String filter;
	public String blacklist;

	public PropertiesShare() {
		super();
		this.image = "";
		this.url = "";
		
		this.filter = "";
		this.blacklist = "";
	}
	
	public PropertiesShare(JSONObject obj) throws JSONException {
		super();
		// A null object returns at once, leaving all four strings null rather than empty as the
		// no-argument constructor sets them.
		if ( obj == null ) return;
		
		this.image = obj.has("image") ? obj.getString("image") : "";
		this.url = obj.has("url") ? obj.getString("url") : "";
		
		this.filter = obj.has("filter") ? obj.getString("filter") : "";
		this.blacklist = obj.has("blacklist") ? obj.getString("blacklist") : "";
		
	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.image);
		dest.writeString(this.url);
		
		dest.writeString(this.filter);
		dest.writeString(this.blacklist);
		
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertiesShare createFromParcel(Parcel in) {
            return new PropertiesShare(in);
        }
        public PropertiesShare[] newArray(int size) {
            return new PropertiesShare[size];
        }
    };
    
    private PropertiesShare(Parcel in) { 
    	this.image = in.readString();
    	this.url = in.readString();
    	
    	this.filter = in.readString();
    	this.blacklist = in.readString();
    	
    }
}
