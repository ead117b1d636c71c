/*
 * Configures a video item from JSON: seven labelled Properties fields, player icons and autoplay,
 * a Style, and premium and freemium limits with an optional splash for the freemium end. A base
 * Style is built first, and a second Style derived from it supplies the Properties defaults and
 * the nested ModuleSplash. Parceling writes the Properties in field order, then the player icon
 * data, the style and the premium values, and ends with a presence flag for the optional splash.
 * The private constructor reads all of these back in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVideo implements IFeed {
	
	public Properties title;
	public Properties duration;
	public Properties audience;
	public Properties category;
	public PropertiesDescription description;
	public Properties source;
	public Properties date;
	
	public boolean playericon_autoplay;
	public String playericon_unsubscribed;
	public String playericon_default;
	public String playericon_locked;
	public Style style;
	
	public boolean premium_enabled;
	public int freemium_count;
	public int freemium_hours;
	/**
	 * Null unless the JSON has premium.freemium.end. writeToParcel guards it with a presence byte.
	 */
	public ModuleSplash freemium_splash;
	
	
	public ModuleVideo(JSONObject data, Style style_default) throws JSONException {
		if (data != null) {
			JSONObject style_data = data.has("style") ? data.getJSONObject("style") : null;
			this.style = new Style(style_data, style_default);
			
			// A second Style is derived from this.style with the argument 15. It is used for
			// title, for every Properties fallback except description, and for the freemium
			// splash.
			Style styleForProperties = new Style(this.style, 15);
			
			// Only title parses its JSON with the derived style. The other Properties parse with
			// this.style but fall back to the derived style when absent, and description falls
			// back to style_default instead.
			this.title = data.has("title") ? new Properties(data.getJSONObject("title"), styleForProperties) : new Properties(styleForProperties); 
			this.duration = data.has("duration") ? new Properties(data.getJSONObject("duration"), this.style) : new Properties(styleForProperties);
			this.audience = data.has("audience") ? new Properties(data.getJSONObject("audience"), this.style) : new Properties(styleForProperties);
			this.category = data.has("category") ? new Properties(data.getJSONObject("category"), this.style) : new Properties(styleForProperties);
			this.description = data.has("description") ? new PropertiesDescription(data.getJSONObject("description"), this.style) : new PropertiesDescription(style_default);
			this.date = data.has("date") ? new Properties(data.getJSONObject("date"), this.style) : new Properties(styleForProperties);
			this.source = data.has("source") ? new Properties(data.getJSONObject("source"), this.style) : new Properties(styleForProperties);
			// These defaults are set before the optional blocks, so autoplay is true, premium is
			// off and the freemium count and hours are 0 unless the JSON says otherwise. The
			// playericon strings stay null without a "playericon" block.
			this.playericon_autoplay = true;
			this.premium_enabled = false;
			this.freemium_count = 0;
			this.freemium_hours = 0;
			
			if (data.has("playericon")) {
				JSONObject item = data.getJSONObject("playericon");
				this.playericon_default = item.has("default") ? item.getString("default") : "";
				this.playericon_locked = item.has("locked") ? item.getString("locked") : "";
				this.playericon_autoplay = item.has("autoplay") ? item.getBoolean("autoplay") : true;
				this.playericon_unsubscribed = item.has("unsubscribed") ? item.getString("unsubscribed") : "";
			}
			
			if (data.has("premium")) {
				JSONObject item = data.getJSONObject("premium");
				
				this.premium_enabled = item.has("enabled") ? item.getBoolean("enabled") : false;
				if (item.has("freemium")) {
					JSONObject block = item.getJSONObject("freemium");
					
					this.freemium_count = block.has("count") ? block.getInt("count") : 0;
					this.freemium_hours = block.has("hours") ? block.getInt("hours") : 0;
					if (block.has("end")) {
						JSONObject sub = block.getJSONObject("end");
						// "end" must contain a "splash" object; otherwise getJSONObject throws a
						// JSONException out of this constructor.
						this.freemium_splash = new ModuleSplash(sub.getJSONObject("splash"), styleForProperties);
					}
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
		this.title.writeToParcel(out, flags);
		this.duration.writeToParcel(out, flags);
		this.audience.writeToParcel(out, flags);
		this.category.writeToParcel(out, flags);
		this.description.writeToParcel(out, flags);
		this.source.writeToParcel(out, flags);
		this.date.writeToParcel(out, flags);
		
		out.writeByte((byte) (this.playericon_autoplay ? 1 : 0));
		out.writeString(this.playericon_unsubscribed);
		out.writeString(this.playericon_default);
		out.writeString(this.playericon_locked);
		this.style.writeToParcel(out, flags);
		
		out.writeByte((byte) (this.premium_enabled ? 1 : 0));
		out.writeInt(this.freemium_count);
		out.writeInt(this.freemium_hours);
		// A byte of 1 or 0 records whether a splash follows. For example, a video without a
		// freemium end writes 0 and nothing after it.
		out.writeByte((byte) (this.freemium_splash != null ? 1 : 0));
		if (this.freemium_splash != null) {
			this.freemium_splash.writeToParcel(out, flags);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ModuleVideo createFromParcel(Parcel in) {
			return new ModuleVideo(in);
		}
		
		@Override
		public ModuleVideo[] newArray(int size) {
			return new ModuleVideo[size];
		}
	};
	
	private ModuleVideo(Parcel in) {
		this.title = (Properties) Properties.CREATOR.createFromParcel(in);
		this.duration = (Properties) Properties.CREATOR.createFromParcel(in);
		this.audience = (Properties) Properties.CREATOR.createFromParcel(in);
		this.category = (Properties) Properties.CREATOR.createFromParcel(in);
		this.description = (PropertiesDescription) PropertiesDescription.CREATOR.createFromParcel(in);
		this.source = (Properties) Properties.CREATOR.createFromParcel(in);
		this.date = (Properties) Properties.CREATOR.createFromParcel(in);
		
		this.playericon_autoplay = in.readInt() != 0; 
		this.playericon_unsubscribed = in.readString();
		this.playericon_default = in.readString();
		this.playericon_locked = in.readString();
		this.style = (Style) Style.CREATOR.createFromParcel(in);
		
		this.premium_enabled = in.readInt() != 0;
		this.freemium_count = in.readInt();
		this.freemium_hours = in.readInt();
		// Reads the presence flag, and consumes a ModuleSplash from the Parcel only when the flag
		// is non-zero.
		this.freemium_splash = in.readInt() != 0 ? (ModuleSplash) ModuleSplash.CREATOR.createFromParcel(in) : null;
	}
}
