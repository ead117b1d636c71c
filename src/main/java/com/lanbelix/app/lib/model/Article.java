/*
 * Turns one article JSON object into public fields and parses its publish date into a Date. It
 * carries the article between Android components as a Parcelable, whose write and read order must
 * match.
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Article implements Parcelable, IFeed {
	private static final String TAG = "Article";	
	/**
	 * A shared pattern with a numeric zone offset. It parses incoming dates and writes the date
	 * into a parcel.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	public String id;
	public String title;
	public String photo;
	public String body;
	public String description;
	public Date published;
	public String source;
	public String category;
	public String provider;
	
	public Article(JSONObject jsonObject, String provider) throws JSONException{
		
		// A null object leaves every field null, including provider, because the return comes
		// before it is assigned.
		if (jsonObject == null) return;
		
		id = jsonObject.has("id") ? jsonObject.getString("id") : "";
		title = jsonObject.has("title") ? jsonObject.getString("title") : "";
		photo = jsonObject.has("photo") ? jsonObject.getString("photo") : "";
		body = jsonObject.has("body") ? jsonObject.getString("body") : "";
		String strPublished = jsonObject.has("published") ? jsonObject.getString("published") : "";
		description = jsonObject.has("description") ? jsonObject.getString("description") : "";
		source = jsonObject.has("source") ? jsonObject.getString("source") : "";
		category = jsonObject.has("category") ? jsonObject.getString("category") : "";
		this.provider = provider;
		
		// If the text has no offset, the first parse fails and a second try appends " -0000", a
		// zero offset. If both fail, the error is logged and published stays null.
		try{
			if (Utilities.hasValue(strPublished))
				published = formatter.parse(strPublished);
		} catch (ParseException e){
			try {
				published = formatter.parse(strPublished+" -0000");
			} catch (ParseException f){
				TBLog.e(TAG, e.getMessage(), f);
			}
		}
	}
	
	/**
	 * Builds a new formatter on each call, so the caller's pattern and locale never change the
	 * shared parser.
	 */
	public String getPublishedFormattedDate(String pattern, Locale locale) {
		SimpleDateFormat custom_formatter = new SimpleDateFormat(pattern, locale);
		return custom_formatter.format(published);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in Article(Parcel). published is written as formatted
		// text, or as "" when it has no value.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(photo);
		dest.writeString(body);
		dest.writeString(description);
		dest.writeString(provider);
		dest.writeString(category);
		dest.writeString(source);
		if (Utilities.hasValue(published))
			dest.writeString(formatter.format(published));
		else
			dest.writeString("");
	}
	
	private Article (Parcel in){
		id = in.readString();
		title = in.readString();
		photo = in.readString();
		body = in.readString();
		description = in.readString();
		provider = in.readString();
		category = in.readString();
		source = in.readString();
		String dateString = in.readString();
		// An empty date string skips parsing and a failed parse is ignored. Either way, published
		// stays null.
		try {
			if (Utilities.hasValue(dateString))
				published = formatter.parse(dateString+" -0000");
		} catch (ParseException e) {
			
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		@Override
		public Article createFromParcel(Parcel source) {
			return new Article(source);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
