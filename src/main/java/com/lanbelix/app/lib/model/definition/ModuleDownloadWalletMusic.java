/*
 * Parses a wallet music module from JSON on top of ModuleMusic, adding a portal id, minimum items,
 * count, a header and nomsisdn. These are parceled after the superclass's data. Missing strings
 * become "" and a missing count becomes 0. The header comes from the "header" object or, if it is
 * absent, from a null JSON with the module's inherited style. Writing and reading follow the same
 * order: portal_id, minitems, count, header, nomsisdn.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadWalletMusic extends ModuleMusic implements IFeed{

	public String portal_id;

	public String minitems;
	public int count;
    public ModuleDefault header;
	public String nomsisdn;

    public ModuleDownloadWalletMusic(JSONObject json, Style defaultStyle) throws JSONException {
        super(json, defaultStyle);
        if (json == null) return;
		this.portal_id = json.has("portal_id") ? json.getString("portal_id") : "";
		this.minitems = json.has("minitems") ? json.getString("minitems") : "";
		this.count = json.has("count") ? json.getInt("count") : 0;
        // style is the inherited field set by super(), so the header inherits the module style
        // rather than defaultStyle directly.
        this.header = json.has("header") ? new ModuleDefault(json.getJSONObject("header"),style) : new ModuleDefault((JSONObject)null,style);
		this.nomsisdn = json.has("nomsisdn") ? json.getString("nomsisdn") : "";

    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(portal_id);
		out.writeString(minitems);
		out.writeInt(count);
        header.writeToParcel(out, flags);
		out.writeString(nomsisdn);

	}

	private ModuleDownloadWalletMusic(Parcel in) {
        super(in);
		portal_id = in.readString();
		minitems = in.readString();
		count = in.readInt();
        header = (ModuleDefault) ModuleDefault.CREATOR.createFromParcel(in);
		nomsisdn = in.readString();
    }

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ModuleDownloadWalletMusic createFromParcel(Parcel in) {
			return new ModuleDownloadWalletMusic(in);
		}

		public ModuleDownloadWalletMusic[] newArray(int size) {
			return new ModuleDownloadWalletMusic[size];
		}
	};
}
