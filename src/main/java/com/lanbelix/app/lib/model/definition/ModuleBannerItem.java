/*
 * Describes one banner entry: an image, a target and target section, a timer, a weight, a position
 * and a tracking value. It is built either from explicit values or from a JSON object plus a
 * position supplied by the caller; ModuleBannerAutoScroll passes the count of items it has already
 * accepted, so positions run 0, 1, 2 over kept items only. Fields cross Parcels in a fixed order
 * that the Parcel constructor mirrors.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleBannerItem implements IFeed {

	// CAMPOS 
	public String image;
	public String target;
	public String targetsection;
	public int timer;
	public int weight;
	public int position;
	public String tracking;

   // CONSTRUCTORES 

	public ModuleBannerItem(final String image, final String trg, final String tsection, 
	                            final int time, final int wgth, final int position, final String trk){
		this.image = image;
		this.target = trg;
		this.targetsection = tsection;
		this.timer = time;
		this.weight = wgth;
		this.position = position;
		this.tracking = trk;
	}

	/**
	 * Parsear el objeto para un item de banner
	 * 
	 * @param json
	 *            objeto json
	 * 
	 * @throws JSONException
	 *             si ocurre algun error parseando los datos
	 */
	public ModuleBannerItem(final JSONObject json,final int position) throws JSONException {
		if (json == null) {return;}

		// The position comes from the caller, not from the JSON; with null JSON it stays 0 and the
		// strings stay null.
		this.position = position;
		this.image = json.has("image") ? json.getString("image") : "";
		this.target = json.has("target") ? json.getString("target") : "";
		this.targetsection = json.has("targetsection") ? json.getString("targetsection") : "";
		// getInt accepts a number or a numeric string and throws JSONException otherwise; missing
		// keys give timer 0 and weight 100.
		this.timer = json.has("timer") ? json.getInt("timer") : 0;
		this.weight = json.has("weight") ? json.getInt("weight") : 100;
		this.tracking = json.has("tracking") ? json.getString("tracking") : "";
	}

   // PARCELABLE 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Strings and ints are interleaved as image, target, targetsection, timer, weight,
		// position, tracking; the Parcel constructor must read the same sequence and types.
		dest.writeString(this.image);
		dest.writeString(this.target);
		dest.writeString(this.targetsection);
		dest.writeInt(this.timer);
		dest.writeInt(this.weight);
		dest.writeInt(this.position);
		dest.writeString(this.tracking);
	}

	private ModuleBannerItem(final Parcel in) {
		this.image = in.readString();
		this.target = in.readString();
		this.targetsection = in.readString();
		this.timer = in.readInt();
		this.weight = in.readInt();
		this.position = in.readInt();
		this.tracking = in.readString();
	}

	/**
	 * Estructura para crear usando objetos Parcelables.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ModuleBannerItem createFromParcel(final Parcel source) {
			return new ModuleBannerItem(source);
		}

		@Override
		public ModuleBannerItem[] newArray(final int size) {
			return new ModuleBannerItem[size];
		}

	};
	
}
