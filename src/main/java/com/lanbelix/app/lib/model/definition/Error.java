/*
 * Holds error-advice settings read from JSON. Any of image, layout or command that is missing or
 * empty takes the parent's value, and show becomes true only when Utilities.hasValue accepts the
 * resulting image. It parcels its four fields in the order image, layout, command, show.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Error implements IFeed {
    public boolean show;
    public String image;
    public String layout;
    public String command;

    @Override
    public int describeContents() {
        return 0;
    }

    public Error() {
        this.show = false;
        this.image = "";
        this.layout = "";
        this.command = "";
    }

    /**
     * Example: with parent image "a.png" and JSON {"layout":"x"}, image becomes "a.png" and layout
     * stays "x". The parent must be non-null, since its fields are read for every empty value.
     */
    public Error(JSONObject json, Error parent) throws JSONException {
        error(json);

        if (!Utilities.hasValue(this.image))
            this.image = parent.image;
        if (!Utilities.hasValue(this.layout))
            this.layout = parent.layout;
        if (!Utilities.hasValue(this.command))
            this.command = parent.command;

        this.show = Utilities.hasValue(this.image);
    }

    private void error(JSONObject json) throws JSONException {
        if (json == null) return;

        this.image = json.has("image") ? json.getString("image") : "";
        this.layout = json.has("layout") ? json.getString("layout") : "";
        this.command = json.has("command") ? json.getString("command") : "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.image);
        parcel.writeString(this.layout);
        parcel.writeString(this.command);
        // In a Parcel, writeByte takes up a full int slot, which is why the reader gets show back
        // with readInt.
        parcel.writeByte((byte) (this.show ? 1 : 0));
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Error createFromParcel(Parcel parcel) {
            return new Error(parcel);
        }

        @Override
        public Error[] newArray(int i) {
            return new Error[i];
        }
    };

    private Error(Parcel parcel) {
        this.image = parcel.readString();
        this.layout = parcel.readString();
        this.command = parcel.readString();
        this.show = parcel.readInt() != 0;
    }
}
