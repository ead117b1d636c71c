package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedule settings. mode defaults to "none", and the checkbox switch falls back to the caller's
 * style.
 */
public class PropertiesSchedule implements IFeed {
	public String mode;
	public String image_success;
	public String image_error;
	public Properties checkbox_label;
	public Style checkbox_switch;
	public boolean checkbox_checked;
	public String dialog_text;
	
	public PropertiesSchedule(Style style) {
		super();
		this.mode = "none";
		this.image_success = "";
		this.image_error = "";
		this.checkbox_label = new Properties(style);
		this.checkbox_switch = style;
		this.dialog_text = "";
		this.checkbox_checked = false;
	}
	
	/**
	 * A null object returns early with every field unset. Without "checkbox" the label and switch
	 * fall back to the caller's style; dialog_text is only assigned when "dialog" is present,
	 * otherwise it stays null.
	 */
	public PropertiesSchedule(JSONObject obj, Style style) throws JSONException {
		super();
		if ( obj == null ) return;
		
		this.mode = obj.has("mode") ? obj.getString("mode") : "none";
		this.image_success = obj.has("imagesuccess") ? obj.getString("imagesuccess") : "";
		this.image_error = obj.has("imageerror") ? obj.getString("imageerror") : "";
		
		if ( obj.has("checkbox") ) {
			JSONObject objCheckbox = obj.getJSONObject("checkbox");
			
			this.checkbox_checked = objCheckbox.has("checked") ? objCheckbox.getBoolean("checked") : false;
			this.checkbox_label = objCheckbox.has("label") ?  new Properties(objCheckbox.getJSONObject("label"), style) : new Properties(style);
			// Without a "switch" object the caller's Style instance itself is shared, not a copy.
			this.checkbox_switch = objCheckbox.has("switch") ? new Style(objCheckbox.getJSONObject("switch"), style) : style;
			
		} else {
			this.checkbox_label = new Properties(style);
			this.checkbox_switch = style;
		}
					
		if ( obj.has("dialog") ) {
			JSONObject objDialog = obj.getJSONObject("dialog");
			this.dialog_text = objDialog.has("text") ? objDialog.getString("text") : "";
		}
		
	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	/**
	 * Every field goes into the parcel, in the order the Parcel constructor reads them.
	 */
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mode);
		this.checkbox_label.writeToParcel(dest, flags);
		this.checkbox_switch.writeToParcel(dest, flags);
		dest.writeByte((byte) ( this.checkbox_checked ? 1 : 0) );
		dest.writeString(this.image_success);
		dest.writeString(this.image_error);
		dest.writeString(this.dialog_text);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertiesSchedule createFromParcel(Parcel in) {
            return new PropertiesSchedule(in);
        }
        public PropertiesSchedule[] newArray(int size) {
            return new PropertiesSchedule[size];
        }
    };
    /**
     * Reads in write order: mode, label, switch, checked, then the images and dialog text.
     */
    private PropertiesSchedule(Parcel in) { 
    	this.mode = in.readString();
		this.checkbox_label = (Properties) Properties.CREATOR.createFromParcel(in);
		this.checkbox_switch = (Style) Style.CREATOR.createFromParcel(in);
		this.checkbox_checked = in.readInt() != 0;
		this.image_success = in.readString();
		this.image_error = in.readString();
		this.dialog_text = in.readString();
    }
}
