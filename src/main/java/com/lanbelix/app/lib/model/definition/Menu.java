/*
 * Reads a navigation menu from JSON: a type, an icon, a base style, normal, selected and disabled
 * state styles, and a list of MenuOption entries. Styles chain from the parent to the base style
 * and from the base to each state style, so the base must exist before the states. The menu
 * parcels its type, four styles, the colored-icons flag, its items and its icon in a fixed order
 * that the parcel constructor reads back.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu implements IFeed {

    /**
     * NONE is set only by the no-argument constructor, because parsing JSON always yields
     * HAMBURGER or TABBAR.
     */
    public enum MenuType {HAMBURGER, TABBAR, NONE}

    public MenuType type;
    public String icon;
    public Style style;
    public Style normal;
    public Style disabled;
    public Style selected;
    public Double itemsmargin;
    public boolean coloredicons;
    public ArrayList<MenuOption> items;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets type NONE, no items and four fresh styles, while icon and itemsmargin stay null.
     */
    public Menu() {
        this.type = MenuType.NONE;

        this.items = new ArrayList<>();

        this.selected = new Style();
        this.normal = new Style();
        this.disabled = new Style();
        this.style = new Style();
    }

    public Menu(JSONObject json, Style parent) throws JSONException {
        if (json == null) return;

        // Matching ignores case, and any value other than "hamburger" becomes TABBAR. "Hamburger"
        // gives HAMBURGER, while "tabbar", "none" or a typo give TABBAR. A missing key counts as
        // HAMBURGER.
        String strType = json.has("type") ? json.getString("type") : "HAMBURGER";
        this.type = (strType.toUpperCase().equals("HAMBURGER") ? MenuType.HAMBURGER : MenuType.TABBAR);
        this.icon = json.has("icon") ? json.getString("icon") : "";
        this.itemsmargin = json.has("itemsmargin") ? json.getDouble("itemsmargin") : 0.0;

        // A missing "style" key passes null, so the base style gets only the parent and 30.
        this.style = new Style(json.has("style") ? json.getJSONObject("style") : null, parent, 30);

        // A state style is read only when its key holds an object that itself has "style";
        // otherwise null is passed, with this.style as the parent. A non-object value under the
        // state key makes getJSONObject throw.
        this.normal = new Style(json.has("normal") && json.getJSONObject("normal").has("style")
                ? json.getJSONObject("normal").getJSONObject("style") : null, this.style);

        this.selected = new Style(json.has("selected") && json.getJSONObject("selected").has("style")
                ? json.getJSONObject("selected").getJSONObject("style") : null, this.style);

        this.disabled = new Style(json.has("disabled") && json.getJSONObject("disabled").has("style")
                ? json.getJSONObject("disabled").getJSONObject("style") : null, this.style);

        this.coloredicons = json.has("coloredicons") ? json.getBoolean("coloredicons") : false;

        this.items = new ArrayList<>();
        // "items" may be an array or a single object. A lone object is wrapped. A missing key
        // gives no items.
        JSONArray items = json.optJSONArray("items");
        if (items == null) {
            items = new JSONArray();
            JSONObject object = json.optJSONObject("items");
            if (object != null) items.put(object);
        }
        for (int i = 0; i < items.length(); i++) {
            MenuOption option = new MenuOption(items.getJSONObject(i));
            this.items.add(option);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The enum is stored by name so the reader can rebuild it with valueOf. The remaining
        // writes must stay in the same order as the parcel constructor reads them.
        parcel.writeString(this.type == null ? null : this.type.name());
        this.style.writeToParcel(parcel, i);
        this.normal.writeToParcel(parcel, i);
        this.selected.writeToParcel(parcel, i);
        this.disabled.writeToParcel(parcel, i);
        parcel.writeByte((byte) (this.coloredicons ? 1 : 0));

        parcel.writeTypedList(this.items);

        parcel.writeString(this.icon);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Menu createFromParcel(Parcel parcel) {
            return new Menu(parcel);
        }

        @Override
        public Menu[] newArray(int i) {
            return new Menu[i];
        }
    };

    private Menu(Parcel parcel) {
        try {
            // A name that matches no constant raises IllegalArgumentException, which is caught and
            // leaves type null.
            this.type = MenuType.valueOf(parcel.readString());
        } catch (IllegalArgumentException e) {
            this.type = null;
        }
        this.style = (Style) Style.CREATOR.createFromParcel(parcel);
        this.normal = (Style) Style.CREATOR.createFromParcel(parcel);
        this.selected = (Style) Style.CREATOR.createFromParcel(parcel);
        this.disabled = (Style) Style.CREATOR.createFromParcel(parcel);
        this.coloredicons = parcel.readInt() != 0;
        this.items = parcel.createTypedArrayList(MenuOption.CREATOR);
        this.icon = parcel.readString();
    }

}
