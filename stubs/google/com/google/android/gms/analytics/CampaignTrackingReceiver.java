// Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics); no registry here
// serves it. It sends nothing: the install referrer it gets is logged and kept in `lastReferrer`.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
        Log.i("GoogleAnalytics", "referrer " + lastReferrer);
    }
}
