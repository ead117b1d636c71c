/*
 * Records one navigation event in both analytics systems off the main thread. execute(column,
 * section, action) logs a Firebase event named "appc_<column>" with the section and action as
 * parameters. It then sends the same three values as a Google Analytics screen view.
 */
package com.lanbelix.app.lib.google.analytics;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TrackingTask extends AsyncTask<Object, Integer, Void> {
    private Application _app;
    private FirebaseAnalytics mFirebaseAnalytics;

    public TrackingTask(Application app) {
        _app = app;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(_app.getApplicationContext());
        } catch (Exception ex) {
        }

    }
    @Override
    protected Void doInBackground(Object... params) {
        if (params.length==0) return null;

        // Missing trailing arguments default to empty strings; each argument given must be a
        // String or the cast throws.
        String column = "";
        String section="";
        String action="";
        if (params.length>0){
            column = (String)params[0];
        }

        if (params.length>1){
            section = (String)params[1];
        }

        if (params.length>2){
            action = (String)params[2];
        }

        try {
            Bundle bundle_ev = new Bundle();
            bundle_ev.putString("appc_event_detail", section);
            bundle_ev.putString("appc_event_data", action);
            // Failures here are swallowed, so the Google Analytics hit below is still sent.
            mFirebaseAnalytics.logEvent("appc_" + column, bundle_ev);
        } catch (Exception ex){

        }
        // A new TrackingGoogleAnalytics is built on every run, so its config and trackers are read
        // again each time.
        new TrackingGoogleAnalytics(_app).SendMetrics(column,section,action);
        return null;
    }
}
