/*
 * Extends the ModuleDownload definition with a section's id, its filter strings (types,
 * categories, excategories), sort, suggestions, a prioritized flag and an item count, read from
 * JSON and carried across Android parcels. The JSON constructor lets the parent constructor parse
 * first. For each absent key it then sets the strings to empty and the flag and count to false and
 * 0. Parceling appends these fields after whatever ModuleDownload writes, and the parcel
 * constructor reads them back in the same order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionDownload extends ModuleDownload implements IFeed {

    public ArrayList<Module> modules;
    public String id;
    public String types;
    public String categories;
    public String excategories;
    public boolean prioritized;
    public String sort;
    public String suggestions;
    public int count;

    public SectionDownload(JSONObject obj, Style parent) throws JSONException {
        super(obj, parent);
        // A null object leaves every field of this class at its Java default (null strings, false,
        // 0), while a missing key yields an empty string.
        if (obj == null) return;
        this.id = (obj.has("id")) ? obj.getString("id") : "";
        this.types = (obj.has("types")) ? obj.getString("types") : "";
        this.categories = (obj.has("categories")) ? obj.getString("categories") : "";
        this.excategories = (obj.has("excategories")) ? obj.getString("excategories") : "";
        this.sort = (obj.has("sort")) ? obj.getString("sort") : "";
        this.prioritized = (obj.has("prioritized")) ? obj.getBoolean("prioritized") : false;
        this.suggestions = (obj.has("suggestions")) ? obj.getString("suggestions") : "";
        this.count = (obj.has("count")) ? obj.getInt("count") : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The superclass writes its fields first, and the private parcel constructor calls
        // super(parcel) before reading, so both sides consume the same prefix before this class's
        // fields.
        super.writeToParcel(dest, flags);

        dest.writeString(this.id);
        dest.writeString(this.types);
        dest.writeString(this.categories);
        dest.writeString(this.excategories);
        dest.writeString(this.sort);
        dest.writeByte((byte) (this.prioritized ? 1 : 0));
        dest.writeString(this.suggestions);
        dest.writeInt(this.count);
    }

    private SectionDownload(Parcel parcel) {
        super(parcel);

        this.id = parcel.readString();
        this.types = parcel.readString();
        this.categories = parcel.readString();
        this.excategories = parcel.readString();
        this.sort = parcel.readString();
        this.prioritized = (parcel.readInt() != 0);
        this.suggestions = parcel.readString();
        this.count = parcel.readInt();
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionDownload createFromParcel(Parcel source) {
            return new SectionDownload(source);
        }

        public SectionDownload[] newArray(int size) {
            return new SectionDownload[size];
        }
    };
}
