/*
 * Logs a custom Firebase Analytics event off the main thread. Call execute() with a Bundle and an
 * optional country id. The bundle's "EventName" entry becomes the event name, and the whole bundle
 * is sent as the event's parameters.
 */
package com.lanbelix.app.lib.google.analytics;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingCustomEvent extends AsyncTask<Object, Integer, Void> {
    private Application _app;
    private FirebaseAnalytics mFirebaseAnalytics;

    public TrackingCustomEvent(Application app) {
        _app = app;
        try {
            // If getInstance throws, the field stays null, and the failure that follows in
            // logEvent is swallowed in doInBackground.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(_app.getApplicationContext());
        } catch (Exception ex) {
        }

    }
    @Override
    protected Void doInBackground(Object... params) {
        // At least the bundle is needed; a call with no arguments does nothing.
        if (params.length==0) return null;

        Bundle bundle = (Bundle)params[0];


        String country= "";
            if (params.length>1){
                // The second argument must be a String or the cast throws.
                country = (String)params[1];
            }

        String event_name = bundle.getString("EventName");
        // A supplied country id is turned into a code by GetCountryIso and added as "CountryISO"
        // next to the other bundle entries.
        if (country!="") bundle.putString("CountryISO", GetCountryIso(country));

        try {
            mFirebaseAnalytics.logEvent(event_name, bundle);
        } catch (Exception ex){

        }
        return null;
    }

    /**
     * Maps a known country id to a two-letter code through the switch; any id it does not list
     * keeps the default "BR". A null id throws from the switch.
     */
    public String GetCountryIso(String countryId){
        String ret = "BR";
        final String id_arg = "bcccdf37-6908-4dc7-864f-5df2a95d83e2";
        final String id_bra = "876162fc-3884-44fb-81ca-4a6d4dccc7b9";
        final String id_brv = "5db49a57-c4c2-4c59-b7fc-1943f09bd295";
        final String id_chi = "cbe04f9b-0082-48b4-95e2-7cd67dfaec97";
        final String id_uru = "91833c4a-8ea1-4827-b4df-402ec5883efd";
        switch (countryId) {
            case id_arg:
                ret = "AR";
                break;
            case id_bra:
                ret = "BR";
                break;
            case id_brv:
                ret = "CL";
                break;
            case id_chi:
                ret = "MX";
                break;
            case id_uru:
                ret = "UY";
                break;
        }
        return ret;
    }
}
