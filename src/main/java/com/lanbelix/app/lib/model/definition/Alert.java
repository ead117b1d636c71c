/*
 * Builds an alert from a JSON object: title and message default to empty strings, and each object
 * under "buttons" becomes a Properties entry, kept in JSON order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert implements IFeed {

    public String title;
    public String message;
    public ArrayList<Properties> buttons;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives empty text and an empty button list, so callers can read every field without null
     * checks.
     */
    public Alert() {
        this.title = "";
        this.message = "";
        this.buttons = new ArrayList<>();
    }

    /**
     * When given null, this constructor returns at once and all three fields stay null, unlike the
     * no-argument form.
     */
    public Alert(JSONObject json) throws JSONException {
        if (json == null) return;

        this.title = json.has("title") ? json.getString("title") : "";
        this.message = json.has("message") ? json.getString("message") : "";

        this.buttons = new ArrayList<>();
        // "buttons" may be an array or a single object. A lone object is wrapped in a one-element
        // array. A missing key gives no buttons.
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons == null) {
            buttons = new JSONArray();
            JSONObject object = json.optJSONObject("buttons");
            if (object != null) buttons.put(object);
        }
        for (int i = 0; i < buttons.length(); i++) {
            // Each button gets its own new Style, so no button shares a style object with another
            // button or with the alert.
            this.buttons.add(new Properties(buttons.getJSONObject(i), new Style()));
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
