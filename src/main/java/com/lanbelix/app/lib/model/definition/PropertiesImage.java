/*
 * Holds an image element's settings read from JSON: image URLs, visibility, mask, title
 * background, a portrait ratio kept as text, a minimum width and a border color. The defaults
 * differ between the no-argument and JSON constructors. writeToParcel and the private Parcel
 * constructor move ten fields in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesImage implements IFeed {
	 public String image;
	 public boolean show;
	 public String mask;
	 public String defaulturl;
	 public String url;
	 public String background;
	 public Properties text;
	 public String imageOn;
	 public String portraitratio;
	 public int minwidthfull;
	 public String bordercolor;
	 
	 /**
	  * Sets empty image, url, defaulturl and background, hidden, width 0 and the grey border.
	  * mask, imageOn and portraitratio stay null.
	  */
	 public PropertiesImage() {
		 image = ""; 
		 url = "";
		 defaulturl = "";
		 background = "";
		 show = false;
		 minwidthfull = 0;
		 bordercolor = "#b3b3b3";
	 }
	 
	/**
	 * Unlike the no-argument constructor, a missing "show" means visible, minwidthfull defaults to
	 * 300 and portraitratio to "-1". The title background comes from key "titlebackground" and
	 * imageOn from "imageon". A null object leaves every field at its Java default.
	 */
	public PropertiesImage(JSONObject moduleJSON) throws JSONException {
		if (moduleJSON == null)	return;
		
		image = moduleJSON.has("image") ? moduleJSON.getString("image") : "";
		imageOn = moduleJSON.has("imageon") ? moduleJSON.getString("imageon") : "";
		url = moduleJSON.has("url") ? moduleJSON.getString("url") : "";
		show = moduleJSON.has("show") ? moduleJSON.getBoolean("show") : true;
		mask = moduleJSON.has("mask") ? moduleJSON.getString("mask") : "";
		defaulturl = moduleJSON.has("defaulturl") ? moduleJSON.getString("defaulturl") : "";
		background = moduleJSON.has("titlebackground") ? moduleJSON.getString("titlebackground") : "";
		portraitratio = moduleJSON.has("portraitratio") ? moduleJSON.getString("portraitratio") : "-1";
		minwidthfull = moduleJSON.has("minwidthfull") ? moduleJSON.getInt("minwidthfull") : 300;

		// Set before the check, so both a missing "border" object and one without "color" keep
		// "#b3b3b3".
		bordercolor = "#b3b3b3";
		if (moduleJSON.has("border")) {
			JSONObject border = moduleJSON.getJSONObject("border");
			bordercolor = border.has("color") ? border.getString("color") : "#b3b3b3";
		}
	}

	/**
	 *	PARCELABLE IMPLEMENTATION
	 */	
	 
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as the private constructor reads; imageOn is written after background, not after
	 * image.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(image);
		parcel.writeString(url);
		parcel.writeByte((byte)(show ? 1 : 0));
		parcel.writeString(mask);
		parcel.writeString(defaulturl);
		parcel.writeString(background);
		parcel.writeString(imageOn);
		parcel.writeString(portraitratio);
		parcel.writeInt(minwidthfull);
		parcel.writeString(bordercolor);
	}
	 
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public PropertiesImage createFromParcel(Parcel in) {
	            return new PropertiesImage(in); 
	        }
	
	        public PropertiesImage[] newArray(int size) {
	            return new PropertiesImage[size];
	        }
	    };

    private PropertiesImage(Parcel p){
        image = p.readString();
        url = p.readString();
        show = p.readInt() != 0;
        mask = p.readString();
        defaulturl = p.readString();
        background = p.readString();
        imageOn = p.readString();
        portraitratio = p.readString();
		minwidthfull = p.readInt();
		bordercolor = p.readString();
    }
}
