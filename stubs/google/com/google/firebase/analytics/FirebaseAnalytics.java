// Stand-in for FirebaseAnalytics (firebase-analytics); no registry here serves it. It sends nothing:
// each event is logged (android.util.Log) and kept in `events` (the last 100), for tests to see.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new LinkedList<Pair<String, Bundle>>());
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
        synchronized (events) {
            events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
            if (events.size() > 100)
                events.remove(0);
        }
    }
}
