/*
 * Describes a description text element: whether it shows, its Style, a max value and a "more"
 * label. These are read from JSON or defaulted from a given Style. The parcel order (show, max,
 * more, style) differs from the declaration order and is shared by writeToParcel and the private
 * Parcel constructor.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesDescription implements IFeed {
	 public boolean show;
	 public Style style;
	 public int max;
	 public String more;
	 
	 /**
	  * The fallback shares the given style by reference, with show false, max 0 and more "".
	  */
	 public PropertiesDescription(Style default_style) {
		 show = false;
		 max = 0;
		 more = "";
		 style = default_style;
	 }
	
	/**
	 * A null object returns and leaves style null. Otherwise the element's own style, or null, is
	 * merged with the module style, and missing keys give false, 0 or "".
	 */
	public PropertiesDescription(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		if (moduleJSON == null)	return;
				
		show = moduleJSON.has("show") ? moduleJSON.getBoolean("show") : false;
		style = new Style(moduleJSON.has("style") ? moduleJSON.getJSONObject("style") : null, moduleStyle);
		max = moduleJSON.has("max") ? moduleJSON.getInt("max") : 0;
		more = moduleJSON.has("more") ? moduleJSON.getString("more") : "";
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
		parcel.writeInt(max);
		parcel.writeString(more);
		style.writeToParcel(parcel, flags);
	}	
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesDescription createFromParcel(Parcel in) {
	            return new PropertiesDescription(in); 
	        }
	
	        public PropertiesDescription[] newArray(int size) {
	            return new PropertiesDescription[size];
	        }
	    };
	    
 	/**
 	 * Style comes last here because writeToParcel writes it last.
 	 */
 	private PropertiesDescription(Parcel p){
    	show = p.readInt() != 0;
        max = p.readInt();
        more = p.readString();
        style = (Style) Style.CREATOR.createFromParcel(p);
    }

}
