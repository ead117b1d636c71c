/*
 * Builds a list module's settings from a JSON definition and moves them through an Android Parcel.
 * The JSON constructor reads each key with a fallback: an empty string, zero, or a default
 * Properties or PropertiesImage. A partial definition therefore still gives non-null parts. The
 * Parcel constructor reads the fields back in exactly the order writeToParcel writes them, and
 * that shared order is the only contract between the two.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleList implements IFeed {

    public String id;
    public String data;
    public int numItems;
    public Properties title;
    public PropertiesImage image;
    public Properties summary;
    public Properties datetime;
    public String detail;
    public PropertiesImage detailbutton;

    /**
     * A null definition returns at once and leaves every field null or 0. Text parts that are
     * absent from the JSON get new Properties(moduleStyle), so they are built on the module's
     * style rather than left empty.
     */
    public ModuleList(JSONObject definition, Style moduleStyle) throws JSONException {
        if (definition == null) {
            return;
        }

        this.id = definition.has("id") ? definition.getString("id") : "";
        this.data = definition.has("data") ? definition.getString("data") : "";
        // The count comes from the JSON key "items", not "numItems". If that key is absent the
        // count is 0.
        this.numItems = definition.has("items") ? definition.getInt("items") : 0;

        this.title = definition.has("title") ? new Properties(definition.getJSONObject("title"), moduleStyle) : new Properties(moduleStyle);
        this.image = definition.has("image") ? new PropertiesImage(definition.getJSONObject("image")) : new PropertiesImage();
        this.summary = definition.has("summary") ? new Properties(definition.getJSONObject("summary"), moduleStyle) : new Properties(moduleStyle);
        this.datetime = definition.has("datetime") ? new Properties(definition.getJSONObject("datetime"), moduleStyle) : new Properties(moduleStyle);
        this.detail = definition.has("detail") ? definition.getString("detail") : "";
        this.detailbutton = definition.has("detailbutton") ? new PropertiesImage(definition.getJSONObject("detailbutton")) : new PropertiesImage();

        // This runs after detailbutton has been built, so a "urlbtndetalle" string replaces any
        // image taken from the "detailbutton" object. When both keys are present, the
        // urlbtndetalle value is the one kept.
        if (definition.has("urlbtndetalle")) {
            this.detailbutton.image = definition.getString("urlbtndetalle");
        }
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the Parcel layout. The private Parcel constructor must read the
        // same fields in the same sequence, so a new field has to be added at the same position in
        // both places.
        dest.writeString(this.id);
        dest.writeString(this.data);
        dest.writeInt(this.numItems);
        this.title.writeToParcel(dest, flags);
        this.image.writeToParcel(dest, flags);
        this.summary.writeToParcel(dest, flags);
        this.datetime.writeToParcel(dest, flags);
        dest.writeString(this.detail);
        this.detailbutton.writeToParcel(dest, flags);
    }

    private ModuleList(Parcel in) {
        this.id = in.readString();
        this.data = in.readString();
        this.numItems = in.readInt();
        this.title = (Properties) Properties.CREATOR.createFromParcel(in);
        this.image = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
        this.summary = (Properties) Properties.CREATOR.createFromParcel(in);
        this.datetime = (Properties) Properties.CREATOR.createFromParcel(in);
        this.detail = in.readString();
        this.detailbutton = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleList createFromParcel(Parcel source) {
            return new ModuleList(source);
        }

        public ModuleList[] newArray(int size) {
            return new ModuleList[size];
        }
    };
    //endregion
}
