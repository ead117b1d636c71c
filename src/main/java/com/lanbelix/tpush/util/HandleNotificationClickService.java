package com.lanbelix.tpush.util;

import android.app.IntentService;
import android.content.Intent;

import com.lanbelix.tpush.TPushActivity;
import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.model.TPushNotificationModel;

/**
 * Started by a tapped notification, with the push extras ("tpush_notificacion", "tpush_data"). It runs
 * the same click logic as the image push screen (TPushActivity.openClick).
 */
public class HandleNotificationClickService extends IntentService {

    public HandleNotificationClickService() {
        super("HandleNotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        try {
            TPushActivity.openClick(this, new TPushNotificationModel(getApplicationContext(), intent.getExtras()));
        } catch (Exception e) {
            TPushLog.e("HandleNotificationClickService", e);
        }
    }
}
