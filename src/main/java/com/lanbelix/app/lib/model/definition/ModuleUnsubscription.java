/*
 * Describes an unsubscription screen read from JSON: a main image, image-and-target pairs for the
 * "nok", "error" and "nomsisdn" outcomes, and a list of Region areas. Each outcome field starts as
 * an empty string and is overwritten only when its block exists. The object is carried across
 * Parcels with its fields in one fixed order that the writer and the private constructor share.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleUnsubscription implements IFeed {
	
	public String image;
	public String nok_image;
	public String nok_target;
	public String error_image;
	public String error_target;
	public String nomsisdn_image;
	public String nomsisdn_target;
	public ArrayList<Region> areas;
	
	
	/**
	 * With null data every field stays null. Otherwise the outcome strings are empty rather than
	 * null; for example, JSON with only "error" leaves nok_image and nomsisdn_image as "".
	 */
	public ModuleUnsubscription(JSONObject data, Style style_default) throws JSONException {
		if (data != null) {
			this.image = data.has("image") ? data.getString("image") : "";
			this.nok_image = "";
			this.nok_target = "";
			this.error_image = "";
			this.error_target = "";
			this.nomsisdn_image = "";
			this.nomsisdn_target = "";
			
			this.areas = new ArrayList<Region>();
			
			if (data.has("nok")) {
				JSONObject item = data.getJSONObject("nok");
				
				this.nok_image = item.has("image") ? item.getString("image") : "";
				this.nok_target = item.has("target") ? item.getString("target") : "";
			}
			
			if (data.has("error")) {
				JSONObject item = data.getJSONObject("error");
				
				this.error_image = item.has("image") ? item.getString("image") : "";
				this.error_target = item.has("target") ? item.getString("target") : "";
			}
			if (data.has("nomsisdn")) {
				JSONObject item = data.getJSONObject("nomsisdn");
				
				this.nomsisdn_image = item.has("image") ? item.getString("image") : "";
				this.nomsisdn_target = item.has("target") ? item.getString("target") : "";
			}
			
			if (data.has("areas")) {
				// "areas" may be either a list or a single object
				JSONArray areas = data.optJSONArray("areas");
				if (areas == null) {
					JSONObject item = data.getJSONObject("areas");
					if (item != null) {
						areas = new JSONArray();
						areas.put(item);
					}
				}
				
				for (int i=0; i<areas.length(); i++) {
					JSONObject entry = areas.getJSONObject(i);
					this.areas.add(new Region(entry));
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
		out.writeString(this.image);
		out.writeString(this.nok_image);
		out.writeString(this.nok_target);
		out.writeString(this.error_image);
		out.writeString(this.error_target);
		out.writeString(this.nomsisdn_image);
		out.writeString(this.nomsisdn_target);
		// writeTypedList stores the count and then each Region, which
		// createTypedArrayList(Region.CREATOR) in the Parcel constructor reads back.
		out.writeTypedList(this.areas);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ModuleUnsubscription createFromParcel(Parcel in) {
			return new ModuleUnsubscription(in);
		}
		
		@Override
		public ModuleUnsubscription[] newArray(int size) {
			return new ModuleUnsubscription[size];
		}
	};

	private ModuleUnsubscription(Parcel in) {
		this.image = in.readString();
		this.nok_image = in.readString();
		this.nok_target = in.readString();
		this.error_image = in.readString();
		this.error_target = in.readString();
		this.nomsisdn_image = in.readString();
		this.nomsisdn_target = in.readString();
		this.areas = in.createTypedArrayList(Region.CREATOR);
	}
}
