/*
 * Holds search settings: a target, a button, filters (types, categories, excategories, sort),
 * suggestions, data, a portal id, a clear button, the textbox look, a prioritized flag and a show
 * flag. The Style constructor gives a hidden search with empty values. The JSON constructor marks
 * the search shown and reads its keys. writeToParcel and the private Parcel constructor share one
 * field order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSearch implements IFeed {

    public Properties textbox;
    public String target;
    public String button;
    public String types;
    public String categories;
    public String excategories;
    public String sort;
    public String suggestions;
    public String data;
    public String type_search;
    public String portal_id;
    public boolean prioritized;
    public boolean show;
    public String clearButton;

    /**
     * Builds a hidden search. excategories, type_search, portal_id and clearButton are left null,
     * unlike the other strings, which are set to "".
     */
    public ModuleSearch(Style defaultStyle) {
        this.show = false;
        this.target = "";
        this.button = "";
        this.types = "";
        this.categories = "";
        this.sort = "";
        this.prioritized = false;
        this.suggestions = "";
        this.data = "";

        this.textbox = new Properties(defaultStyle);
    }

    /**
     * Any non-null definition, even an empty JSON object, makes show true. A null definition
     * returns early with show false and all other fields null.
     */
    public ModuleSearch(JSONObject definition, Style appStyle, String type_search) throws JSONException {
        if (definition == null) {
            return;
        }

        this.show = true;

        this.target = definition.has("target") ? definition.getString("target") : "";
        this.button = definition.has("button") ? definition.getString("button") : "";
        this.types = definition.has("types") ? definition.getString("types") : "";
        this.categories = definition.has("categories") ? definition.getString("categories") : "";
        this.excategories = definition.has("excategories") ? definition.getString("excategories") : "";
        this.sort = definition.has("sort") ? definition.getString("sort") : "";
        // prioritized is read as a JSON boolean and defaults to false.
        this.prioritized = definition.has("prioritized") ? definition.getBoolean("prioritized") : false;
        this.suggestions = definition.has("suggestions") ? definition.getString("suggestions") : "";
        this.data = definition.has("data") ? definition.getString("data") : "";
        this.portal_id= definition.has("portal_id") ? definition.getString("portal_id") : "";
        // The textbox takes appStyle as its base, whether or not the "textbox" key is present.
        this.textbox = definition.has("textbox") ? new Properties(definition.getJSONObject("textbox"), appStyle) : new Properties(appStyle);
        // The JSON key is lowercase "clearbutton".
        this.clearButton = definition.has("clearbutton") ? definition.getString("clearbutton") : "";
        // type_search comes from the caller's argument, not from the definition.
        this.type_search = type_search;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The textbox is written first, then the strings, then the two flags as 1 or 0, and
        // clearButton last. The Parcel constructor reads them in this same sequence.
        this.textbox.writeToParcel(dest, flags);
        dest.writeString(this.target);
        dest.writeString(this.button);

        dest.writeString(this.types);
        dest.writeString(this.categories);
        dest.writeString(this.excategories);
        dest.writeString(this.sort);
        dest.writeString(this.suggestions);
        dest.writeString(this.data);

        dest.writeString(this.type_search);
        dest.writeString(this.portal_id);

        dest.writeByte((byte) (this.prioritized ? 1 : 0));
        dest.writeByte((byte) (this.show ? 1 : 0));
        dest.writeString(this.clearButton);
    }

    private ModuleSearch(Parcel in) {
        this.textbox = (Properties) Properties.CREATOR.createFromParcel(in);
        this.target = in.readString();
        this.button = in.readString();

        this.types = in.readString();
        this.categories = in.readString();
        this.excategories = in.readString();
        this.sort = in.readString();
        this.suggestions = in.readString();
        this.data = in.readString();

        this.type_search = in.readString();
        this.portal_id = in.readString();
        this.prioritized = in.readInt() != 0;
        this.show = in.readInt() != 0;
        this.clearButton = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleSearch createFromParcel(Parcel source) {
            return new ModuleSearch(source);
        }

        public ModuleSearch[] newArray(int size) {
            return new ModuleSearch[size];
        }
    };
    //endregion
}
