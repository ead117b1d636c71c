/*
 * Parses the top-level app definition from one JSON object: scalar fields plus nested metrics,
 * style, menu, footer, validation, setting, error advice and a list of sections. The style is
 * built first and passed to the menu, the footer and each section. The parsed validation and error
 * objects also go to each section, so children are built from the parent values. The object can
 * also be written to a Parcel and read back, and the writer and reader follow one fixed field
 * order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDefinition implements Parcelable {
    public int version;
    public String lastUpdate;
    public String appVersion;
    public Metrics metrics;
    public Style style;
    public Menu menu;
    public Footer footer;
    public Validation validation;
    public String alias;
    public Setting setting;
    public ArrayList<Section> sections;
    public Error error;
    public String extra;

    @Override
    public int describeContents() {
        return 0;
    }

    public AppDefinition() {
    }

    /**
     * A null object returns early and leaves every field at its Java default, 0 or null.
     */
    public AppDefinition(JSONObject json) throws JSONException {
        if (json == null) return;

        this.version = json.has("version") ? json.getInt("version") : 0;
        this.lastUpdate = json.has("lastupdate") ? json.getString("lastupdate") : "";
        this.appVersion = json.has("appversion") ? json.getString("appversion") : "";
        // Each nested part falls back to its no-argument form when its key is missing. A key that
        // is present but does not hold an object makes getJSONObject throw JSONException.
        this.metrics = json.has("metrics") ? new Metrics(json.getJSONObject("metrics")) : new Metrics();
        // Style must be assigned before the menu, footer and sections below, since all of them
        // receive this.style.
        this.style = json.has("style") ? new Style(json.getJSONObject("style")) : new Style();
        this.menu = json.has("menu") ? new Menu(json.getJSONObject("menu"), this.style) : new Menu();
        this.footer = json.has("footer") ? new Footer(json.getJSONObject("footer"), this.style) : new Footer();
        this.validation = json.has("validation") ? new Validation(json.getJSONObject("validation"), new Validation()) : new Validation();
        this.sections = new ArrayList<>();
        this.alias = json.has("alias") ? json.getString("alias") : "";
        this.setting = json.has("setting") ? new Setting(json.getJSONObject("setting")) : new Setting();
        // A fresh default Error is the parent here. So any of image, layout or command that is
        // absent or empty in the JSON ends up as the empty string.
        this.error = json.has("erroradvice") ? new Error(json.getJSONObject("erroradvice"), new Error()) : new Error();
        this.extra = json.has("extra") ? json.getString("extra") : "";

        // A lone object under "sections" is wrapped into a one-element array, and any other
        // non-array value makes getJSONObject throw. Sections are built in JSON order with the
        // already parsed style, validation and error.
        if (json.has("sections")) {
            JSONArray sections = json.optJSONArray("sections");
            if (sections == null) {
                sections = new JSONArray();
                JSONObject object = json.getJSONObject("sections");
                if (object != null) sections.put(object);
            }
            for (int i = 0; i < sections.length(); i++) {
                Section section = new Section(sections.getJSONObject(i), this.style, this.validation, this.error);
                this.sections.add(section);
            }
        }
    }

    /**
     * The write order must match the parcel constructor exactly: version, lastUpdate, appVersion,
     * style, menu, footer, sections, validation, alias, setting, error. The nested objects are
     * called directly, so each must be non-null here.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.version);
        parcel.writeString(this.lastUpdate);
        parcel.writeString(this.appVersion);

        this.style.writeToParcel(parcel, i);
        this.menu.writeToParcel(parcel, i);
        this.footer.writeToParcel(parcel, i);
        parcel.writeTypedList(this.sections);
        this.validation.writeToParcel(parcel, i);
        parcel.writeString(this.alias);
        this.setting.writeToParcel(parcel, i);
        this.error.writeToParcel(parcel, i);
    }

    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public AppDefinition createFromParcel(Parcel parcel) {
            return new AppDefinition(parcel);
        }

        @Override
        public AppDefinition[] newArray(int i) {
            return new AppDefinition[i];
        }
    };

    private AppDefinition(Parcel parcel) {
        this.version = parcel.readInt();
        this.lastUpdate = parcel.readString();
        this.appVersion = parcel.readString();

        this.style = (Style) Style.CREATOR.createFromParcel(parcel);
        this.menu = (Menu) Menu.CREATOR.createFromParcel(parcel);
        this.footer = (Footer) Footer.CREATOR.createFromParcel(parcel);
        this.sections = new ArrayList<>();
        parcel.readTypedList(this.sections, Section.CREATOR);
        this.validation = (Validation) Validation.CREATOR.createFromParcel(parcel);
        this.alias = parcel.readString();

        this.setting = (Setting) Setting.CREATOR.createFromParcel(parcel);
        this.error = (Error) Error.CREATOR.createFromParcel(parcel);
    }

}
