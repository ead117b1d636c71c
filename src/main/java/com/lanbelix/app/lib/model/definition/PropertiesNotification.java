/*
 * Holds a confirm flag, an image string and a group of SMS strings, built either from a JSON
 * object or from a Parcel. The JSON constructor runs init first, so any key that is absent keeps
 * its default. It then overwrites those defaults from the top-level keys and from the optional
 * "sms" object. writeToParcel and the private Parcel constructor must keep the same field order,
 * because the Parcel is read back by position.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesNotification implements IFeed {
	public boolean confirm;
	public String image;
	
	public boolean smsEnable;
	public String smsText;
	public String smsFrom;
	public String smsLength;
	public String smsCharging;
	public String smsCarrier;
	public String smsService;
	public String smsTextToSend;
	

	public PropertiesNotification() {
		super();
		init();
	}
	
	/**
	 * Holds the defaults shared by the no-argument and JSON constructors. smsLength starts as the
	 * string "0", not an empty string, which matches the fallback used for a missing "len" key.
	 */
	private void init() {
		confirm = false;
		image = "";
		smsEnable = false;
		smsText = "";
		smsFrom = "";
		smsCarrier = "";
		smsLength = "0";
		smsCharging = "";
		smsService = "";
		smsTextToSend = "";
	}
	
	public PropertiesNotification(JSONObject obj) throws JSONException {
		super();
		// A null object returns before init runs, so every string stays null and both flags stay
		// false, unlike after the no-argument constructor.
		if ( obj == null ) return;
		
		this.init();
	
		this.confirm = obj.has("confirm") ? obj.getBoolean("confirm") : false;
		this.image = obj.has("image") ? obj.getString("image") : "";
		
		// Without an "sms" object, every SMS field keeps its init default. smsTextToSend is never
		// read from JSON, even when "sms" is present.
		if ( obj.has("sms") ) {
			JSONObject sms = obj.getJSONObject("sms");
			this.smsEnable = sms.has("enabled") ? sms.getBoolean("enabled") : false;
			this.smsText = sms.has("text") ? sms.getString("text") : "";
			this.smsFrom = sms.has("from") ? sms.getString("from") : "";
			this.smsLength = sms.has("len") ? sms.getString("len") : "0";
			this.smsCharging = sms.has("charging") ? sms.getString("charging") : "";
			this.smsCarrier = sms.has("carrier") ? sms.getString("carrier") : "";
			this.smsService = sms.has("service") ? sms.getString("service") : "";
			
		}
		
	}

	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.image);
		dest.writeByte((byte) ( this.confirm ? 1 : 0) );
		dest.writeByte((byte) ( this.smsEnable ? 1 : 0) );
		dest.writeString(this.smsText);
		dest.writeString(this.smsFrom);
		dest.writeString(this.smsLength);
		dest.writeString(this.smsCharging);
		dest.writeString(this.smsService);
		dest.writeString(this.smsTextToSend);
		dest.writeString(this.smsCarrier);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertiesNotification createFromParcel(Parcel in) {
            return new PropertiesNotification(in);
        }
        public PropertiesNotification[] newArray(int size) {
            return new PropertiesNotification[size];
        }
    };
    
    private PropertiesNotification(Parcel in) { 
    	this.image = in.readString();
    	this.confirm = in.readInt() != 0;
    	this.smsEnable = in.readInt() != 0;
		this.smsText = in.readString();
		this.smsFrom = in.readString();
		this.smsLength = in.readString();
		this.smsCharging = in.readString();
		this.smsService = in.readString();
		this.smsTextToSend = in.readString();
		this.smsCarrier = in.readString();
    }
}
