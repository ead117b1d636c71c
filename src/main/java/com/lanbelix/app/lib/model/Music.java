/*
 * Parses a music catalog JSON entry into public string fields, collects its payment options as
 * MusicPriceItem objects, and keeps the JSON text (with portalId filled in) as jsonString, which
 * toString returns. Instances also travel through an Android Parcel. writeToParcel and the private
 * Parcel constructor handle the same sixteen fields in the same order, because Parcel reads are
 * positional. The price list is written as a typed list and rebuilt with MusicPriceItem.CREATOR.
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Music implements IFeed
{
	final private static String TAG = "Article";
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	// propiedades publicas
	public String[]		preview_pictures;
	public String		id,  song, artist, artistId, album,  albumId, type, jsonString, 	priceText;
	public ArrayList<MusicPriceItem> price;
	public String portal_id;
	public String rating, urlDownload, contentType, priceType;
	
	public void setPortalId(String portalId){
		portal_id  = portalId;
	}
	
	// fin de propiedades publicas

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Empaca el objeto
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(song);
		dest.writeString(artist);
		dest.writeString(artistId);
		dest.writeString(album);
		dest.writeString(albumId);
		dest.writeString(type);
		dest.writeString(jsonString);
		dest.writeString(priceText);
		dest.writeStringArray(preview_pictures);
		// Must stay between preview_pictures and portal_id so the typed-list read in the Parcel
		// constructor lines up.
		dest.writeTypedList(price);
		dest.writeString(portal_id);
		dest.writeString(rating);
		dest.writeString(urlDownload);
		dest.writeString(contentType);
		dest.writeString(priceType);
	}
	/**
	 * Crea el objeto usando un Parcels
	 */
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator(){
		@Override
		public Music createFromParcel(Parcel in) {
			return new Music(in);
		}

		@Override
		public Music[] newArray(int size){
			return new Music[size];	
		}
	};

	/**
	 * Constructor privado utilizado por el creator
	 */
	private Music(Parcel source)
	{
		id = source.readString();
		song = source.readString();
		artist = source.readString();
		artistId = source.readString();
		album = source.readString();
		albumId = source.readString();
		type = source.readString();
		jsonString = source.readString();
		priceText = source.readString();
		preview_pictures = source.createStringArray();
		price = source.createTypedArrayList(MusicPriceItem.CREATOR);
		portal_id = source.readString();
		rating = source.readString();
		urlDownload = source.readString();
		contentType = source.readString();
		priceType = source.readString();
	}
	/**
	 * Constructor
	 * @param jsonobject
	 */
	public Music(JSONObject jsonobject, String portalId) throws JSONException
	{
		// A null JSON object leaves every field null, including price and jsonString, so toString
		// then returns null.
		if (jsonobject == null) return;

		portal_id = jsonobject.has("portalId") ? jsonobject.getString("portalId") : portalId;
		// When the JSON lacks "portalId", the argument is written back into it so the stored
		// jsonString also carries the portal id.
		if (jsonobject.has("portalId"))
			portal_id  = jsonobject.getString("portalId");
		else
			jsonobject.put("portalId", portal_id);
		
		// Runs after portalId has been inserted, so the snapshot includes it.
		jsonString = jsonobject.toString();

		id = jsonobject.has("id") ? jsonobject.getString("id") : "";
		song = jsonobject.has("name") ?  jsonobject.getString("name") : "";
		artist =  jsonobject.has("artist") ? jsonobject.getString("artist") : "";
		artistId =  jsonobject.has("artistId") ? jsonobject.getString("artistId") : "";
		album =  jsonobject.has("album") ? jsonobject.getString("album") : "";
		albumId =  jsonobject.has("albumId") ? jsonobject.getString("albumId") : "";
		type =   jsonobject.has("type") ? jsonobject.getString("type") : "";
		// Rating falls back to "0" instead of an empty string.
		rating =   jsonobject.has("rating") ? jsonobject.getString("rating") : "0";
		urlDownload =   jsonobject.has("url") ? jsonobject.getString("url") : "";
		contentType =   jsonobject.has("contentType") ? jsonobject.getString("contentType") : "";
		
		price = new ArrayList<MusicPriceItem>();
		priceText = "";
		if (jsonobject.has("preview")){
			JSONObject preview = jsonobject.getJSONObject("preview");	
			// The array is joined with commas, quotes are stripped and the result is split again,
			// for example ["a.jpg","b.jpg"] becomes "\"a.jpg\",\"b.jpg\"", then "a.jpg,b.jpg",
			// then two elements. If neither "pictures" nor "picture" is present, an empty array
			// results. preview_pictures stays null when there is neither "preview" nor "image".
			preview_pictures = preview.has("pictures") ? (preview.getJSONArray("pictures")).join(",").replace("\"", "").split(",") :
				preview.has("picture") ? (preview.getJSONArray("picture")).join(",").replace("\"", "").split(",") : new String[0];
		}
		else if (jsonobject.has("image")) {
			preview_pictures = new String [1];
			preview_pictures[0] = jsonobject.getString("image");
		}
		
		if (jsonobject.has("charge"))
		{
			JSONObject charge = jsonobject.getJSONObject("charge");
			if (charge.has("price"))
			{
				JSONObject reference = charge.getJSONObject("price");
				if (reference.has("paymentOptions"))
				{
					// Obtenemos los elementos
					JSONArray rarray= reference.optJSONArray("paymentOptions");
					// optJSONArray returns null when paymentOptions is a single object, so it is
					// wrapped in a one-element array and both shapes share the loop.
					if(rarray == null){
						// un solo elemento enviado como objeto
						rarray = new JSONArray();
						rarray.put(reference.getJSONObject("paymentOptions"));
					}

					// recorremos para obtener los enviados
					for (int i=0; i < rarray.length(); i++)
					try
					{
						MusicPriceItem _price = new MusicPriceItem(rarray.getJSONObject(i));
						// The first option sets priceText, but any later option with an empty
						// contentType overwrites it and also sets priceType, and the last such
						// option wins. For example, [{contentType:"x", priceText:"$1"},
						// {contentType:"", priceText:"$2", text:"T"}] gives priceText "$2" and
						// priceType "T". priceType stays null if no option has an empty
						// contentType.
						if (i== 0)
							priceText = _price.priceText;
						if (_price.Type.equals("")){
							priceText = _price.priceText;
							priceType = _price.text;
						}
						// Options whose parsing throws are not added, and the loop continues with
						// the next index.
						price.add(_price);
					}
					catch (Exception ex) { }
				}
			}
		}
		
	}

	@Override
	public String toString()
	{
		return jsonString;
	}
}
