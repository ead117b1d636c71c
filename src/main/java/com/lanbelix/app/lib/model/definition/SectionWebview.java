/*
 * Describes a web view section by a URL, inline HTML and a nested msisdn block, read from JSON and
 * carried across parcels. Given a non-null JSON object, msisdn is always built, either from the
 * "msisdn" object or as an empty SectionMsisdn. The nested block is parceled between url and html
 * and read back by SectionMsisdn.CREATOR at that same position.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionWebview implements IFeed {

    public String url;
    public SectionMsisdn msisdn;
    public String html;

    public SectionWebview(JSONObject obj, Style parent) throws JSONException {
        if (obj == null) return;

        this.url = (obj.has("url")) ? obj.getString("url") : "";
        this.msisdn = (obj.has("msisdn")) ? new SectionMsisdn(obj.getJSONObject("msisdn")) : new SectionMsisdn();
        this.html = (obj.has("html")) ? obj.getString("html") : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        this.msisdn.writeToParcel(dest, flags);
        dest.writeString(this.html);
    }

    private SectionWebview(Parcel parcel) {
        this.url = parcel.readString();
        this.msisdn = (SectionMsisdn) SectionMsisdn.CREATOR.createFromParcel(parcel);
        this.html = parcel.readString();
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionWebview createFromParcel(Parcel source) {
            return new SectionWebview(source);
        }

        public SectionWebview[] newArray(int size) {
            return new SectionWebview[size];
        }
    };
}
