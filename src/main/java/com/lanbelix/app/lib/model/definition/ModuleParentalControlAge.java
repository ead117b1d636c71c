/*
 * Configures an age check: a module style, a date format with its own style, the minimum age, an
 * interval, a target and a button image. The no-argument constructor fills in fixed values. The
 * JSON constructor reads the optional "style", "date", "validation" and "button" sections on top
 * of a default style. The Parcel pair moves all fields in one order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleParentalControlAge implements IFeed {

    public Style style;
    public String dateFormat;
    public Style dateStyle;
    public int validationAge;
    public long validationInterval;
    public String validationTarget;
    public String buttonImage;

    /**
     * Fixed defaults: age 18, interval 1 and format "mm/yyyy". dateStyle is the same Style object
     * as style, not a copy.
     */
    public ModuleParentalControlAge() throws JSONException {
        this.style = new Style();
        this.dateFormat = "mm/yyyy";
        this.dateStyle = this.style;
        this.validationAge = 18;
        this.validationInterval = 1;
        this.validationTarget = "db7cadd8-3ecc-450d-a019-47b8477f70a1";
        this.buttonImage = "http://images.example/CMSGenerator/imagesite/climamexico/mexicoflag.png";
    }


    /**
     * A null definition returns early and leaves every field null or 0.
     */
    public ModuleParentalControlAge(JSONObject definition, Style defaultStyle) throws JSONException {
        if (definition == null) {
            return;
        }

        // Built from the "style" object, or from null when that key is absent, together with
        // defaultStyle.
        this.style = new Style(definition.has("style") ? definition.getJSONObject("style") : null, defaultStyle);

        // Each section is optional. A missing section leaves its fields at Java defaults (null or
        // 0), not at the values of the no-argument constructor, except that a missing date section
        // makes dateStyle the same Style object as style.
        if (definition.has("date")) {
            JSONObject objDate = definition.getJSONObject("date");
            this.dateFormat = objDate.has("format") ? objDate.getString("format") : "";
            // The date style is built from defaultStyle, not from this.style.
            this.dateStyle = new Style(objDate.has("style") ? objDate.getJSONObject("style") : null, defaultStyle);
        } else {
            this.dateStyle = this.style;
        }
        if (definition.has("validation")) {
            JSONObject objValidation = definition.getJSONObject("validation");
            // Inside a present validation section, a missing age still defaults to 18, as in the
            // no-argument constructor. A missing interval gives 0 rather than 1, and a missing
            // target gives "".
            this.validationAge = objValidation.has("age") ? objValidation.getInt("age") : 18;
            // The interval is read with getInt and widened into the long field, so JSON values
            // beyond the int range are not kept as longs.
            this.validationInterval = objValidation.has("interval") ? objValidation.getInt("interval") : 0;
            this.validationTarget = objValidation.has("target") ? objValidation.getString("target") : "";
        }
        if (definition.has("button")) {
            JSONObject objButton = definition.getJSONObject("button");
            this.buttonImage = objButton.has("image") ? objButton.getString("image") : "";
        }

    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // style and dateStyle are written separately. When they are one shared object, they come
        // back from a Parcel as two separate Style objects.
        this.style.writeToParcel(dest, flags);
        dest.writeString(this.dateFormat);
        this.dateStyle.writeToParcel(dest, flags);
        dest.writeInt(this.validationAge);
        dest.writeLong(this.validationInterval);
        dest.writeString(this.validationTarget);
        dest.writeString(this.buttonImage);
    }

    private ModuleParentalControlAge(Parcel in) {
        this.style = (Style) Style.CREATOR.createFromParcel(in);
        this.dateFormat = in.readString();
        this.dateStyle = (Style) Style.CREATOR.createFromParcel(in);
        this.validationAge = in.readInt();
        this.validationInterval = in.readLong();
        this.validationTarget = in.readString();
        this.buttonImage = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleParentalControlAge createFromParcel(Parcel source) {
            return new ModuleParentalControlAge(source);
        }

        public ModuleParentalControlAge[] newArray(int size) {
            return new ModuleParentalControlAge[size];
        }
    };
    //endregion
}
