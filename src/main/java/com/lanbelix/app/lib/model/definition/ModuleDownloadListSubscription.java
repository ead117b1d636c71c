/*
 * Parses a subscription download module from JSON and parcels it. Besides its own feed fields
 * (data, sort, paging flags, count, parameters, header, notification), it overrides the inherited
 * type and layoutType. The ModuleDownload constructor runs first, so the overrides at the end act
 * on the layoutType the superclass parsed. Parcel writing and reading add the own fields after the
 * superclass's, with the nested header and then notification last.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownloadListSubscription extends ModuleDownload implements IFeed {

    public String data;
	public boolean scroll;
	public boolean horizontal;
	public boolean isInfinito;
	public String sort;
    public String params;
    public int count;
    public PropertiesNotification notification;
    public ModuleDefault header;

    public ModuleDownloadListSubscription(JSONObject json, Style defaultStyle) throws JSONException {
        super(json, defaultStyle);
        // A null json returns before the type and layout overrides, so such an object keeps
        // whatever the superclass set.
        if (json == null) return;
		this.data = json.has("data") ? json.getString("data") : "";
		this.sort = json.has("sort") ? json.getString("sort") : "";
		this.scroll = json.has("scroll") ? json.getBoolean("scroll") : false;
		this.isInfinito = json.has("infinito") ? json.getBoolean("infinito") : false;
		this.horizontal = json.has("horizontal") ? json.getBoolean("horizontal") : false;
        this.count = json.has("count") ? json.getInt("count") : 0;
        this.header = json.has("header") ? new ModuleDefault(json.getJSONObject("header"), defaultStyle) : new ModuleDefault();
        this.notification = json.has("notification") ? new PropertiesNotification(json.getJSONObject("notification")) : new PropertiesNotification();
        // The JSON key is "parameters" while the field is named params.
        this.params = json.has("parameters") ? json.getString("parameters") : "";

        // Replaces the type read by the superclass with "subscription".
        this.type = "subscription";
        // Maps the inherited layoutType to 4 or 5: 1 and 2 become 4, 4 is kept, and any other
        // value, for example 0 or 3, becomes 5.
        switch (this.layoutType){
            case 1:this.layoutType = 4;
                break;
            case 2:this.layoutType = 4;
                break;
            case 4: //No hacer nada si la propiedad ya estaba en el module
                break;
            default: this.layoutType = 5;break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.data);
        out.writeByte((byte) (scroll ? 1 : 0));
        out.writeByte((byte) (horizontal ? 1 : 0));
        out.writeByte((byte) (isInfinito ? 1 : 0));
        out.writeString(this.sort);
        out.writeString(this.params);
        out.writeInt(this.count);
        this.header.writeToParcel(out, flags);
        this.notification.writeToParcel(out,flags);
    }

    private ModuleDownloadListSubscription(Parcel in) {
        super(in);
		this.data = in.readString();
		this.scroll = in.readInt() != 0;
        this.horizontal = in.readInt() != 0;
        this.isInfinito = in.readInt() != 0;
        this.sort = in.readString();
        this.params = in.readString();
        this.count = in.readInt();
        // header is read before notification, matching the order in writeToParcel.
        this.header = (ModuleDefault) ModuleDefault.CREATOR.createFromParcel(in);
        this.notification = (PropertiesNotification) PropertiesNotification.CREATOR.createFromParcel(in);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleDownloadListSubscription createFromParcel(Parcel in) {
            return new ModuleDownloadListSubscription(in);
        }

        public ModuleDownloadListSubscription[] newArray(int size) {
            return new ModuleDownloadListSubscription[size];
        }
    };
}
