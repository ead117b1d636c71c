/*
 * Holds the styling and status images of a download wallet module, parsed from JSON and carried
 * through Parcels; it implements IFeed directly, with no module superclass. The constructor
 * resolves a base style from the "style" key over defaultStyle. It then derives the header, name,
 * category, date and item styles from that base, reusing the base Style object itself where a key
 * is missing. Status image names come from a nested "status" object. writeToParcel and the private
 * Parcel constructor move the strings and the six Style objects in one shared order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ModuleDownloadWallet implements IFeed {
	public String id;
	public String nomsisdn;
	public Style style;
	public Style header;
	public Style name;
	public Style category;
    public Style date;
    public Style itemStyle;

    public String image_status_download;
	public String image_status_discharged;
    public String image_status_expired;

    public ModuleDownloadWallet(JSONObject json, Style defaultStyle) throws JSONException {
        // With a null json all fields stay null.
        if (json == null) return;

		this.id = json.has("id") ? json.getString("id") : "";
        // The base style is built even when the key is absent, from a null JSON, so the chain to
        // defaultStyle still applies.
        this.style = new Style(json.has("style") ? json.getJSONObject("style") : null, defaultStyle);
        // A missing sub-key makes the field point to the same Style instance as style, not to a
        // copy, so changing one changes both.
        this.header = json.has("header") ? new Style(json.getJSONObject("header"), this.style) : style;
        this.name = json.has("name") ? new Style(json.getJSONObject("name"), this.style): style;
        this.category = json.has("category") ? new Style(json.getJSONObject("category"), this.style): style;
        this.date = json.has("date") ? new Style(json.getJSONObject("date"), this.style): style;
		this.nomsisdn = json.has("nomsisdn") ? json.getString("nomsisdn") : "";

        // itemStyle is a plain Style unless an "items" object exists. In that case it is built
        // from items.style over the base style, or it is the base style itself if items has no
        // style.
        this.itemStyle = new Style();
        if (json.has("items"))
        {
            JSONObject itemsJSONObject = json.getJSONObject("items");
            this.itemStyle = itemsJSONObject.has("style") ? new Style(itemsJSONObject.getJSONObject("style"),this.style) : this.style;
        }

        // Without a "status" object the three image fields remain null rather than "".
        if (json.has("status")) {
            JSONObject statusjson  = json.getJSONObject("status");
            this.image_status_download = statusjson.has("download") ? statusjson.getString("download") : "";
            this.image_status_discharged = statusjson.has("discharged") ? statusjson.getString("discharged") : "";
            this.image_status_expired = statusjson.has("expired") ? statusjson.getString("expired") : "";
        }
    }

	@Override
    public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Field order must match the Parcel constructor.
		out.writeString(id);
		out.writeString(nomsisdn);
        // A shared instance, such as header aliasing style, is written in full once for each field
        // that refers to it.
        style.writeToParcel(out, flags);
        header.writeToParcel(out, flags);
		name.writeToParcel(out, flags);
		category.writeToParcel(out, flags);
        date.writeToParcel(out, flags);
        itemStyle.writeToParcel(out, flags);
		out.writeString(image_status_download);
		out.writeString(image_status_discharged);
        out.writeString(image_status_expired);
    }

	private ModuleDownloadWallet(Parcel in) {
		id = in.readString();
		nomsisdn = in.readString();
        style = (Style) Style.CREATOR.createFromParcel(in);
        header = (Style) Style.CREATOR.createFromParcel(in);
		name = (Style) Style.CREATOR.createFromParcel(in);
		category = (Style) Style.CREATOR.createFromParcel(in);
        date = (Style) Style.CREATOR.createFromParcel(in);
        itemStyle = (Style) Style.CREATOR.createFromParcel(in);
		image_status_download = in.readString();
		image_status_discharged = in.readString();
        image_status_expired = in.readString();
    }

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ModuleDownloadWallet createFromParcel(Parcel in) {
			return new ModuleDownloadWallet(in);
		}

		public ModuleDownloadWallet[] newArray(int size) {
			return new ModuleDownloadWallet[size];
		}
	};
}
