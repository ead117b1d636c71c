/*
 * Parses the settings of a download-style module from JSON and carries them through Android
 * Parcels. It resolves one Style from an optional "style" object plus the parent style and passes
 * it to every Properties-type part, while image, share, nodata, wishlist and preview are built
 * without it. The fields error, download, schedule and validationclub are not declared here and
 * come from DownloadBuyProperties. The layout string is mapped to a numeric layoutType.
 * ModuleDownloadDetail extends this class, reusing both the JSON constructor and the public Parcel
 * constructor, and appends its own parcel data after this class's.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDownload extends DownloadBuyProperties implements IFeed {

	//CAMPOS
	
	public int layoutType;
	/**
	 * The JSON constructor sets this to an empty string whatever the input holds.
	 */
	public String type;
	/**
	 * Kept as the raw string from "minitems", empty when absent; it is not parsed as a number
	 * here.
	 */
	public String minitems;

	public String layout;
	public String detail;
	public Style style;
	public Properties item;
	public Properties title;
	public Properties category;
	public PropertiesDescription description;
	public Properties provider;
	public Properties ranking;
	public Properties price;
	public PropertiesImage image;
	public Properties buy;
	public PropertiesShare share;
	public PropertiesImage nodata;
	public PropertiesImage wishlist;
	public Properties typedownload;
	public Properties song;
	public Properties artist;
	public Properties album;	
	public PropertiesPreview preview;


	//CONSTRUCTORES
	/**
	 * Parsear el objeto para la seccion Download
	 * 
	 * @param json
	 *            objeto json
	 * 
	 * @throws JSONException
	 *             si ocurre algun error parseando los datos
	 */
	public ModuleDownload(final JSONObject json,final Style parentStyle) throws JSONException {
		// With null JSON the constructor returns before any field is set.
		if (json == null) {return;}

		this.layout = json.has("layout") ? json.getString("layout") : "";
		this.detail = json.has("detail") ? json.getString("detail") : "";

		// Built first because every Properties part below takes this.style as its fallback style.
		this.style = new Style(json.has("style") ? json.getJSONObject("style") : null, parentStyle);

		this.item = json.has("item") ? new Properties(json.getJSONObject("item"),
				this.style) : new Properties(this.style);
		
		this.title = json.has("title") ? new Properties(json.getJSONObject("title"),
				this.style) : new Properties(this.style);
		
		// Image-like parts, share and preview receive no style, unlike the Properties parts around
		// them.
		this.image = json.has("image") ? new PropertiesImage(json.getJSONObject("image")) : new PropertiesImage();
		this.description = json.has("description") ? new PropertiesDescription(json.getJSONObject("description"), this.style) : new PropertiesDescription(this.style);
		this.provider = json.has("provider") ? new Properties(json.getJSONObject("provider") ,this.style) : new Properties(this.style);
		this.ranking = json.has("ranking") ? new Properties(json.getJSONObject("ranking"), this.style) : new Properties(this.style);
		this.price = json.has("price") ? new Properties(json.getJSONObject("price"), this.style) : new Properties(this.style);
		// error is an inherited field; like the others, an absent key still gives a default
		// object.
		this.error = json.has("error") ? new Properties(json.getJSONObject("error"), this.style) : new Properties(this.style);
		this.buy = json.has("buy") ? new Properties(json.getJSONObject("buy") ,this.style) : new Properties(this.style);
		this.share = json.has("share") ? new PropertiesShare(json.getJSONObject("share")) : new PropertiesShare();
		this.nodata = json.has("nodata") ? new PropertiesImage(json.getJSONObject("nodata")) :  new PropertiesImage();
		// When "download" is present it receives this.style, but the default built for an absent
		// key uses the no-argument constructor.
		this.download = json.has("download") ? new PropertiesDownload(json.getJSONObject("download"),this.style) : new PropertiesDownload();
		this.wishlist = json.has("wishlist") ? new PropertiesImage(json.getJSONObject("wishlist")) : new PropertiesImage();
		this.category = json.has("category") ? new Properties(json.getJSONObject("category"),this.style) : new Properties(this.style);
		this.minitems = json.has("minitems") ? json.getString("minitems") : "";
		this.song = json.has("song") ? new Properties(json.getJSONObject("song"),this.style) : new Properties(this.style);
		this.artist = json.has("artist") ? new Properties(json.getJSONObject("artist"),this.style) : new Properties(this.style);
		this.album = json.has("album") ? new Properties(json.getJSONObject("album"),this.style) : new Properties(this.style);		
		this.preview = json.has("preview") ? new PropertiesPreview(json.getJSONObject("preview")) : new PropertiesPreview();
		this.typedownload = json.has("typedownload") ? new Properties(json.getJSONObject("typedownload") ,this.style) : new Properties(this.style);
		
		// Example: layout "3" gives 3 and "entretenimiento" gives 10, while "", "6" or any other
		// text keep the default 1; matching is exact and case-sensitive through String.equals.
		this.layoutType = 1; //Por defecto
		
		if (this.layout.equals("1")) {
			this.layoutType = 1;
		} else if (this.layout.equals("2")) {
			this.layoutType = 2;
		}else if (this.layout.equals("3")) {
			this.layoutType = 3;
		}else if (this.layout.equals("4")) {
			this.layoutType = 4;
		}else if (this.layout.equals("5")) {
			this.layoutType = 5;
		}else if (this.layout.equals("entretenimiento")) {
			this.layoutType = 10;
		}
		
		this.type="";
		    
	}

	//IMPLEMENTACION PARCELABLE
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The write order must match the Parcel constructor read by read. Subclasses call this
		// first and then write their own fields, as their Parcel constructors call super(in).
		dest.writeString(this.layout);
		dest.writeString(this.detail);
		this.style.writeToParcel(dest, flags);
		this.item.writeToParcel(dest, flags);
		this.title.writeToParcel(dest, flags);
		this.image.writeToParcel(dest, flags);
		this.description.writeToParcel(dest, flags);
		this.provider.writeToParcel(dest, flags);
		this.ranking.writeToParcel(dest, flags);
		this.price.writeToParcel(dest, flags);
		this.buy.writeToParcel(dest, flags);
		this.share.writeToParcel(dest, flags);
		this.nodata.writeToParcel(dest, flags);
		this.download.writeToParcel(dest, flags);
		this.wishlist.writeToParcel(dest, flags);
		this.category.writeToParcel(dest, flags);
		this.typedownload.writeToParcel(dest, flags);
		this.error.writeToParcel(dest, flags);
		dest.writeString(this.minitems);
		dest.writeString(this.type);
		dest.writeInt(this.layoutType);
		// schedule and validationclub are not set by this class's JSON constructor;
		// ModuleDownloadDetail assigns them from JSON, and writing them here keeps that subclass's
		// own data after them in the parcel.
		this.schedule.writeToParcel(dest, flags);
		// The boolean is stored as 1 or 0, and the Parcel constructor turns any nonzero value back
		// into true.
		dest.writeByte((byte) (this.validationclub ? 1 : 0));
		this.song.writeToParcel(dest, flags);
		this.artist.writeToParcel(dest, flags);
		this.album.writeToParcel(dest, flags);
		this.preview.writeToParcel(dest, flags);
	}

	/**
	 * Constructor que crea el objeto a partir de un <code>Parcel</code>
	 * .
	 * 
	 * @param in
	 *            parcel
	 */
	public ModuleDownload(final Parcel in) {
		this.layout = in.readString();
		this.detail = in.readString();
		// The reads follow the same order as writeToParcel; a field added to one must be added at
		// the same position in the other.
		this.style = (Style) Style.CREATOR.createFromParcel(in);
		this.item = (Properties) Properties.CREATOR.createFromParcel(in);
		this.title = (Properties) Properties.CREATOR.createFromParcel(in);
		this.image = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
		this.description = (PropertiesDescription) PropertiesDescription.CREATOR.createFromParcel(in);
		this.provider = (Properties) Properties.CREATOR.createFromParcel(in);
		this.ranking = (Properties) Properties.CREATOR.createFromParcel(in);
		this.price = (Properties) Properties.CREATOR.createFromParcel(in);
		this.buy = (Properties) Properties.CREATOR.createFromParcel(in);
		this.share = (PropertiesShare) PropertiesShare.CREATOR.createFromParcel(in);
		this.nodata = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
		this.download = (PropertiesDownload) PropertiesDownload.CREATOR.createFromParcel(in);
		this.wishlist = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
		this.category = (Properties) Properties.CREATOR.createFromParcel(in);
		this.typedownload = (Properties) Properties.CREATOR.createFromParcel(in);
		this.error = (Properties) Properties.CREATOR.createFromParcel(in);
		this.minitems = in.readString();
		this.type = in.readString();
		this.layoutType = in.readInt();
		this.schedule = (PropertiesSchedule) PropertiesSchedule.CREATOR.createFromParcel(in);
		this.validationclub = in.readInt() != 0;
		this.song = (Properties) Properties.CREATOR.createFromParcel(in);
		this.artist = (Properties) Properties.CREATOR.createFromParcel(in);
		this.album = (Properties) Properties.CREATOR.createFromParcel(in);
		this.preview = (PropertiesPreview) PropertiesPreview.CREATOR.createFromParcel(in);
	}

	/**
	 * Estructura para crear usando objetos Parcelables.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		// Returns a plain ModuleDownload; a parcel written by ModuleDownloadDetail must go through
		// that class's CREATOR, since this one stops after the base fields.
		@Override
		public ModuleDownload createFromParcel(final Parcel source) {
			return new ModuleDownload(source);
		}

		@Override
		public ModuleDownload[] newArray(final int size) {
			return new ModuleDownload[size];
		}

	};

}
