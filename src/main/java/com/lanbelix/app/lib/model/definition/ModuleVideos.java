/*
 * Builds a video module's settings from a JSON object and carries them between Android components
 * as a Parcelable. The JSON constructor derives one module Style from the item style and passes it
 * to each nested Properties. Title, duration, audience and category therefore share it unless
 * their own JSON overrides it. writeToParcel and the private Parcel constructor move the fields in
 * one fixed order that both must keep.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleVideos implements IFeed{
	public String id;
	public String data;
	public String items;	
	public Properties title;        
    public Properties duration;
    public Properties audience;
    public boolean isInfinito;    
    public String detail;    
    public Properties category;
    public PropertiesAdvertising adv;
    public String playericon_default;
    public String playericon_locked;

    public boolean premium_enabled;
    public int freemium_count;
	 
	/**
	 * Each key is read only when present. A missing key gives an empty string, "0" for items,
	 * false for infinito, or a Properties built from the module style alone. A null object returns
	 * at once and leaves every field null, false or 0.
	 */
	public ModuleVideos(JSONObject moduleJSON, Style itemStyle) throws JSONException {
		if (moduleJSON == null)	return;
		
		// The module's own "style" object, or null when absent, is combined with the item style.
		// The result feeds every nested Properties below.
		Style moduleStyle = new Style(moduleJSON.has("style")? moduleJSON.getJSONObject("style"): null, itemStyle, 15);
		
		id = moduleJSON.has("id") ? moduleJSON.getString("id") : "";
		data = moduleJSON.has("data") ? moduleJSON.getString("data") : "";
		// items is kept as text, so a missing key gives the string "0", not a number.
		items = moduleJSON.has("items") ? moduleJSON.getString("items") : "0";      
        
        title = moduleJSON.has("title") ? new Properties(moduleJSON.getJSONObject("title")
        									, moduleStyle) 
        									: new Properties(moduleStyle);
        
        duration = moduleJSON.has("duration") ? new Properties(moduleJSON.getJSONObject("duration")
        									, moduleStyle) 
        									: new Properties(moduleStyle);
        
        audience = moduleJSON.has("audience") ? new Properties(moduleJSON.getJSONObject("audience")
				, moduleStyle) 
				: new Properties(moduleStyle);
        
        isInfinito = moduleJSON.has("infinito") ? moduleJSON.getBoolean("infinito") : false;
       
        category = moduleJSON.has("category") ? new Properties(moduleJSON.getJSONObject("category")
        									, moduleStyle) 
        									: new Properties(moduleStyle);
        
        // An absent "adv" key gives a PropertiesAdvertising with empty strings and position 0
        // instead of null, so adv is still an object when writeToParcel calls it.
        adv = moduleJSON.has("adv") ? new PropertiesAdvertising(moduleJSON.getJSONObject("adv")) 
        						: new PropertiesAdvertising();
		detail = moduleJSON.has("detail") ? moduleJSON.getString("detail") : "";
		// Both icon fields stay null when "playericon" is missing. An object that lacks only one
		// of the keys gives "" for that key.
		if (moduleJSON.has("playericon")) {
			JSONObject playericon = moduleJSON.getJSONObject("playericon");
			playericon_default = playericon.has("default") ? playericon.getString("default") : "";
			playericon_locked = playericon.has("locked") ? playericon.getString("locked") : "";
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
	 * Writes the strings first, then each nested object in turn. The private Parcel constructor
	 * reads in this exact order, so adding or moving a field means changing both.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(data);
		parcel.writeString(items);
			
		title.writeToParcel(parcel, flags);
		duration.writeToParcel(parcel, flags);
		audience.writeToParcel(parcel, flags);
		// Stored as 1 or 0 and read back as an int compared with zero.
		parcel.writeByte((byte)(isInfinito ? 1 : 0));
		parcel.writeString(detail);
		category.writeToParcel(parcel, flags);
		adv.writeToParcel(parcel, flags);
		parcel.writeString(playericon_default);
		parcel.writeString(playericon_locked);
	}
	 
	/**
	 * Rebuilds a ModuleVideos through the private Parcel constructor, which code outside this
	 * class reaches only through this creator.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public ModuleVideos createFromParcel(Parcel in) {
	            return new ModuleVideos(in); 
	        }
	
	        public ModuleVideos[] newArray(int size) {
	            return new ModuleVideos[size];
	        }
	    };

    /**
     * Each nested object is rebuilt by its own CREATOR from the current parcel position. The read
     * order must therefore mirror writeToParcel field for field.
     */
    private ModuleVideos(Parcel p){
    	id = p.readString();
        data = p.readString();
        items = p.readString();
            
        title = (Properties) Properties.CREATOR.createFromParcel(p);
        duration = (Properties) Properties.CREATOR.createFromParcel(p);
        audience = (Properties) Properties.CREATOR.createFromParcel(p);
        isInfinito = p.readInt() != 0;
        detail = p.readString();
        category = (Properties) Properties.CREATOR.createFromParcel(p);
        adv = (PropertiesAdvertising) PropertiesAdvertising.CREATOR.createFromParcel(p);
        playericon_default = p.readString();
        playericon_locked = p.readString();
    }
    
}
