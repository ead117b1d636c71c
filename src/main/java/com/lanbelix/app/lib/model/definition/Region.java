/*
 * Holds a shape, a target and an array of coordinate strings, built from JSON or restored from a
 * Parcel. Coordinates go into the Parcel as a count followed by each string. The Parcel
 * constructor reads the count first to size the array.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Region implements IFeed {
	public String shape;
	public String target;
	public String[] coords;
	
	public Region(JSONObject obj) throws JSONException {
		super();
		if ( obj == null ) return;
		
		// getJSONArray throws when "coords" is missing, so unlike shape and target it has no
		// fallback.
		JSONArray arrayCoords = obj.getJSONArray("coords");
		// Flattens the array to text and splits it again, so numbers and strings both end up as
		// strings. For example, [10, "20", 30] joins to 10,"20",30, loses the quotes, and splits
		// into "10", "20" and "30".
		this.coords = arrayCoords.join(",").replace("\"", "").split(",");
		
		this.shape = obj.has("shape") ? obj.getString("shape") : "";
		this.target = obj.has("target") ? obj.getString("target") : "";
		
	}
	
	//Parcelable
	@Override 
	public int describeContents() {
		return 0; 
	}
	@Override 
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.shape);
		dest.writeString(this.target);
		dest.writeInt(this.coords.length);
		for ( int i=0; i < coords.length; i++ ) {
			dest.writeString(this.coords[i]);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
    
    private Region(Parcel in) { 
		this.shape = in.readString();
		this.target = in.readString();
		
		int lenCoords = in.readInt();
		this.coords = new String[lenCoords];
		for ( int i=0; i < lenCoords; i++ ) {
			coords[i] = in.readString();
		}

    }
}
