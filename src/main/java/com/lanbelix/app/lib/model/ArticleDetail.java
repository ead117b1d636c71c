/*
 * Parses a detailed article from JSON into public fields, including a nested photo URL and a
 * publish date. It passes the article between components as a Parcelable.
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

public class ArticleDetail implements Parcelable, IFeed {
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	public String headline;
	public String body;
	public String photo_url;
	public String summary;
	public Date published;
	public String source;
	
	public ArticleDetail(){
		
	}
	
	public ArticleDetail(JSONObject jsonObject) throws JSONException{
				
		// With a null object, every field stays null.
		if (jsonObject == null) return;
		
		headline = jsonObject.has("headline") ? jsonObject.getString("headline") : "";
		source = jsonObject.has("source") ? jsonObject.getString("source") : "";
		body = jsonObject.has("body") ? jsonObject.getString("body") : "";
		summary = jsonObject.has("summary") ? jsonObject.getString("summary") : "";
		String strPublished = jsonObject.has("published") ? jsonObject.getString("published") : "";
				
		// Uses the same two-step parse as Article: first as given, then with " -0000" appended. If
		// both fail, published stays null and the first error's message is logged.
		try{
			if (Utilities.hasValue(strPublished))
				published = formatter.parse(strPublished);
		} catch (ParseException e){
			try{
				published = formatter.parse(strPublished+" -0000");
			} catch (ParseException f){
				TBLog.e("com.lanbelix.app.base", e.getMessage(), f);
			}
		}
		
		// photo is a nested object, and only its url is kept. That url is "" when the url key is
		// missing, and photo_url stays null when photo itself is absent.
		JSONObject photo = jsonObject.has("photo") ? jsonObject.getJSONObject("photo") : null;
		if (photo != null) 
			photo_url = photo.has("url") ? photo.getString("url") : "";
		
	}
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
		// Write order must match ArticleDetail(Parcel): headline, source, body, photo_url,
		// summary, then the date text.
		dest.writeString(headline);
		dest.writeString(source);
		dest.writeString(body);
		dest.writeString(photo_url);
		dest.writeString(summary);
		if (Utilities.hasValue(published))
			dest.writeString(formatter.format(published));
		else
			dest.writeString("");
	}
	
	private ArticleDetail (Parcel in){
		headline = in.readString();
		source  = in.readString();
		body = in.readString();
		photo_url = in.readString();
		summary = in.readString();
		try {
			// Parses without checking, so an empty date string fails here, is logged, and leaves
			// published null.
			published = formatter.parse(in.readString()+" -0000");
		} catch (ParseException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
		}
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		@Override
		public ArticleDetail createFromParcel(Parcel source) {
			return new ArticleDetail(source);
		}
		@Override
		public ArticleDetail[] newArray(int size) {
			return new ArticleDetail[size];
		}
	};
}
