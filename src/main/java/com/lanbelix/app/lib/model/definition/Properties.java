/*
 * Holds display settings for one element of a module: visibility, text, icon, image, link target,
 * position, tracking id and a Style. These are read from JSON, or a fallback keeps only an
 * inherited Style. The two JSON constructors differ only in which Style constructor they call.
 * writeToParcel and the private Parcel constructor transfer the fields in an order unlike the
 * declaration order, and both must stay in step.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class Properties implements IFeed{
	 public boolean show; 
	 public String target;
	 public String label;
	 public String text;
	 public String icon;		 
	 public Style style;
	 public String defaulturl;
	 public String image;
	 public String type;
	 public int pos;
	 public boolean rounded;
	 public String trackid;
	 
	 /**
	  * Used when the JSON has no object for this element. show and rounded are false, pos is 0,
	  * and the given style is shared by reference. image and target are left null.
	  */
	 public Properties(Style moduleStyle){
		 show = false;
		 label = "";
		 icon = "";
		 style = moduleStyle;
		 defaulturl = "";
		 text = "";
		 rounded = false;
		 type = "";
		 pos = 0;
		 trackid = "";
	 }
	 
	/**
	 * A null object returns at once and leaves every field at its Java default, style included.
	 * Missing keys give false or "", but pos becomes -1, unlike the 0 set by the Style-only
	 * constructor.
	 */
	public Properties(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		if (moduleJSON == null)	return;
        		
		show = moduleJSON.has("show") ? moduleJSON.getBoolean("show") : false;
		label = moduleJSON.has("label") ? moduleJSON.getString("label") : "";
		text = moduleJSON.has("text") ? moduleJSON.getString("text") : "";
		icon = moduleJSON.has("icon") ? moduleJSON.getString("icon") : "";
		// The element's own style, or null, is merged with the module style through Style's
		// two-argument constructor.
		style = new Style(moduleJSON.has("style") ? moduleJSON.getJSONObject("style") : null, moduleStyle);
		defaulturl = moduleJSON.has("defaulturl") ? moduleJSON.getString("defaulturl") : "";
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";
		target = moduleJSON.has("target") ? moduleJSON.getString("target") : "";
		rounded = moduleJSON.has("rounded") ? moduleJSON.getBoolean("rounded") : false;
		type = moduleJSON.has("type") ? moduleJSON.getString("type") : "";
		pos = moduleJSON.has("pos") ? moduleJSON.getInt("pos") : -1;
		trackid = moduleJSON.has("trackid") ? moduleJSON.getString("trackid") : "";

	}

	/**
	 * Same key handling as the two-argument constructor; styleComponents is only passed on to
	 * Style.
	 */
	public Properties(JSONObject pJSON, Style pMyStyle, int styleComponents) throws JSONException {
		if (pJSON == null)	return;
        		
		show = pJSON.has("show") ? pJSON.getBoolean("show") : false;
		label = pJSON.has("label") ? pJSON.getString("label") : "";
		text = pJSON.has("text") ? pJSON.getString("text") : "";
		icon = pJSON.has("icon") ? pJSON.getString("icon") : "";
		style = new Style(pJSON.has("style") ? pJSON.getJSONObject("style") : null, pMyStyle, styleComponents);
		defaulturl = pJSON.has("defaulturl") ? pJSON.getString("defaulturl") : "";
		image = pJSON.has("image") ? pJSON.getString("image") : "";
		target = pJSON.has("target") ? pJSON.getString("target") : "";
		rounded = pJSON.has("rounded") ? pJSON.getBoolean("rounded") : false;
		type = pJSON.has("type") ? pJSON.getString("type") : "";
		pos = pJSON.has("pos") ? pJSON.getInt("pos") : -1;
		trackid = pJSON.has("trackid") ? pJSON.getString("trackid") : "";

	}
	 
	/**
	 *	PARCELABLE IMPLEMENTATION
	 */	
	 
	 @Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is show, icon, label, style, defaulturl, image, target, text, rounded, type, pos,
	 * trackid. The style writes itself in the middle, between label and defaulturl.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeByte((byte)(show ? 1 : 0));
		parcel.writeString(icon);
		parcel.writeString(label);
		style.writeToParcel(parcel, flags);
		parcel.writeString(defaulturl);
		parcel.writeString(image);
		parcel.writeString(target);
		parcel.writeString(text);
		parcel.writeByte((byte)(rounded ? 1 : 0));
		parcel.writeString(type);
		parcel.writeInt(pos);
		parcel.writeString(trackid);
	}
	 
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public Properties createFromParcel(Parcel in) {
	            return new Properties(in); 
	        }
	
	        public Properties[] newArray(int size) {
	            return new Properties[size];
	        }
	    };

    /**
     * Reads in the writer's order. Style.CREATOR is called at the same point where writeToParcel
     * wrote the style, so any change to the order must be made in both.
     */
    private Properties(Parcel p){
    	show = p.readInt() != 0;
        icon = p.readString();
        label = p.readString();
        style = (Style) Style.CREATOR.createFromParcel(p);
        defaulturl = p.readString();
        image = p.readString();
        target = p.readString();
        text = p.readString();
        rounded = p.readInt() != 0;
        type = p.readString();
		pos = p.readInt();
		trackid = p.readString();
    }
}
