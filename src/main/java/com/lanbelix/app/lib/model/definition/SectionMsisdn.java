/*
 * Holds the encrypt and param strings of an msisdn block, parsed from JSON and carried across
 * parcels. Both public constructors set a field to an empty string when the JSON object is null or
 * lacks that key, so JSON-built instances never hold null. The parcel form writes encrypt then
 * param, and the private constructor reads them in that order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionMsisdn implements IFeed {

    public SectionMsisdn() {
        this.encrypt = "";
        this.param = "";
    }

    public SectionMsisdn(JSONObject obj) throws JSONException {
        if (obj == null) {
            this.encrypt = "";
            this.param = "";
            return;
        }
        this.encrypt = (obj.has("encrypt")) ? obj.getString("encrypt") : "";
        this.param = (obj.has("param")) ? obj.getString("param") : "";
    }

    public String encrypt;
    public String param;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encrypt);
        dest.writeString(this.param);
    }

    private SectionMsisdn(Parcel parcel) {
        this.encrypt = parcel.readString();
        this.param = parcel.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionMsisdn createFromParcel(Parcel source) {
            return new SectionMsisdn(source);
        }

        public SectionMsisdn[] newArray(int size) {
            return new SectionMsisdn[size];
        }
    };
}
