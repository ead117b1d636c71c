/*
 * Reads a photo module's id, data and items values from JSON as strings and parcels them in the
 * order id, data, items. A missing id or data becomes "", while a missing items becomes the string
 * "0". A null json leaves all three null.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleFotos implements IFeed {

    public String id;
    public String data;
    public String items;

    public ModuleFotos(JSONObject json, Style defaultStyle) throws JSONException{
        if (json == null) return;

        this.id = json.has("id") ? json.getString("id") : "";
        this.data = json.has("data") ? json.getString("data") : "";
        this.items = json.has("items") ? json.getString("items") : "0";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.data);
        out.writeString(this.items);
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them.
     */
    private ModuleFotos(Parcel in) {
        this.id = in.readString();
        this.data = in.readString();
        this.items = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleFotos createFromParcel(Parcel in) {
            return new ModuleFotos(in);
        }

        public ModuleFotos[] newArray(int size) {
            return new ModuleFotos[size];
        }
    };

}
