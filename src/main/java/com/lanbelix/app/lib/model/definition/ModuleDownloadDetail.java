/*
 * Extends the download module with settings used for a detail view. The JSON constructor lets
 * ModuleDownload parse the common keys first, then fills nomsisdn, errordownload, notification,
 * schedule and validationclub, and keeps the whole source JSON as text, which toString returns.
 * Its parcel form is the base class's data followed by its own four values, so the base write and
 * read must stay in step with these.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadDetail extends ModuleDownload implements IFeed {

	//CAMPOS

	public String nomsisdn;
	public String jsonString;

	//CONSTRUCTORES
	/**
	 * Parsear el objeto para la seccion Download
	 * 
	 * @param json
	 *            objeto json
	 * 
	 * @throws JSONException
	 *             si ocurre algun error parseando los datos
	 */
	public ModuleDownloadDetail(final JSONObject json, final Style parentStyle) throws JSONException {
		super(json,parentStyle);
		// Repeated because the return inside super only ends the base constructor, and this one
		// would otherwise continue.
		if (json == null) {return;}

		this.nomsisdn = json.has("nomsisdn") ? json.getString("nomsisdn") : "";
		this.errordownload = json.has("errordownload") ? new Properties(json.getJSONObject("errordownload") ,this.style) : new Properties(this.style);
		this.notification = json.has("notification") ? new PropertiesNotification(json.getJSONObject("notification")) : new PropertiesNotification();
		// Unlike the other parts, schedule gets parentStyle rather than this.style, the module's
		// resolved style.
		this.schedule = json.has("schedule") ? new PropertiesSchedule(json.getJSONObject("schedule") ,parentStyle) : new PropertiesSchedule(parentStyle);
		// getBoolean accepts a boolean or the strings "true" and "false" and throws JSONException
		// otherwise; a missing key gives false.
		this.validationclub = json.has("validationclub") ? json.getBoolean("validationclub") : false;
		this.jsonString = json.toString();
	}

	//IMPLEMENTACION PARCELABLE
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// schedule and validationclub are already written by the base method, so they are not
		// repeated here.
		super.writeToParcel(dest, flags);
		dest.writeString(this.nomsisdn);
		this.errordownload.writeToParcel(dest, flags);
		this.notification.writeToParcel(dest, flags);
		dest.writeString(this.jsonString);
	}

	/**
	 * Constructor privado que crea el objeto a partir de un <code>Parcel</code>
	 * .
	 * 
	 * @param in
	 *            parcel
	 */
	private ModuleDownloadDetail(final Parcel in) {
		super(in);
		this.nomsisdn = in.readString();
		this.errordownload = (Properties) Properties.CREATOR.createFromParcel(in);
		this.notification = (PropertiesNotification) PropertiesNotification.CREATOR.createFromParcel(in);
		this.jsonString = in.readString();
	}

	/**
	 * Estructura para crear usando objetos Parcelables.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ModuleDownloadDetail createFromParcel(final Parcel source) {
			return new ModuleDownloadDetail(source);
		}

		@Override
		public ModuleDownloadDetail[] newArray(final int size) {
			return new ModuleDownloadDetail[size];
		}

	};

	@Override
	public String toString() {
		// Returns the JSON text captured at construction or restored from a parcel; it is null
		// when the object was built from null JSON.
		return this.jsonString;
	}

}
