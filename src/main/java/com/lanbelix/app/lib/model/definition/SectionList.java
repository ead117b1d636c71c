/*
 * Describes a list section: a data source string, a maximum item count kept as a string, title,
 * summary and datetime text properties, an image, a detail string and a detail button image. The
 * JSON constructor merges an optional "style" object over the parent style. It passes that merged
 * style to each text property found in the JSON. Parceling writes the strings and nested
 * properties in a fixed sequence, and the private parcel constructor reads them back in that same
 * sequence.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionList implements IFeed {

    public String data;
    public Properties title;
    public PropertiesImage image;
    public Properties summary;
    public Properties datetime;
    public String maxitems;
    public String detail;
    public PropertiesImage detailbutton;

    public SectionList(JSONObject obj, Style parent) throws JSONException {
        if (obj == null) return;

        this.data = (obj.has("data")) ? obj.getString("data") : "";
        // maxitems stays a string, and a missing key gives "0" rather than an empty string.
        this.maxitems = (obj.has("maxitems")) ? obj.getString("maxitems") : "0";

        // A missing "style" key passes null, which gives a Style built only from parent's values.
        // So parent must be non-null here.
        Style style = new Style((obj.has("style")) ? obj.getJSONObject("style") : null, parent);

        // Text properties present in the JSON use the merged style, while absent ones are built
        // from parent alone. The list's own "style" therefore only affects keys that are present.
        this.title = (obj.has("title")) ? new Properties(obj.getJSONObject("title"), style) : new Properties(parent);
        this.image = (obj.has("image")) ? new PropertiesImage(obj.getJSONObject("image")) : new PropertiesImage();
        this.summary = (obj.has("summary")) ? new Properties(obj.getJSONObject("summary"), style) : new Properties(parent);
        this.datetime = (obj.has("datetime")) ? new Properties(obj.getJSONObject("datetime"), style) : new Properties(parent);

        this.detail = (obj.has("detail")) ? obj.getString("detail") : "";
        this.detailbutton = (obj.has("detailbutton")) ? new PropertiesImage(obj.getJSONObject("detailbutton")) : new PropertiesImage();
        // A top-level "urlbtndetalle" string replaces the image of the detailbutton built just
        // above, whether that came from JSON or from the empty default.
        if (obj.has("urlbtndetalle"))
            this.detailbutton.image = obj.getString("urlbtndetalle");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        this.title.writeToParcel(dest, flags);
        this.image.writeToParcel(dest, flags);
        this.summary.writeToParcel(dest, flags);
        this.datetime.writeToParcel(dest, flags);
        dest.writeString(this.maxitems);
        dest.writeString(this.detail);
        this.detailbutton.writeToParcel(dest, flags);
    }

    private SectionList(Parcel parcel) {
        this.data = parcel.readString();
        this.title = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.image = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(parcel);
        this.summary = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.datetime = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.maxitems = parcel.readString();
        this.detail = parcel.readString();
        this.detailbutton = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(parcel);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionList createFromParcel(Parcel source) {
            return new SectionList(source);
        }

        public SectionList[] newArray(int size) {
            return new SectionList[size];
        }
    };
}
