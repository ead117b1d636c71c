/*
 * Parses a download-list module definition from JSON on top of what ModuleDownload reads, and
 * carries it across Android Parcels. The JSON constructor first lets the superclass consume the
 * shared keys. It then fills each of its own fields, using "", false or 0 when the key is absent.
 * writeToParcel and the private Parcel constructor handle these fields after the superclass's
 * part, in one fixed order that ends with the nested header.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadList extends ModuleDownload implements IFeed {

    public int count;
    public ModuleDefault header;
    public boolean horizontal;
    public boolean prioritized;
    public String suggestions;
    public String types;
    public String categories;
    public String excategories;
    public String sort;

    public ModuleDownloadList(JSONObject json, Style defaultStyle) throws JSONException {
        super(json, defaultStyle);
        // A null json leaves every field declared here at its Java default, so header stays null.
        if (json == null) return;
        this.horizontal = json.has("horizontal") ? json.getBoolean("horizontal") : false;
        this.types = json.has("types") ? json.getString("types") : "";
        this.categories = json.has("categories") ? json.getString("categories") : "";
        this.excategories = json.has("excategories") ? json.getString("excategories") : "";
        this.sort = json.has("sort") ? json.getString("sort") : "";
        this.prioritized = json.has("prioritized") ? json.getBoolean("prioritized") : false;
        this.suggestions = json.has("suggestions") ? json.getString("suggestions") : "";
        this.count = json.has("count") ? json.getInt("count") : 0;
        // Without a "header" key the header is an empty ModuleDefault rather than null, so
        // writeToParcel can call header.writeToParcel for any object built from non-null JSON.
        this.header = json.has("header") ? new ModuleDefault(json.getJSONObject("header"), defaultStyle) : new ModuleDefault();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass writes first so that super(in) in the Parcel constructor consumes exactly
        // its own part before this class reads its fields.
        super.writeToParcel(out, flags);
        out.writeByte((byte) (horizontal ? 1 : 0));
        out.writeString(this.types);
        out.writeString(this.categories);
        out.writeString(this.excategories);
        out.writeString(this.sort);
        out.writeByte((byte) (prioritized ? 1 : 0));
        out.writeString(this.suggestions);
        out.writeInt(this.count);
        this.header.writeToParcel(out, flags);
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; adding or reordering a field in
     * one method requires the same change in the other.
     */
    private ModuleDownloadList(Parcel in) {
        super(in);
        this.horizontal = in.readInt() != 0;
        this.types = in.readString();
        this.categories = in.readString();
        this.excategories = in.readString();
        this.sort = in.readString();
        this.prioritized = in.readInt() != 0;
        this.suggestions = in.readString();
        this.count = in.readInt();
        this.header = (ModuleDefault) ModuleDefault.CREATOR.createFromParcel(in);
    }

    /**
     * Raw Creator that Android uses to rebuild instances from a Parcel and to allocate typed
     * arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleDownloadList createFromParcel(Parcel in) {
            return new ModuleDownloadList(in);
        }

        public ModuleDownloadList[] newArray(int size) {
            return new ModuleDownloadList[size];
        }
    };

}
