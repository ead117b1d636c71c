/*
 * Holds the list of Tracker objects read from the "trackers" key, which may be an array or a
 * single object. The list is parceled as a typed list and rebuilt with the Tracker creator, so
 * Tracker's own parcel form decides how each element is laid out.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metrics implements IFeed {
    public ArrayList<Tracker> trackers;

    @Override
    public int describeContents() {
        return 0;
    }

    public Metrics() {
        this.trackers = new ArrayList<>();
    }

    public Metrics(JSONObject json) throws JSONException {
        // A null object returns before trackers is assigned, so the list is null instead of empty.
        if (json == null) return;

        this.trackers = new ArrayList<>();
        // "trackers" may be an array or a single object. A lone object is wrapped. A missing key
        // gives no trackers.
        JSONArray trackers = json.optJSONArray("trackers");
        if (trackers == null) {
            trackers = new JSONArray();
            JSONObject object = json.optJSONObject("trackers");
            if (object != null) trackers.put(object);
        }
        for (int i = 0; i < trackers.length(); i++) {
            // Trackers keep their JSON order, and getJSONObject throws if an array entry isn't an
            // object.
            this.trackers.add(new Tracker(trackers.getJSONObject(i)));
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the count and then each element, matching createTypedArrayList in the parcel
        // constructor.
        parcel.writeTypedList(this.trackers);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Metrics createFromParcel(Parcel parcel) {
            return new Metrics(parcel);
        }

        @Override
        public Metrics[] newArray(int i) {
            return new Metrics[i];
        }
    };

    private Metrics(Parcel parcel) {
        this.trackers = parcel.createTypedArrayList(Tracker.CREATOR);
    }

}
