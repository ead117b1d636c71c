/*
 * Builds a downloadable item from a catalogue JSON object. Scalar fields are copied as strings.
 * The nested preview, charge and games objects fill the media lists, pricing and game metadata,
 * and the raw JSON is kept for toString().
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Download implements IFeed  {
	private static final String TAG = "Download";
	
	public String id;
	public String name;
	public String short_description;
	public String description;
	public String downloads;
	public String type;
	public String typeId;
	public String url;
	public String rating;
	public String charge_currency;
	public String charge_price;
	public String charge_price_string;
	public String charge_provider;
	public String charge_type;
	public String charge_sold;
	public String subtitle;
	public String[] genero;
	public String provider;
	public String[] console;
	public String jsonString;
	public String classification;
	public String[] preview_videos;
	public String[] preview_pictures;
			
	/**
	 * A null object leaves every field null, arrays included.
	 */
	public Download(JSONObject json) throws JSONException {
		if (json == null) 
			return;
		id = json.has("id") ? json.getString("id") : "";
		name = json.has("name") ? json.getString("name") : "";
		// Both short_description and subtitle come from "subtitle", and description comes from
		// "abstract".
		short_description = json.has("subtitle") ? json.getString("subtitle") : "";
		description = json.has("abstract") ? json.getString("abstract") : "";
		downloads = json.has("downloads") ? json.getString("downloads") : "";
		type = json.has("type") ? json.getString("type") : "";
		typeId = json.has("typeId") ? json.getString("typeId") : "";
		rating = json.has("rating") ? json.getString("rating") : "0";
		subtitle = json.has("subtitle") ? json.getString("subtitle") : "";
		url = json.has("url") ? json.getString("url") : "";			
		// These defaults give callers "" and empty arrays when the nested objects are missing.
		// charge_currency and classification get no default and stay null in that case.
		charge_price = "";
		charge_price_string = "";
		charge_provider = "";
		charge_type = "";
		charge_sold = "";
		provider = "";
		genero = new String[] {};
		console = new String[] {};
		preview_pictures = new String[] {};
		preview_videos = new String[] {};		
		jsonString = json.toString();
			
		JSONObject preview = json.has("preview") ? json.getJSONObject("preview") : null;
		JSONObject charge = json.has("charge") ? json.getJSONObject("charge") : null;
		JSONObject games = json.has("games") ? json.getJSONObject("games") : null;
		JSONObject generos = null;
		JSONObject consoles = null;
		
		if (preview != null) {
			// Arrays are flattened by joining, stripping quotes and splitting on commas: ["a","b"]
			// becomes "a","b", then a,b, then {"a","b"}. An item containing a comma becomes two
			// entries, and an empty array yields one empty string. "pictures" is preferred over
			// "picture".
			preview_pictures = preview.has("pictures") ? preview.getJSONArray("pictures").join(",").replace("\"", "").split(",") : preview.has("picture") ? preview.getJSONArray("picture").join(",").replace("\"", "").split(",") : new String[] {};
			preview_videos = preview.has("videos") ? preview.getJSONArray("videos").join(",").replace("\"", "").split(",") : new String[] {};
		}
			
		if (charge != null) {
			 charge_price = charge.has("price") ? charge.getString("price") : "";
			 charge_currency = charge.has("currency") ? charge.getString("currency") : "";
			 charge_price_string = charge.has("pricestring") ? charge.getString("pricestring") : "";
			 charge_provider = charge.has("provider") ? charge.getString("provider") : "";
			 charge_type = charge.has("type") ? charge.getString("type") : "";
			 charge_sold = charge.has("sold") ? charge.getString("sold") : "";
		}
			
		if (games != null) {	
			 // provider takes sourceName from games. The genre and console lists come from arrays
			 // one level deeper, under generos.genero and consoles.console.
			 provider = games.has("sourceName") ? games.getString("sourceName") : "";
			 classification = games.has("classification") ? games.getString("classification") : "";
			 generos = games.has("generos") ? games.getJSONObject("generos") : null;
			 consoles = games.has("consoles") ? games.getJSONObject("consoles") : null;
			if (generos != null)
				genero = generos.has("genero") ? generos.getJSONArray("genero").join(",").replace("\"", "").split(",") : new String[] {};
			if (consoles != null)
				console = consoles.has("console") ? consoles.getJSONArray("console").join(",").replace("\"", "").split(",") : new String[] {};				
		}
	}
	
	/**
	 * Returns the JSON text captured in the constructor, or null when the object was built from
	 * null.
	 */
	@Override
	public String toString(){
		return jsonString;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
	
}
