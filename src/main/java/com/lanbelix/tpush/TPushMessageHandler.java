/*
 * Static version of the FCM service's message handling. It records the DEVICE_LOCK state and drops
 * the message when notifications are disabled. It builds an SDK notification from the data map
 * only when the map contains a pi key, and returns whether that key was present.
 */
package com.lanbelix.tpush;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.tpush.common.Global;
import com.lanbelix.tpush.controller.TPushNotificationController;

import java.util.Map;

public class TPushMessageHandler {

    static public boolean TpushMessage(final RemoteMessage d, final Context c) {
        // Stays false when notifications are disabled, when the data map is empty, or when an
        // exception is thrown before a pi key is seen.
        boolean Pi = false;
        try {
            KeyguardManager kgMgr = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLock = kgMgr.inKeyguardRestrictedInputMode();

            if (isLock)
                Global.SetValue(c, "DEVICE_LOCK", "true");
            else
                Global.SetValue(c, "DEVICE_LOCK", "false");

            if (!TPushApi.isEnabledNotification(c.getApplicationContext()))
                return false;

            if (d.getData().size() > 0) {
                Bundle datas = new Bundle();
                Bundle result = new Bundle();
                for (Map.Entry<String, String> entry : d.getData().entrySet()) {
                    // Only the key's presence matters; its value is copied like any other entry.
                    if (entry.getKey().equals("pi")) Pi = true;
                    datas.putString(entry.getKey(), entry.getValue());
                }

                if (datas.size() > 0) {
                    result.putBoolean("tpush_notificacion", true);
                    result.putParcelable("tpush_data", datas);
                }
                if (Pi)
                    TPushNotificationController.with(c.getApplicationContext()).createNotification(result);

            }
        } catch (Throwable e) {
            TPushLog.e("Error parsing FCM message", e);
        }

        return Pi;
    }

}
