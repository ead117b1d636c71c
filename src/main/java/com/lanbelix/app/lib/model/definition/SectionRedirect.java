/*
 * Describes a redirect by a target string and a list of condition strings, parsed from JSON and
 * carried across parcels. When the object or a key is missing, both public constructors leave
 * target as an empty string and conditions as a zero-length array. JSON-built instances therefore
 * never hold null fields.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionRedirect implements IFeed {

    public SectionRedirect() {
        this.conditions = new String[]{};
        this.target = "";
    }

    public SectionRedirect(JSONObject obj) throws JSONException {
        if (obj == null) {
            this.conditions = new String[]{};
            this.target = "";
            return;
        }

        // Copies each element of the JSON array as a string, so ["a","b"] becomes {a, b} and an
        // empty array yields no conditions.
        if (obj.has("conditions")) {
            JSONArray arr = obj.getJSONArray("conditions");
            this.conditions = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) this.conditions[i] = arr.getString(i);
        } else this.conditions = new String[]{};
        this.target = (obj.has("target")) ? obj.getString("target") : "";
    }

    public String target;
    public String[] conditions;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.target);
        // writeStringArray records the array length before the elements, which lets
        // createStringArray in the parcel constructor rebuild an array of the same size. target is
        // handled first on both sides.
        dest.writeStringArray(this.conditions);
    }

    private SectionRedirect(Parcel parcel) {
        this.target = parcel.readString();
        try {
            this.conditions = parcel.createStringArray();
        } catch (Exception e) {
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionRedirect createFromParcel(Parcel source) {
            return new SectionRedirect(source);
        }

        public SectionRedirect[] newArray(int size) {
            return new SectionRedirect[size];
        }
    };
}
