/*
 * Holds one menu entry made of four strings (label, target, icon, show). It can be built from
 * JSON, from a label and target pair, or from a Parcel. Missing JSON keys become empty strings,
 * and the parcel form writes and reads the four fields in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuOption implements IFeed {

    public String label;
    public String target;
    public String icon;
    public String show;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All fields stay null here, as they also do when the JSON constructor receives null.
     */
    public MenuOption() {

    }

    /**
     * Icon and show are set to empty strings, so only label and target have to be supplied.
     */
    public MenuOption(String label, String target) {
        this.label = label;
        this.target = target;
        this.icon = "";
        this.show = "";
    }

    public MenuOption(JSONObject json) throws JSONException {
        if (json == null) return;

        this.label = json.has("label") ? json.getString("label") : "";
        this.target = json.has("target") ? json.getString("target") : "";
        this.icon = json.has("icon") ? json.getString("icon") : "";
        // show is kept as raw text, and nothing in this class interprets it.
        this.show = json.has("show") ? json.getString("show") : "";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.label);
        parcel.writeString(this.target);
        parcel.writeString(this.icon);
        parcel.writeString(this.show);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MenuOption createFromParcel(Parcel parcel) {
            return new MenuOption(parcel);
        }

        @Override
        public MenuOption[] newArray(int i) {
            return new MenuOption[i];
        }
    };

    private MenuOption(Parcel parcel) {
        this.label = parcel.readString();
        this.target = parcel.readString();
        this.icon = parcel.readString();
        this.show = parcel.readString();
    }

}
