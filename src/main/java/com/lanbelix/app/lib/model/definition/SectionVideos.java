/*
 * Describes a video section: a data source, text properties for title, duration, audience and
 * category, an advertising block, a detail string, two player icon strings and a layout name.
 * These are read from JSON and carried across parcels. Each text property is built against a fresh
 * default Style rather than the parent passed in, so nothing is inherited from the enclosing
 * section's style. Parceling writes strings and nested objects in one fixed sequence, and the
 * private parcel constructor must read them in exactly that sequence.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionVideos implements IFeed {

    public String data;
    public Properties title;
    public Properties duration;
    public Properties audience;
    public String maxitems;
    public String detail;
    public String playericon_default;
    public String playericon_locked;
    public String layout;
    public Properties category;
    public PropertiesAdvertising adv;
    public int freemium_count;
    public boolean premium_enabled;

    public SectionVideos(JSONObject obj, Style parent) throws JSONException {
        if (obj == null) return;

        this.data = (obj.has("data")) ? obj.getString("data") : "";
        // A missing text key still produces a Properties object. After JSON construction, title,
        // duration, audience and category are therefore non-null and can be parceled directly.
        this.title = (obj.has("title")) ? new Properties(obj.getJSONObject("title"), new Style()) : new Properties(new Style());
        this.duration = (obj.has("duration")) ? new Properties(obj.getJSONObject("duration"), new Style()) : new Properties(new Style());
        this.audience = (obj.has("audience")) ? new Properties(obj.getJSONObject("audience"), new Style()) : new Properties(new Style());
        // As in the other sections, maxitems is kept as a string and defaults to "0".
        this.maxitems = (obj.has("maxitems")) ? obj.getString("maxitems") : "0";
        this.category = (obj.has("category")) ? new Properties(obj.getJSONObject("category"), new Style()) : new Properties(new Style());
        this.adv = (obj.has("adv")) ? new PropertiesAdvertising(obj.getJSONObject("adv")) : new PropertiesAdvertising();
        this.detail = (obj.has("detail")) ? obj.getString("detail") : "";
        // Without a "playericon" object both icon fields stay null. With one, a missing "default"
        // or "locked" key gives an empty string.
        if (obj.has("playericon")) {
            JSONObject playericon = obj.getJSONObject("playericon");
            this.playericon_default = playericon.has("default") ? playericon.getString("default") : "";
            this.playericon_locked = playericon.has("locked") ? playericon.getString("locked") : "";
        }
        this.layout = obj.has("layout") ? obj.getString("layout") : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        this.title.writeToParcel(dest, flags);
        this.duration.writeToParcel(dest, flags);
        this.audience.writeToParcel(dest, flags);
        dest.writeString(this.maxitems);
        dest.writeString(this.detail);
        // category and adv are written after detail, not beside the other properties, and the
        // reader follows the same order. Moving either line on only one side would misalign every
        // later read.
        this.category.writeToParcel(dest, flags);
        this.adv.writeToParcel(dest, flags);

        dest.writeString(this.playericon_default);
        dest.writeString(this.playericon_locked);
        dest.writeString(this.layout);
    }

    private SectionVideos(Parcel parcel) {
        this.data = parcel.readString();
        this.title = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.duration = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.audience = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.maxitems = parcel.readString();
        this.detail = parcel.readString();

        this.category = (Properties) Properties.CREATOR.createFromParcel(parcel);
        this.adv = (PropertiesAdvertising) PropertiesAdvertising.CREATOR.createFromParcel(parcel);

        this.playericon_default = parcel.readString();
        this.playericon_locked = parcel.readString();
        this.layout = parcel.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public SectionVideos createFromParcel(Parcel source) {
            return new SectionVideos(source);
        }

        public SectionVideos[] newArray(int size) {
            return new SectionVideos[size];
        }
    };
}
