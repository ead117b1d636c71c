/*
 * Wraps one feed entry: its id, an upper-case type tag, the provider and the IFeed payload built
 * for that type. Each constructor picks the payload class from the type, which is either given by
 * the caller or read from the JSON type field. Parceling writes id, type and provider before the
 * payload, so the reading constructor can use type to choose the matching CREATOR.
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.definition.Region;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem implements Parcelable {
	
	public IFeed item;
	public String type;
	public String id;
	public String provider;
	
	public FeedItem(){}
	
	/**
	 * The photo constructors tag the entry PHOTO, which the parcel constructor restores through
	 * Photo.CREATOR.
	 */
	public FeedItem(String id,Photo photo){
		this.id = id;
		this.type = "PHOTO";
		this.item = photo;
	}

	public FeedItem(String id, String title, String link) {
		this.id = id;
		this.type = "PHOTO";
		this.item = new Photo(id, title, link);
	}
	
	public FeedItem(String id, String title, String link, ArrayList<Region> regions) {
		this.id = id;
		this.type = "PHOTO";
		this.item = new Photo(id, title, link, regions);
	}
	
	/**
	 * Entries built from a Module are tagged MSISDN, and they are also read back through
	 * Photo.CREATOR.
	 */
	public FeedItem(com.lanbelix.app.lib.model.definition.Module module) {
		
		this.id = module.id;
		this.type = "MSISDN";
		this.item = module.item;
	}
	
	
	
	
	/**
	 * The type argument is upper-cased, so download and Download both build a Download payload.
	 * Only WALLET and MUSIC choose other classes, and MUSIC receives idusrtype.
	 */
	public FeedItem(JSONObject json, String provider,String type, String idusrtype) throws JSONException {
		id = json.has("id") ? json.getString("id") : "";
		this.provider = provider;
		this.type = type.toUpperCase();
		
		
		if("WALLET".equals(this.type)){
			item = new DownloadWalletItem(json);
		} else 	if(this.type.equals("MUSIC")){
			
			item = new Music(json, idusrtype);
		}  else {
			item = new Download(json);
		}
	}
	
	public FeedItem(JSONObject json, String provider,String type) throws JSONException {
		id = json.has("id") ? json.getString("id") : "";
		this.provider = provider;
		this.type = type.toUpperCase();
		
		
		if("WALLET".equals(this.type)){
			item = new DownloadWalletItem(json);
		} else 	if(this.type.equals("MUSIC")){
			
			item = new Music(json, "");
		}  else {
			item = new Download(json);
		}
	}
	
	/**
	 * With a null json, every field stays null. type falls back to article when absent. After
	 * upper-casing, any type other than ARTICLE, VIDEO, PICS or WALLET leaves item null.
	 */
	public FeedItem(JSONObject json,String provider) throws JSONException {
		
		if(json == null) return;
		
		id = json.has("id") ? json.getString("id") : "";
		type = json.has("type") ? json.getString("type") : "article";
		this.type = type.toUpperCase();
		
		if("ARTICLE".equals(type)){
			item = new Article(json, provider);
		} else 	if(type.equals("VIDEO")){
			item = new Video(json, provider);
			
		} else 	if(type.equals("PICS")){
			item = new Photos(json);
		} else if("WALLET".equals(type)){
			item = new DownloadWalletItem(json);
		}
		
		this.provider = provider;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor. The payload
		// goes last, after the type tag the reader needs to pick its CREATOR.
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(provider);
		item.writeToParcel(dest, flags);
	}
	
	
	
	/**
	 * Only ARTICLE, VIDEO, MSISDN, PHOTO, PICS and WALLET are restored; any other type leaves item null.
	 */
	private FeedItem(Parcel in){
		id = in.readString();
		type = in.readString();
		provider = in.readString();
		if("ARTICLE".equals(type)){
			item = (IFeed) Article.CREATOR.createFromParcel(in);
		} else if("VIDEO".equals(type)){
			item = (IFeed) Video.CREATOR.createFromParcel(in);
		} else if("MSISDN".equals(type) || "PHOTO".equals(type)){
			item = (IFeed) Photo.CREATOR.createFromParcel(in);
		} else if("PICS".equals(type)){
			item = (IFeed) Photos.CREATOR.createFromParcel(in);
		} else if("WALLET".equals(type)){
			item = (IFeed) DownloadWalletItem.CREATOR.createFromParcel(in);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FeedItem createFromParcel(Parcel in)
        {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

}
