/*
 * Handles the install-referrer broadcast. A non-empty "referrer" extra is written to a file named
 * after the package with a .referrer suffix in internal storage, and also in external storage when
 * the write permission is granted. It then always records the install source through DataManager,
 * even when no referrer was present. Finally it hands the same intent to the Google Analytics
 * CampaignTrackingReceiver so that library's own campaign handling still runs.
 */
package com.lanbelix.appcreator.vivobeleza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

public class CampaignBroadCastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extra = intent.getExtras();
        if (extra!=null) {
            String referrer = extra.getString("referrer");
            if (Utilities.hasValue(referrer)) {
                Utilities.writeToFile(referrer,
                        Utilities.getFile(
                                context.getApplicationContext(),
                                context.getApplicationContext().getPackageName() + ".referrer",
                                "internal"));

                // The external copy is written only if WRITE_EXTERNAL_STORAGE is granted to this
                // package; the internal copy needs no permission.
                if (context.getPackageManager().checkPermission(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

                    Utilities.writeToFile(referrer,
                            Utilities.getFile(
                                    context.getApplicationContext(),
                                    context.getApplicationContext().getPackageName() + ".referrer",
                                    "external"));

                }
            }
        }
        // This runs even when the intent has no extras or an empty referrer.
        DataManager.Save(
                context.getApplicationContext(),
                "install",
                "GooglePlay");

        // A fresh library receiver is created for each broadcast and called directly with the
        // original context and intent.
        CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();
        campaignReceiver.onReceive(context, intent);
    }
}
