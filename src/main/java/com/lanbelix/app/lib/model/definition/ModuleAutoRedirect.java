/*
 * Holds three string settings, id, method and items, read from a JSON object and passed through
 * Android Parcels in the order id, method, items, which the Parcel constructor reads back in the
 * same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleAutoRedirect implements IFeed {

	// CAMPOS
	public String id;
	public String method;
	public String items;

	//CONSTRUCTORES
	public ModuleAutoRedirect(final JSONObject json) throws JSONException {
		if (json == null) {return;}

		id = json.has("id") ? json.getString("id") : "";
		method = json.has("method") ? json.getString("method") : "";
		// Unlike id and method, which default to an empty string, a missing "items" key yields the
		// text "0"; the value stays a string and is not checked to be numeric.
		items = json.has("items") ? json.getString("items") : "0";
	}

	//PARCELABLE
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.id);
		dest.writeString(this.method);
		dest.writeString(this.items);

	}

	private ModuleAutoRedirect(final Parcel in) {
		this.id = in.readString();
		this.method = in.readString();
		this.items = in.readString();
	}

	/**
	 * Estructura para crear usando objetos Parcelables.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ModuleAutoRedirect createFromParcel(final Parcel source) {
			return new ModuleAutoRedirect(source);
		}

		@Override
		public ModuleAutoRedirect[] newArray(final int size) {
			return new ModuleAutoRedirect[size];
		}

	};
}
