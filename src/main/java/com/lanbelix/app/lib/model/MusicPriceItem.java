package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que contiene la informacion acerca de un recurso
 */
public class MusicPriceItem implements IFeed
{
	// Inicio de campos
	public String		albumId;
	/**
	 * Missing keys become "". An empty Type marks the option whose priceText and text Music uses
	 * as its price and priceType.
	 */
	public String		FileId, Type, priceText, text;
	public String			promoId;
	// Fin de campos
	
	/**
	 * Constructor
	 * @param jsonobject
	 */
	public MusicPriceItem(JSONObject jsonobject) throws JSONException
	{
		// A null object leaves every field null instead of "".
		if (jsonobject == null) return;

		// Aqui iran las conversiones
		FileId = jsonobject.has("contentFileId") ? jsonobject.getString("contentFileId") : "";
		Type = jsonobject.has("contentType") ? jsonobject.getString("contentType") : "";
		priceText = jsonobject.has("priceText") ? jsonobject.getString("priceText") : "";
		text = jsonobject.has("text") ?  jsonobject.getString("text") : "";
		promoId =  jsonobject.has("promoId") ?  jsonobject.getString("promoId") : "";
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Empaca el objeto
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the read order in MusicPriceItem(Parcel).
		dest.writeString(FileId);
		dest.writeString(Type);
		dest.writeString(priceText);
		dest.writeString(text);
		dest.writeString(promoId);
	}
	/**
	 * Crea el objeto usando un Parcels
	 */
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator(){
		@Override
		public MusicPriceItem createFromParcel(Parcel in) {
			return new MusicPriceItem(in);
		}

		@Override
		public MusicPriceItem[] newArray(int size){
			return new MusicPriceItem[size];	
		}
	};

	/**
	 * Constructor privado utilizado por el creator
	 */
	private MusicPriceItem(Parcel source)
	{
		FileId = source.readString();
		Type = source.readString();
		priceText = source.readString();
		text =  source.readString();
		promoId = source.readString();
	}

}
