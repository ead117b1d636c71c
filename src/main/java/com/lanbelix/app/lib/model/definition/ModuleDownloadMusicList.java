/*
 * Parses a music list module (portal and list ids, types, paging flags, count, header,
 * notification) from JSON on top of ModuleMusic, and parcels it. Missing keys fall back to "",
 * false or 0. The header falls back to a ModuleDefault built from a null JSON and the module
 * style. Parcel writing and reading handle these fields after the superclass's in one order, with
 * header before notification.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadMusicList extends ModuleMusic implements IFeed {

	public String portal_id;
	public String list_id;
	public String types;
	public String minitems;
	public boolean isInfinito;
	public boolean horizontal;
	public int count;
    public ModuleDefault header;
    public PropertiesNotification notification;

    public ModuleDownloadMusicList(JSONObject json, Style defaultStyle) throws JSONException {
        super(json, defaultStyle);
        if (json == null) return;
		this.portal_id = json.has("portal_id") ? json.getString("portal_id") : "";
		this.list_id = json.has("list_id") ? json.getString("list_id") : "";
		this.types = json.has("types") ? json.getString("types") : "";
		// minitems is kept as a string, unlike count, which is read as an int and is 0 when
		// absent.
		this.minitems = json.has("minitems") ? json.getString("minitems") : "";
		this.isInfinito = json.has("infinito") ? json.getBoolean("infinito") : false;
		this.horizontal = json.has("horizontal") ? json.getBoolean("horizontal") : false;
		this.count = json.has("count") ? json.getInt("count") : 0;
        // Uses the inherited style resolved by super() rather than defaultStyle; the cast on null
        // selects the JSONObject overload of the ModuleDefault constructor.
        this.header = json.has("header") ? new ModuleDefault(json.getJSONObject("header"), style) : new ModuleDefault((JSONObject)null,style);
        this.notification = json.has("notification") ? new PropertiesNotification(json.getJSONObject("notification")) : new PropertiesNotification();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(portal_id);
		out.writeString(list_id);
		out.writeString(types);
		out.writeString(minitems);
		out.writeByte((byte) (isInfinito ? 1 : 0));
		out.writeByte((byte) (horizontal ? 1 : 0));
		out.writeInt(count);
        header.writeToParcel(out, flags);
        notification.writeToParcel(out,flags);
    }

    /**
     * Reads fields in writeToParcel's order; a new field must be added at the same position in
     * both methods.
     */
    private ModuleDownloadMusicList(Parcel in) {
        super(in);
		portal_id = in.readString();
		list_id = in.readString();
		types = in.readString();
		minitems = in.readString();
		isInfinito = in.readInt() != 0;
		horizontal = in.readInt() != 0;
		count = in.readInt();
        header = (ModuleDefault) ModuleDefault.CREATOR.createFromParcel(in);
        notification = (PropertiesNotification) PropertiesNotification.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleDownloadMusicList createFromParcel(Parcel in) {
            return new ModuleDownloadMusicList(in);
        }

        public ModuleDownloadMusicList[] newArray(int size) {
            return new ModuleDownloadMusicList[size];
        }
    };
}
