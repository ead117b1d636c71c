/*
 * Holds phone-number entry settings parsed from JSON: the number's length, area code and country
 * code, PIN options, a subscription flag, and the presentation of a button and a textbox. The
 * nested "msisdn" and "pin" objects are flattened into prefixed fields. writeToParcel and the
 * private Parcel constructor share one field order, which has to stay identical in both.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMsisdn implements IFeed {

    public String id;
    //MSISDN
    public int msisdn_length;
    public int msisdn_area_code;
    public String msisdn_country_code;
    //PIN
    public boolean pin_enabled;
    public int pin_length;
    public String pin_ask;
    public String pin_error;
    public Properties button;
    public Properties textbox;
    public boolean subscription;
    public String pin_resend;

    /**
     * A missing "msisdn" or "pin" section leaves all of that group's fields at Java defaults (0,
     * false or null). A key missing inside a present section instead gets 0, false or "". A null
     * definition returns early and leaves every field unset.
     */
    public ModuleMsisdn(JSONObject definition, Style moduleStyle) throws JSONException {
        if (definition == null) {
            return;
        }

        this.id = definition.has("id") ? definition.getString("id") : "";
        this.subscription = definition.has("subscription") ? definition.getBoolean("subscription") : false;

        // The number's settings live under a nested "msisdn" object and are copied into the
        // msisdn_ fields.
        if (definition.has("msisdn")) {
            JSONObject objMSISDN = definition.getJSONObject("msisdn");
            this.msisdn_length = objMSISDN.has("length") ? objMSISDN.getInt("length") : 0;
            this.msisdn_area_code = objMSISDN.has("areacode") ? objMSISDN.getInt("areacode") : 0;
            this.msisdn_country_code = objMSISDN.has("countrycode") ? objMSISDN.getString("countrycode") : "";
        }

        if (definition.has("pin")) {
            JSONObject objPin = definition.getJSONObject("pin");
            this.pin_enabled = objPin.has("enabled") ? objPin.getBoolean("enabled") : false;
            this.pin_length = objPin.has("length") ? objPin.getInt("length") : 0;
            this.pin_ask = objPin.has("ask") ? objPin.getString("ask") : "";
            this.pin_error = objPin.has("error") ? objPin.getString("error") : "";
            this.pin_resend = objPin.has("resend") ? objPin.getString("resend") : "";
        }
        // button and textbox fall back to Properties on moduleStyle, so they are non-null whenever
        // the definition was non-null.
        this.button = definition.has("button") ? new Properties(definition.getJSONObject("button"), moduleStyle) : new Properties(moduleStyle);
        this.textbox = definition.has("textbox") ? new Properties(definition.getJSONObject("textbox"), moduleStyle) : new Properties(moduleStyle);

        // Both parts are set visible after parsing. Any show value coming from the JSON objects
        // for button or textbox is therefore overwritten with true.
        this.button.show = true;
        this.textbox.show = true;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.msisdn_length);
        dest.writeInt(this.msisdn_area_code);
        dest.writeString(this.msisdn_country_code);
        // Booleans are written as 1 or 0. The Parcel constructor treats any nonzero value as true.
        dest.writeByte((byte) (this.pin_enabled ? 1 : 0));
        dest.writeInt(this.pin_length);
        dest.writeString(this.pin_ask);
        dest.writeString(this.pin_error);
        this.button.writeToParcel(dest, flags);
        this.textbox.writeToParcel(dest, flags);
        // subscription and pin_resend are written last, after the two Properties objects, rather
        // than next to the fields they relate to. The reader follows this same sequence.
        dest.writeByte((byte) (this.subscription ? 1 : 0));
        dest.writeString(this.pin_resend);
    }

    private ModuleMsisdn(Parcel in) {
        this.id = in.readString();
        this.msisdn_length = in.readInt();
        this.msisdn_area_code = in.readInt();
        this.msisdn_country_code = in.readString();
        this.pin_enabled = in.readInt() != 0;
        this.pin_length = in.readInt();
        this.pin_ask = in.readString();
        this.pin_error = in.readString();
        this.button = (Properties) Properties.CREATOR.createFromParcel(in);
        this.textbox = (Properties) Properties.CREATOR.createFromParcel(in);
        this.subscription = in.readInt() != 0;
        this.pin_resend = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleMsisdn createFromParcel(Parcel source) {
            return new ModuleMsisdn(source);
        }

        public ModuleMsisdn[] newArray(int size) {
            return new ModuleMsisdn[size];
        }
    };
    //endregion
}
