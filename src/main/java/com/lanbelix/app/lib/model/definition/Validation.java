/*
 * Holds validation settings (an enabled flag, an interval and an onlynumber flag) plus the raw
 * JSON text they came from. They are built from defaults, from JSON with a fallback, or from a
 * Parcel. The JSON constructor fills fields through process, then borrows jsonString from the
 * passed Validation when the new one has none.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Validation implements IFeed {
	
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
    	public Validation createFromParcel(Parcel in) {
            return new Validation(in);
        }
	
        public Validation[] newArray(int size) {
            return new Validation[size];
        }
    };
	
    public boolean 	enabled;
    public long 	interval; 
    public String 	jsonString;
    public boolean  onlynumber;
    
    public Validation() {
    	
    	this.enabled = false;
    	this.interval = 0;
    	this.jsonString = "";
    	this.onlynumber = false;
    }
    /**
     * data is read only when process leaves jsonString without a value, as with a null json, where
     * the field stays null; data must then be non-null.
     */
    public Validation(JSONObject json, Validation data) throws JSONException {
		
		process(json);
		
		if (!Utilities.hasValue(this.jsonString))
			this.jsonString = data.jsonString;
	}
	
	private void process(JSONObject json) throws JSONException {
		
		if (json == null) return ;
		
		// Missing keys fall back to false and 0, so a partial object such as {"enabled":true}
		// gives enabled true, onlynumber false and interval 0.
		this.enabled = json.has("enabled") ? json.getBoolean("enabled") : false;
		this.onlynumber = json.has("onlynumber") ? json.getBoolean("onlynumber") : false;
		this.interval = json.has("interval") ? json.getLong("interval") : 0;
		this.jsonString = json.toString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Fields go out as enabled, interval, jsonString, then onlynumber, and the Parcel constructor
	 * reads back in that same order.
	 */
	@Override
	public void writeToParcel(Parcel out, int flag) {
		
		out.writeByte((byte) (this.enabled ? 1 : 0));
		out.writeLong(this.interval);
		out.writeString(this.jsonString);	
		out.writeByte((byte) (this.onlynumber ? 1 : 0));
	}
	
	private Validation(Parcel in) {
		
		this.enabled 		= (in.readInt() != 0);
    	this.interval 		= in.readLong();
    	this.jsonString 	= in.readString();
    	this.onlynumber 	= (in.readInt() != 0);
	}
}
