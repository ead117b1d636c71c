/*
 * Holds a show flag and four image strings for play and stop states. They are filled from a JSON
 * object with lowercase keys or restored from a Parcel. writeToParcel and the private Parcel
 * constructor use the same order: show first, then the two main images, then the two album images.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesPreview implements IFeed {
	public boolean show;
	public String imagePlay;
	public String imageStop;
	public String imagenPlayAlbum;
	public String imagenStopAlbum;

	/**
	 * Only show and the two main images get defaults here. The album images stay null until the
	 * JSON or Parcel constructor sets them.
	 */
	public PropertiesPreview() {
		super();
		this.show = true;
		this.imagePlay = "";
		this.imageStop = "";
	}
	
	public PropertiesPreview(JSONObject obj) throws JSONException {
		super();
		if ( obj == null ) return;
		
		// show defaults to true when its key is absent, while each image falls back to an empty
		// string.
		this.show = obj.has("show") ? obj.getBoolean("show") : true;
		this.imagePlay = obj.has("imagenplay") ? obj.getString("imagenplay") : "";
		this.imageStop = obj.has("imagenstop") ? obj.getString("imagenstop") : "";
		this.imagenPlayAlbum = obj.has("imagenplayalbum") ? obj.getString("imagenplayalbum") : "";
		this.imagenStopAlbum = obj.has("imagenstopalbum") ? obj.getString("imagenstopalbum") : "";

	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) ( this.show ? 1 : 0) );
		dest.writeString(this.imagePlay);
		dest.writeString(this.imageStop);
		dest.writeString(this.imagenPlayAlbum);
		dest.writeString(this.imagenStopAlbum);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PropertiesPreview createFromParcel(Parcel in) {
            return new PropertiesPreview(in);
        }
        public PropertiesPreview[] newArray(int size) {
            return new PropertiesPreview[size];
        }
    };
    
    private PropertiesPreview(Parcel in) { 
    	this.show = in.readInt() != 0;
    	this.imagePlay = in.readString();
    	this.imageStop = in.readString();
    	this.imagenPlayAlbum = in.readString();
    	this.imagenStopAlbum = in.readString();
    }
}
