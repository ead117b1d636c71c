/*
 * Builds the footer from JSON as a list of Modules, each created with the caller's style, in the
 * order they appear under "items". The list is parceled with writeTypedList and rebuilt with the
 * Module creator, so each Module must round-trip through its own parcel form.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Footer implements IFeed {

    public ArrayList<com.lanbelix.app.lib.model.definition.Module> items;

    @Override
    public int describeContents() {
        return 0;
    }

    public Footer() {
        this.items = new ArrayList<>();
    }

    public Footer(JSONObject json, Style style) throws JSONException {
        // A null object returns before items is assigned, so the list stays null rather than
        // empty.
        if (json == null) return;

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
            JSONObject moduleJson = items.getJSONObject(i);
            // Every module is handed the same style reference that the caller passed in.
            com.lanbelix.app.lib.model.definition.Module module = new com.lanbelix.app.lib.model.definition.Module(moduleJson, style);
            this.items.add(module);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes the element count and then each Module, and createTypedArrayList
        // in the parcel constructor reads that same layout back.
        parcel.writeTypedList(this.items);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Footer createFromParcel(Parcel parcel) {
            return new Footer(parcel);
        }

        @Override
        public Footer[] newArray(int i) {
            return new Footer[i];
        }
    };

    private Footer(Parcel parcel) {
        this.items = parcel.createTypedArrayList(com.lanbelix.app.lib.model.definition.Module.CREATOR);
    }
}
