package com.lanbelix.tpush.util;

import android.app.IntentService;
import android.content.Intent;

import com.lanbelix.tpush.TPushActivity;
import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.controller.TPushNotificationController;
import com.lanbelix.tpush.model.TPushNotificationModel;

/**
 * Started by a tapped notification, with the push extras ("tpush_notificacion", "tpush_data"). It hands
 * the opened notification's data on (TPushNotificationController.ShowNotification: open metric and the
 * NOTIFICATION_DATA broadcast), then runs the same click logic as the image push screen
 * (TPushActivity.openClick).
 */
public class HandleNotificationClickService extends IntentService {

    public HandleNotificationClickService() {
        super("HandleNotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) return;
        try {
            TPushNotificationController.with(getApplicationContext()).ShowNotification(intent.getExtras());
            TPushActivity.openClick(this, new TPushNotificationModel(getApplicationContext(), intent.getExtras()));
        } catch (Exception e) {
            TPushLog.e("HandleNotificationClickService", e);
        }
    }
}
