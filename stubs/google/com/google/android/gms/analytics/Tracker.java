// Stand-in for Google Analytics' Tracker (play-services-analytics); no registry here serves it.
// It sends nothing: each hit (tracking id "&tid", screen name "&cd", then the hit's fields) is
// logged (android.util.Log) and kept in `hits` (the last 100), for tests to see.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final List<Map<String, String>> hits = Collections.synchronizedList(new LinkedList<Map<String, String>>());
    private final Map<String, String> params = new HashMap<String, String>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(params);
        sent.putAll(hit);
        Log.i("GoogleAnalytics", "send " + sent);
        synchronized (hits) {
            hits.add(sent);
            if (hits.size() > 100)
                hits.remove(0);
        }
    }
}
