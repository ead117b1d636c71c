/*
 * Extends the download module with a count and a music detail string read from JSON, and adds both
 * after the parent's data when parcelling.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleWishlist extends ModuleDownload implements IFeed {
	public int count;
	public String detail_music;
	 
	/**
	 * The parent reads its own keys first. A null object then returns with count 0 and
	 * detail_music null, and missing keys give 0 and "".
	 */
	public ModuleWishlist(JSONObject moduleJSON, Style moduleStyle) throws JSONException {
		super(moduleJSON, moduleStyle);
		if (moduleJSON == null)	return;

        count = moduleJSON.has("count") ? moduleJSON.getInt("count") : 0;
        detail_music = moduleJSON.has("detailmusic") ? moduleJSON.getString("detailmusic") : "";
	}

	/**
	 *	PARCELABLE IMPLEMENTATION
	 */	
    @Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The parent's fields go first and these two last. This matches the private constructor, where
	 * super(p) takes the parent's part before count and detail_music are read.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(count);
		parcel.writeString(detail_music);
	}
	 
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
	        public ModuleWishlist createFromParcel(Parcel in) {
	            return new ModuleWishlist(in); 
	        }
	
	        public ModuleWishlist[] newArray(int size) {
	            return new ModuleWishlist[size];
	        }
	    };

    private ModuleWishlist(Parcel p){
    	super(p);
    	count = p.readInt();
    	detail_music = p.readString();
    }
}
