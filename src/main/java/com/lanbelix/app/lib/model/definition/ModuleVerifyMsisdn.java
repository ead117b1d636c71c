/*
 * Holds an MSISDN verification form read from JSON: the number length with area and country codes,
 * the ask prompt, the PIN prompt texts and the text box Properties. Each block is optional. Inside
 * a present block, missing numbers become 0 and missing strings become empty. The object is
 * flattened to a Parcel in one fixed field order that the private constructor mirrors.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVerifyMsisdn implements IFeed {
	
	public int msisdn_length;
	public int msisdn_area_code;
	public String msisdn_country_code;
	public String ask_label;
	public String ask_button;
	public int pin_length;
	public String pin_label;
	public String pin_button;
	public String pin_error;
	public String pin_resend;
	
	public Properties textbox;
	
	
	/**
	 * Strings from absent blocks stay null. For example, no "ask" block leaves ask_label and
	 * ask_button null, while an "ask" block without "label" sets ask_label to "".
	 */
	public ModuleVerifyMsisdn(JSONObject data, Style style_default) throws JSONException {
		if (data != null) {
			if (data.has("msisdn")) {
				JSONObject item = data.getJSONObject("msisdn");
			
				this.msisdn_length = item.has("length") ? item.getInt("length") : 0;
				this.msisdn_area_code = item.has("areacode") ? item.getInt("areacode") : 0;
				this.msisdn_country_code = item.has("countrycode") ? item.getString("countrycode") : "";
			}
			
			if (data.has("ask")) {
				JSONObject item = data.getJSONObject("ask");
				
				this.ask_label = item.has("label") ? item.getString("label") : "";
				this.ask_button = item.has("button") ? item.getString("button") : "";
			}
			
			if (data.has("pin")) {
				JSONObject item = data.getJSONObject("pin");
				
				this.pin_length = item.has("length") ?  item.getInt("length") : 0;
				this.pin_label = item.has("label") ? item.getString("label") : "";
				this.pin_button = item.has("button") ? item.getString("button") : "";
				this.pin_error = item.has("error") ? item.getString("error") : "";
				this.pin_resend = item.has("resend") ? item.getString("resend") : "";
			}
			
			// The text box always gets a Properties object, built from the JSON when "textbox" is
			// present or from style_default alone otherwise. show is then set to true on either
			// path.
			if (data.has("textbox")) {
				JSONObject item = data.getJSONObject("textbox");
				this.textbox = new Properties(item, style_default);
			} else {
				this.textbox = new Properties(style_default);
			}
			this.textbox.show = true;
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
		out.writeInt(this.msisdn_length);
		out.writeInt(this.msisdn_area_code);
		out.writeString(this.msisdn_country_code);
		out.writeString(this.ask_label);
		out.writeString(this.ask_button);
		out.writeInt(this.pin_length);
		out.writeString(this.pin_label);
		out.writeString(this.pin_button);
		out.writeString(this.pin_error);
		out.writeString(this.pin_resend);
		
		// Properties is written inline without a type marker, as the last item, and the reader
		// rebuilds it through Properties.CREATOR at the same position.
		this.textbox.writeToParcel(out, flags);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ModuleVerifyMsisdn createFromParcel(Parcel in) {
			return new ModuleVerifyMsisdn(in);
		}
		
		@Override
		public ModuleVerifyMsisdn[] newArray(int size) {
			return new ModuleVerifyMsisdn[size];
		}
	};

	private ModuleVerifyMsisdn(Parcel in) {
		this.msisdn_length = in.readInt();
		this.msisdn_area_code = in.readInt();
		this.msisdn_country_code = in.readString();
		this.ask_label = in.readString();
		this.ask_button = in.readString();
		this.pin_length = in.readInt();
		this.pin_label = in.readString();
		this.pin_button = in.readString();
		this.pin_error = in.readString();
		this.pin_resend = in.readString();
		
		this.textbox = (Properties) Properties.CREATOR.createFromParcel(in);
	}
}
