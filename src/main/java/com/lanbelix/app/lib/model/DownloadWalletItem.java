/*
 * Turns one JSON object into a download-wallet item and carries it between Android components as a
 * Parcelable. Missing string keys become empty strings, the optional "discharge" object supplies
 * percent, url, expired flag and a parsed date, and the first entry of "preview"."pictures"
 * becomes preview_picture. writeToParcel and the private Parcel constructor must handle the fields
 * in the same order. getPublishedFormattedDate renders the parsed date in a pattern and locale
 * chosen by the caller.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadWalletItem implements IFeed {
	private static final String TAG = "DownloadWalletItem";
	
	public String id,
			name,
			type,

			discharge_percent,
			discharge_url;
	public boolean discharge_expired;
	public Date discharge_date;

	public String provider,
		preview_picture;

	/**
	 * One static formatter is shared by every instance for JSON parsing, parcel writing and parcel
	 * reading. Its pattern expects a numeric timezone offset after the seconds.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public DownloadWalletItem(JSONObject obj) throws JSONException {
		// With a null object every field keeps its Java default: strings null, discharge_expired
		// false and discharge_date null. This includes preview_picture.
		if (obj == null) return;

		id = obj.has("id") ? obj.getString("id") : "";
		name = obj.has("name") ? obj.getString("name") : "";
		type = obj.has("type") ? obj.getString("type") : "";

		provider = obj.has("provider") ? obj.getString("provider") : "";

		if (obj.has("discharge")) {
			JSONObject _d = obj.getJSONObject("discharge");
			discharge_percent = _d.has("percent") ? _d.getString("percent") : "";
			discharge_url = _d.has("url") ? _d.getString("url") : "";
			// If "expired" is absent the item counts as not expired.
			discharge_expired = _d.has("expired") ? _d.getBoolean("expired") : false;

			String jip = _d.has("date") ? _d.getString("date") : "";

			try {
				// An absent or empty date leaves discharge_date null. A value without an offset
				// fails here and is retried once with " -0000" appended.
				if (Utilities.hasValue(jip)) discharge_date = formatter.parse(jip);
			}
			catch(ParseException e) {
				// retry assuming the date came without a timezone
				try {
					discharge_date = formatter.parse(jip+" -0000");
				}
				catch(ParseException e2) {
					// If both attempts fail, the message of the first exception is logged together
					// with the second exception, and discharge_date stays null.
					TBLog.e(TAG, e.getMessage(), e2);
				}
			}
		}

		// Starts as empty rather than null, so an item built from a non-null object without a
		// usable picture reports "".
		preview_picture = "";

		JSONObject _p = null;
		if (obj.has("preview")) _p = obj.getJSONObject("preview");

		if (_p != null) {
			// "pictures" may be an array or a single object. optJSONArray returns null for a
			// non-array, so the object is read instead and wrapped in a one-element array. If the
			// key is missing or holds another type, getJSONObject throws JSONException out of the
			// constructor.
			JSONArray _pics = _p.optJSONArray("pictures");

			if (_pics == null) {
				JSONObject _pic = _p.getJSONObject("pictures");

				_pics = new JSONArray();
				_pics.put(_pic);
			}

			if (_pics.length() > 0)
				preview_picture = _pics.getString(0);
		}
	}

	/**
	 * discharge_date can be null when no date was sent or none parsed, so callers should check it
	 * first. A new formatter is built on each call from the given pattern and locale.
	 */
	public String getPublishedFormattedDate(String format, Locale locale) {
		SimpleDateFormat outFormat = new SimpleDateFormat(format, locale);
		return outFormat.format(discharge_date);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);

		dest.writeString(discharge_percent);
		dest.writeString(discharge_url);
		dest.writeByte((byte) (discharge_expired ? 1 : 0));

		dest.writeString(provider);
		dest.writeString(preview_picture);

		// A null date is written as an empty string, which the reading constructor treats as no
		// date.
		dest.writeString(discharge_date == null ? "" : formatter.format(discharge_date));
	}

	/**
	 * Reads the values in exactly the order writeToParcel writes them. Adding or moving a field
	 * means changing both methods.
	 */
	private DownloadWalletItem(Parcel in) {
		id = in.readString();
		name = in.readString();
		type = in.readString();

		discharge_percent = in.readString();
		discharge_url = in.readString();
		discharge_expired = in.readInt() != 0;

		provider = in.readString();
		preview_picture = in.readString();

		String dischargeDate = in.readString();

		try {
			// " -0000" is appended before parsing. A parse failure is ignored and leaves
			// discharge_date null.
			if (Utilities.hasValue(dischargeDate)) discharge_date = formatter.parse(dischargeDate+" -0000");
		}
		catch(ParseException e) {
		}
	}

	/**
	 * Android uses this creator to rebuild items from a parcel and to allocate typed arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public DownloadWalletItem createFromParcel(Parcel in) {
			return new DownloadWalletItem(in);
		}

		@Override
		public DownloadWalletItem[] newArray(int size) {
			return new DownloadWalletItem[size];
		}
	};
}
