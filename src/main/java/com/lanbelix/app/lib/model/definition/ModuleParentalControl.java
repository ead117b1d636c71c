/*
 * Carries a parental-control target and whether the control is on. The value is parsed from JSON
 * or rebuilt from a Parcel. enabled is never read from the input; it is derived from target.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleParentalControl implements IFeed {

    public String target;
    public boolean enabled;

    /**
     * This is the default state: an empty target with the control disabled.
     */
    public ModuleParentalControl() {
        this.target = "";
        this.enabled = false;
    }

    /**
     * A null definition returns early and leaves target null and enabled false.
     */
    public ModuleParentalControl(JSONObject definition) throws JSONException {
        if (definition == null) {
            return;
        }

        this.target = definition.has("target") ? definition.getString("target") : "";
        // enabled is computed with Utilities.hasValue on target rather than read from a JSON key.
        // This keeps the flag tied to the parsed target.
        this.enabled = Utilities.hasValue(this.target);
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // target is written first and then the flag as 1 or 0. The Parcel constructor reads them
        // in that order.
        dest.writeString(this.target);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
    }

    private ModuleParentalControl(Parcel in) {
        this.target = in.readString();
        this.enabled = in.readInt() != 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleParentalControl createFromParcel(Parcel source) {
            return new ModuleParentalControl(source);
        }

        public ModuleParentalControl[] newArray(int size) {
            return new ModuleParentalControl[size];
        }
    };
    //endregion
}
