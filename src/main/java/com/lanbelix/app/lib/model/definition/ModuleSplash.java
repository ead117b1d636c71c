/*
 * Builds a splash screen definition from a JSON object, reading source, style, show, condition and
 * a list of Region areas, with fallbacks when keys are absent, and flattens it to and from an
 * Android Parcel. The Parcel constructor must read the fields in the order writeToParcel writes
 * them: source, style, condition, show, areas.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSplash implements IFeed {
	
	public String source;
	public Style style;
	public String condition;
	public String show;
	public ArrayList<Region> areas;
	
	
	/**
	 * With null data every field stays null. A missing "show" becomes "always" and a missing
	 * "condition" becomes "none"; a missing "style" object still yields a Style built from
	 * style_default.
	 */
	public ModuleSplash(JSONObject data, Style style_default) throws JSONException {
		if (data != null) {
			this.source = (data.has("source")) ? data.getString("source") : "";
			
			JSONObject style_data = (data.has("style")) ? data.getJSONObject("style") : null;
			this.style = new Style(style_data, style_default);
			
			this.show = (data.has("show")) ? data.getString("show") : "always";
			this.condition = (data.has("condition")) ? data.getString("condition") : "none";
			
			this.areas = new ArrayList<Region>();
			if (data.has("areas")) {
				// "areas" may be either a list or a single object
				JSONArray list = data.optJSONArray("areas");
				if (list == null) {
					JSONObject item = data.getJSONObject("areas");
					if (item != null) {
						list = new JSONArray();
						list.put(item);
					}
				}
				
				for (int i=0; i<list.length(); i++) {
					JSONObject entry = list.getJSONObject(i);
					areas.add(new Region(entry));
				}
			}
		}
	}
		
	
	//******************************************************************************************************************
	// PARCELABLE
	//******************************************************************************************************************
	
    @Override
	public int describeContents() {
		return 0;
	}
    
	@Override
	public void writeToParcel(android.os.Parcel out, int flags) {
		out.writeString(this.source);
		// Style is written inline rather than through writeParcelable, so no class name precedes
		// it and the reader must call Style.CREATOR directly at this position.
		this.style.writeToParcel(out, flags);
		out.writeString(this.condition);
		out.writeString(this.show);
		out.writeTypedList(this.areas);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ModuleSplash createFromParcel(Parcel in) {
			return new ModuleSplash(in);
		}
		
		@Override
		public ModuleSplash[] newArray(int size) {
			return new ModuleSplash[size];
		}
	};
	
	private ModuleSplash(Parcel in) {
		this.source = in.readString();
		this.style = (Style) Style.CREATOR.createFromParcel(in);
		this.condition = in.readString();
		this.show = in.readString();
		this.areas = in.createTypedArrayList(Region.CREATOR);
	}
}
