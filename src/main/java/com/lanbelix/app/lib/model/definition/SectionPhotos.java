/*
 * Describes a photo section by a data string and a maximum item count kept as a string. A missing
 * "maxitems" gives "0" and a missing "data" gives an empty string, while a null JSON object leaves
 * both fields null. The two strings are parceled as data then maxitems and read back in that
 * order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionPhotos implements IFeed {

    public String data;
    public String maxitems;

    public SectionPhotos(JSONObject obj, Style parent) throws JSONException {
        if (obj == null) return;

        this.data = (obj.has("data")) ? obj.getString("data") : "";
        this.maxitems = (obj.has("maxitems")) ? obj.getString("maxitems") : "0";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.maxitems);
    }

    private SectionPhotos(Parcel parcel) {
        this.data = parcel.readString();
        this.maxitems = parcel.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionPhotos createFromParcel(Parcel source) {
            return new SectionPhotos(source);
        }

        public SectionPhotos[] newArray(int size) {
            return new SectionPhotos[size];
        }
    };
}
