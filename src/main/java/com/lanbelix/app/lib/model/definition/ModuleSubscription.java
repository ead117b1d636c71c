/*
 * Holds the configuration for a subscription flow, read from nested JSON blocks: the subscription
 * switch and redirect, the MSISDN entry form, the PIN verification and PIN subscription prompts,
 * the textbox style, and the subscribed screen with its bottom regions and MSISDN display. Each
 * block is optional, and keys missing inside a block fall back to false, 0 or an empty string,
 * while style fields fall back to the caller's default Style. The object travels between
 * components as a Parcel, so writeToParcel and the private Parcel constructor must list the fields
 * in exactly the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSubscription implements IFeed {
	
	/**
	 * Filled from the "subscription" JSON block. When that block is absent, redirect and ok stay
	 * null rather than empty, because the empty-string defaults are applied only inside the block.
	 */
	public boolean subscription_enabled;
	public String subscription_redirect;
	public String subscription_ok;
	
	/**
	 * From the "msisdn" block. Length and area code are parsed as integers and default to 0, while
	 * the country code is kept as a string.
	 */
	public int msisdn_length;
	public int msisdn_area_code;
	public String msisdn_country_code;
	public String msisdn_ask;
	public String msisdn_button;
	public boolean msisdn_prefill;
	
	/**
	 * Filled from two sub-blocks of "pin": "verification" feeds the pin_verification_* fields and
	 * "subscription" feeds the pin_subscription_* fields. Only the verification part has enabled
	 * and onlyok switches.
	 */
	public boolean pin_verification_enabled;
	public boolean pin_verification_onlyok;
	public int pin_verification_length;
	public String pin_verification_ask;
	public String pin_verification_button;
	public String pin_verification_error;
	public String pin_verification_resend;
	public String pin_verification_target;
	public int pin_subscription_length;
	public String pin_subscription_ask;
	public String pin_subscription_button;
	public String pin_subscription_error;
	public String pin_subscription_resend;
	public String pin_subscription_target;
	
	public Style textbox_style;
	
	/**
	 * Filled from the "subscribed" block. subscribed_msisdn_style can remain null when that block
	 * has no "msisdn" entry, so it is parceled with writeParcelable, which records null.
	 */
	public String subscribed_top;
	public String subscribed_bottom;
	public ArrayList<Region> subscribed_areasbottom;
	public Style subscribed_msisdn_style;
	public String subscribed_msisdn_format;
	public String subscribed_msisdn_change; 
	
	
	/**
	 * With null data nothing is set and every field keeps its Java default. Otherwise the two
	 * enabled switches are first reset to false, so they read false when their blocks are missing.
	 */
	public ModuleSubscription(JSONObject data, Style style_default) throws JSONException {
		if (data != null) {
			this.subscription_enabled = false;
			this.pin_verification_enabled = false;
			
			if (data.has("subscription")) {
				JSONObject item = data.getJSONObject("subscription");
				
				this.subscription_enabled = item.has("enabled") ? item.getBoolean("enabled") : false;
				this.subscription_redirect = item.has("redirect") ? item.getString("redirect") : "";
				this.subscription_ok = item.has("ok") ? item.getString("ok") : "";
			}
			
			if (data.has("msisdn")) {
				JSONObject item = data.getJSONObject("msisdn");
				
				this.msisdn_length = item.has("length") ? item.getInt("length") : 0;
				this.msisdn_area_code = item.has("areacode") ? item.getInt("areacode") : 0;
				this.msisdn_country_code = item.has("countrycode") ? item.getString("countrycode") : "";
				this.msisdn_ask = item.has("ask") ? item.getString("ask") : "";
				this.msisdn_button = item.has("button") ? item.getString("button") : "";
				this.msisdn_prefill = item.has("prefill") ? item.getBoolean("prefill") : false;
			}
			
			if (data.has("pin")) {
				JSONObject block = data.getJSONObject("pin");
				
				if (block.has("verification")) {
					JSONObject item = block.getJSONObject("verification");
					
					this.pin_verification_enabled = item.has("enabled") ? item.getBoolean("enabled") : false;
					this.pin_verification_onlyok = item.has("onlyok") ? item.getBoolean("onlyok") : false;
					this.pin_verification_length = item.has("length") ? item.getInt("length") : 0;
					this.pin_verification_ask = item.has("ask") ? item.getString("ask") : "";
					this.pin_verification_button = item.has("button") ? item.getString("button") : "";
					this.pin_verification_error = item.has("error") ? item.getString("error") : "";
					this.pin_verification_resend = item.has("resend") ? item.getString("resend") : "";
					this.pin_verification_target = item.has("target") ? item.getString("target") : "";
				}
				
				if (block.has("subscription")) {
					JSONObject item = block.getJSONObject("subscription");
					
					this.pin_subscription_length = item.has("length") ? item.getInt("length") : 0;
					this.pin_subscription_ask = item.has("ask") ? item.getString("ask") : "";
					this.pin_subscription_button = item.has("button") ? item.getString("button") : "";
					this.pin_subscription_error = item.has("error") ? item.getString("error") : "";
					this.pin_subscription_resend = item.has("resend") ? item.getString("resend") : "";
					this.pin_subscription_target = item.has("target") ? item.getString("target") : "";
				}
			}
			// By default textbox_style refers to the same style_default object passed in. Only a
			// "textbox" object with its own "style" produces a new Style derived from that
			// default.
			this.textbox_style = style_default;
			if (data.has("textbox")) {
				JSONObject item = data.getJSONObject("textbox");
				
				if (item.has("style")) {
					JSONObject block = item.getJSONObject("style");
					this.textbox_style = new Style(block, style_default);
				} else {
					this.textbox_style = style_default;
				}
			}
			
			// The list is created before "subscribed" is checked, so it is empty rather than null
			// when that block is missing.
			this.subscribed_areasbottom = new ArrayList<Region>();
			if (data.has("subscribed")) {
				JSONObject item = data.getJSONObject("subscribed");
				
				this.subscribed_top = item.has("top") ? item.getString("top") : "";
				this.subscribed_bottom = item.has("bottom") ? item.getString("bottom") : "";
				
				if (item.has("areasbottom")) {
					// "areasbottom" may be either a list or a single object
					JSONArray list = item.optJSONArray("areasbottom");
					if (list == null) {
						JSONObject i = item.getJSONObject("areasbottom");
						if (i != null) {
							list = new JSONArray();
							list.put(i);
						}
					}
					
					for (int i=0; i<list.length(); i++) {
						JSONObject entry = list.getJSONObject(i);
						subscribed_areasbottom.add(new Region(entry));
					}
				}
				
				if (item.has("msisdn")) {
					JSONObject msisdn = item.getJSONObject("msisdn");
					
					JSONObject msisdn_style = msisdn.has("style") ? msisdn.getJSONObject("style") : null;
					// A Style is built even when the msisdn block lacks "style", by passing null
					// data so that it inherits from style_default.
					this.subscribed_msisdn_style = new Style(msisdn_style, style_default);
					this.subscribed_msisdn_format = msisdn.has("format") ? msisdn.getString("format") : "";
					this.subscribed_msisdn_change = msisdn.has("change") ? msisdn.getString("change") : "";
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
    
	/**
	 * Any field written here must be read back at the same position in the Parcel constructor.
	 * textbox_style comes after the PIN subscription strings, then the subscribed screen.
	 */
	@Override
	public void writeToParcel(android.os.Parcel out, int flags) {
		// Each boolean goes out as a byte, 1 for true and 0 for false. Parcel stores a byte as an
		// int, which is why the reader uses readInt at these positions.
		out.writeByte((byte) (this.subscription_enabled ? 1 : 0));
		out.writeString(this.subscription_redirect);
		out.writeString(this.subscription_ok);
		out.writeInt(this.msisdn_length);
		out.writeInt(this.msisdn_area_code);
		out.writeString(this.msisdn_country_code);
		out.writeString(this.msisdn_ask);
		out.writeString(this.msisdn_button);
		out.writeByte((byte) (this.msisdn_prefill ? 1 : 0));
		
		out.writeByte((byte) (this.pin_verification_enabled ? 1 : 0));
		out.writeByte((byte) (this.pin_verification_onlyok ? 1 : 0));
		out.writeInt(this.pin_verification_length);
		out.writeString(this.pin_verification_ask);
		out.writeString(this.pin_verification_button);
		out.writeString(this.pin_verification_error);
		out.writeString(this.pin_verification_resend);
		out.writeString(this.pin_verification_target);
		out.writeInt(this.pin_subscription_length);
		out.writeString(this.pin_subscription_ask);
		out.writeString(this.pin_subscription_button);
		out.writeString(this.pin_subscription_error);
		out.writeString(this.pin_subscription_resend);
		out.writeString(this.pin_subscription_target);
		
		// Written inline with no null marker, so textbox_style must be non-null here. The reader
		// rebuilds it through Style.CREATOR at the same position.
		this.textbox_style.writeToParcel(out, flags);
		
		out.writeString(this.subscribed_top);
		out.writeString(this.subscribed_bottom);
		out.writeTypedList(this.subscribed_areasbottom);
		// writeParcelable records the class name, or a null marker, ahead of the data, so the
		// reader must use readParcelable with a class loader at this slot.
		out.writeParcelable(this.subscribed_msisdn_style, flags);
		out.writeString(this.subscribed_msisdn_format);
		out.writeString(this.subscribed_msisdn_change);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ModuleSubscription createFromParcel(Parcel in) {
			return new ModuleSubscription(in);
		}
		
		@Override
		public ModuleSubscription[] newArray(int size) {
			return new ModuleSubscription[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes.
	 */
	private ModuleSubscription(Parcel in) {
		// readInt consumes the value that writeByte stored, and any non-zero value gives true.
		this.subscription_enabled = in.readInt() != 0 ? true : false;
		this.subscription_redirect = in.readString();
		this.subscription_ok = in.readString();
		this.msisdn_length = in.readInt();
		this.msisdn_area_code = in.readInt();
		this.msisdn_country_code = in.readString();
		this.msisdn_ask = in.readString();
		this.msisdn_button = in.readString();
		this.msisdn_prefill = in.readInt() != 0;
		
		this.pin_verification_enabled = in.readInt() != 0 ? true : false;
		this.pin_verification_onlyok = in.readInt() != 0;
		this.pin_verification_length = in.readInt();
		this.pin_verification_ask = in.readString();
		this.pin_verification_button = in.readString();
		this.pin_verification_error = in.readString();
		this.pin_verification_resend = in.readString();
		this.pin_verification_target = in.readString();
		this.pin_subscription_length = in.readInt();
		this.pin_subscription_ask = in.readString();
		this.pin_subscription_button = in.readString();
		this.pin_subscription_error = in.readString();
		this.pin_subscription_resend = in.readString();
		this.pin_subscription_target = in.readString();
		
		this.textbox_style = (Style) Style.CREATOR.createFromParcel(in);
		
		this.subscribed_top = in.readString();
		this.subscribed_bottom = in.readString();
		this.subscribed_areasbottom = in.createTypedArrayList(Region.CREATOR);
		// Returns null when the writer stored a null subscribed_msisdn_style.
		this.subscribed_msisdn_style = in.readParcelable(Style.class.getClassLoader());
		this.subscribed_msisdn_format = in.readString();
		this.subscribed_msisdn_change = in.readString();
	}
}
