/*
 * Parses a music detail module from JSON on top of ModuleMusic. It adds error and album
 * properties, a notification, a list of purchase options parsed from the "buy" array, and a copy
 * of the whole source JSON. errordownload, notification and style are inherited fields; this
 * constructor reassigns the first two and builds the nested Properties with the style the
 * superclass resolved. The full JSON text is kept in jsonString, returned by toString and also
 * carried through the Parcel. writeToParcel and the public Parcel constructor use the same field
 * order after the superclass part.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadMusicDetail extends ModuleMusic implements IFeed{

	public String nomsisdn;
	public boolean validationclub;
    public Properties album_songs;

    public String types;
    public String jsonString;

	public ArrayList<PropertiesMusicImageBuy> buy_types;

    public ModuleDownloadMusicDetail(JSONObject json, Style defaultStyle) throws JSONException {
        super(json, defaultStyle);
        if (json == null) return;

		this.nomsisdn = json.has("nomsisdn") ? json.getString("nomsisdn") : "";
		// style here is the inherited field set by super(), not defaultStyle, so the nested
		// properties inherit the module's resolved style.
		this.errordownload = json.has("errordownload") ? new Properties(json.getJSONObject("errordownload"), style) : new Properties(style);
        this.validationclub = json.has("validationclub") ? json.getBoolean("validationclub") : false;
        this.album_songs = json.has("albumsongs") ? new Properties(json.getJSONObject("albumsongs"), style) : new Properties(style);

        this.notification = json.has("notification") ? new PropertiesNotification(json.getJSONObject("notification")) : new PropertiesNotification();


		this.buy_types = new ArrayList<PropertiesMusicImageBuy>();
		this.types = json.has("types") ? json.getString("types") : "";
		if (json.has("buy")) {
            // optJSONArray returns null when "buy" is not an array, and the list then stays empty.
            JSONArray arrayItems = json.optJSONArray("buy");
            if (arrayItems != null)
                for (int n = 0; n < arrayItems.length(); n++) {
                    // Each entry is parsed on its own: an entry that throws is dropped and the
                    // rest are still added, so buy_types can be shorter than the JSON array.
                    try {
                        PropertiesMusicImageBuy item = new PropertiesMusicImageBuy(arrayItems.getJSONObject(n));
                        buy_types.add(item);
                    } catch (Exception ignored) {

                    }
                }
        }
        // Serializing the json object after parsing captures the whole module definition,
        // including keys that no field uses.
        jsonString=json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(nomsisdn);
        errordownload.writeToParcel(out, flags);
		// writeTypedList pairs with createTypedArrayList in the Parcel constructor; both rely on
		// PropertiesMusicImageBuy's own parcel format.
		out.writeTypedList(buy_types);
		out.writeString(jsonString);
        album_songs.writeToParcel(out,flags);
        notification.writeToParcel(out,flags);
        out.writeString(types);
    }

    public ModuleDownloadMusicDetail(Parcel in) {
        super(in);
		nomsisdn = in.readString();
        errordownload = (Properties) Properties.CREATOR.createFromParcel(in);
		buy_types = in.createTypedArrayList(PropertiesMusicImageBuy.CREATOR);
		jsonString = in.readString();
        album_songs = (Properties) Properties.CREATOR.createFromParcel(in);
        notification = (PropertiesNotification) PropertiesNotification.CREATOR.createFromParcel(in);
        types = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleDownloadMusicDetail createFromParcel(Parcel in) {
            return new ModuleDownloadMusicDetail(in);
        }

        public ModuleDownloadMusicDetail[] newArray(int size) {
            return new ModuleDownloadMusicDetail[size];
        }
    };

	@Override
	public String toString() {
		// Returns the stored JSON text, which is null when the object was built from a null json.
		return jsonString;
	}
}
