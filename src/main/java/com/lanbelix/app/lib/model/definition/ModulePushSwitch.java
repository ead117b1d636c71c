/*
 * Holds a switch row's settings: an id plus Properties for its label and for the switch itself.
 * Each part falls back to a default on the module style when the JSON lacks its key. writeToParcel
 * and the private Parcel constructor move id, label and switch in that order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModulePushSwitch implements IFeed {

    public String id;
    public Properties label;
    public Properties switchDesign;

    /**
     * A null definition returns early and leaves id, label and switchDesign null.
     */
    public ModulePushSwitch(JSONObject definition, Style moduleStyle) throws JSONException {
        if (definition == null) {
            return;
        }

        this.id = definition.has("id") ? definition.getString("id") : "";
        this.label = definition.has("label") ? new Properties(definition.getJSONObject("label"), moduleStyle) : new Properties(moduleStyle);
        // The JSON key "switch" is stored in the switchDesign field.
        this.switchDesign = definition.has("switch") ? new Properties(definition.getJSONObject("switch"), moduleStyle) : new Properties(moduleStyle);
    }


    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written first, then the two Properties in the same order the Parcel
        // constructor reads them.
        dest.writeString(this.id);
        this.label.writeToParcel(dest, flags);
        this.switchDesign.writeToParcel(dest, flags);
    }

    private ModulePushSwitch(Parcel in) {
        this.id = in.readString();
        this.label = (Properties) Properties.CREATOR.createFromParcel(in);
        this.switchDesign = (Properties) Properties.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModulePushSwitch createFromParcel(Parcel source) {
            return new ModulePushSwitch(source);
        }

        public ModulePushSwitch[] newArray(int size) {
            return new ModulePushSwitch[size];
        }
    };
    //endregion
}
