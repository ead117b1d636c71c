/*
 * Holds a tracker's type and id, filled with empty strings by default, with given values, from a
 * JSON object or from a Parcel. writeToParcel and the private Parcel constructor must keep the
 * same field order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker implements IFeed {
	
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
    	public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }
	
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };
    
    public String type;
    public String id;
    
    public Tracker() {
    	
    	this.type = "";
    	this.id = "";
    }
    
    public Tracker(String type, String id) {
    	
    	this.type = type;
    	this.id = id;
    }
    
    public Tracker(JSONObject json) throws JSONException {
		
		// A null json returns early, so type and id stay null rather than empty.
		if (json == null) return ;
		
		// Absent keys become empty strings, so a non-null json never leaves either field null.
		this.type 	= json.has("type") 	? json.getString("type") : "";
		this.id 	= json.has("id") 	? json.getString("id") 	 : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flag) {
		
		out.writeString(this.type);		
		out.writeString(this.id);
	}
	
	/**
	 * Reads the strings in the order writeToParcel writes them: type, then id.
	 */
	private Tracker(Parcel in) {
		
		this.type 		= in.readString();
    	this.id 		= in.readString();
	}
}
