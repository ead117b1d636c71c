/*
 * Holds app-wide display settings: a progress bar color, whether the footer is fixed, a currency
 * format pattern, a back icon and whether back returns home. The no-argument constructor and the
 * JSON constructor share the same defaults, including the "##,##0.00" currency pattern. The JSON
 * constructor needs a non-null object, because it calls has on it without a check.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting implements IFeed {

    public String progressBarColor;
    public boolean footerFixed;
    public String currencyFormat;
    public String iconBack;
    public boolean backToHome;

    public Setting() {
        this.progressBarColor = "";
        this.footerFixed = false;
        this.currencyFormat = "##,##0.00";
        this.iconBack = "";
        this.backToHome = false;
    }

    public Setting(JSONObject obj) throws JSONException {
        this.progressBarColor = (obj.has("progressbarcolor")) ? obj.getString("progressbarcolor") : "";
        this.footerFixed = (obj.has("footerfixed")) ? obj.getBoolean("footerfixed") : false;
        this.currencyFormat = (obj.has("currencyformat")) ? obj.getString("currencyformat") : "##,##0.00";
        this.iconBack = (obj.has("iconback")) ? obj.getString("iconback") : "";
        this.backToHome = (obj.has("backhome")) ? obj.getBoolean("backhome") : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.progressBarColor);
        // The parcel order (color, currency format, footer flag, icon, home flag) differs from the
        // field order. The private parcel constructor reads in this same order, so both must
        // change together.
        dest.writeString(this.currencyFormat);
        dest.writeByte((byte) (footerFixed ? 1 : 0));
        dest.writeString(this.iconBack);
        dest.writeByte((byte) (backToHome ? 1 : 0));
    }

    private Setting(Parcel parcel) {
        this.progressBarColor = parcel.readString();
        this.currencyFormat = parcel.readString();
        this.footerFixed = (parcel.readInt() != 0);
        this.iconBack = parcel.readString();
        this.backToHome = (parcel.readInt() != 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Setting createFromParcel(Parcel source) {
            return new Setting(source);
        }

        public Setting[] newArray(int size) {
            return new Setting[size];
        }
    };
}
