/*
 * Pairs a show flag with a Style. show defaults to false, and the style is derived from an
 * optional "style" object combined with the caller's style. The Parcel holds the flag followed by
 * the Style's own fields, which Style.CREATOR reads back in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesStyle implements IFeed {
	public boolean show;
	public Style style;

	public PropertiesStyle(Style defaultStyle) {
		super();
		this.show = false;
		this.style = defaultStyle;
	}
	
	public PropertiesStyle(JSONObject obj, Style style) throws JSONException {
		super();
		if ( obj == null ) return;
		
		this.show = obj.has("show") ? obj.getBoolean("show") : false;
		// A missing "style" key still builds a new Style, passing null together with the caller's
		// style. The one-argument constructor instead stores the caller's instance itself.
		JSONObject objStyle = obj.has("style") ? obj.getJSONObject("style") : null;		
		this.style = new Style(objStyle, style);
	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) ( this.show ? 1 : 0) );
		this.style.writeToParcel(dest, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertiesStyle createFromParcel(Parcel in) {
            return new PropertiesStyle(in);
        }
        public PropertiesStyle[] newArray(int size) {
            return new PropertiesStyle[size];
        }
    };
    
    public PropertiesStyle(Parcel in) { 
    	this.show = in.readInt() != 0;
		this.style = (Style) Style.CREATOR.createFromParcel(in);
    }
}
