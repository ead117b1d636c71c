/*
 * Firebase messaging service that does two things. When FCM issues a new token, it registers the
 * device with the push backend again. For each incoming data message, it first records under
 * DEVICE_LOCK whether the keyguard is active, then drops the message if notifications are
 * disabled. Otherwise it copies the data map into a Bundle nested under tpush_data, sets
 * tpush_notificacion to true, and hands the result to the notification controller.
 */
package com.lanbelix.tpush;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.tpush.common.Global;
import com.lanbelix.tpush.controller.TPushNotificationController;
import com.lanbelix.tpush.controller.TPushTrackController;

import java.util.Map;

public class FcmMessageReceiverService extends FirebaseMessagingService {

    public static String TAG = "TPUSH";

    public FcmMessageReceiverService() {

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        TPushLog.i("FcmInstanceIDService - Register Token");
        TPushLog.i("FcmInstanceIDService - Register Token : " + token);
        try {
            // Any exception from registration is caught, so the token callback itself never fails.
            TPushTrackController.with(getApplication().getApplicationContext()).register();
        } catch (Exception e) {

        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLock = kgMgr.inKeyguardRestrictedInputMode();

            // The flag is saved as the text "true" or "false", not as a boolean.
            if (isLock)
                Global.SetValue(FcmMessageReceiverService.this, "DEVICE_LOCK", "true");
            else
                Global.SetValue(FcmMessageReceiverService.this, "DEVICE_LOCK", "false");

            // The lock state is saved before this check, so it is updated even for messages that
            // are then dropped.
            if (!TPushApi.isEnabledNotification(getApplication().getApplicationContext()))
                return;

            // A message whose data map is empty, such as a notification-only payload, produces
            // nothing here.
            if (remoteMessage.getData().size() > 0) {
                Bundle datas = new Bundle();
                Bundle result = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    datas.putString(entry.getKey(), entry.getValue());
                }

                // This always holds here: the map is non-empty and its keys are unique, so each
                // entry became a Bundle entry.
                if (datas.size() > 0) {
                    result.putBoolean("tpush_notificacion", true);
                    result.putParcelable("tpush_data", datas);
                }
                TPushNotificationController.with(getApplication().getApplicationContext()).createNotification(result);
            }
        } catch (Throwable e) {
            // Throwable is caught, so any failure while parsing or building is logged instead of
            // crashing the service.
            TPushLog.e("Error parsing FCM message", e);
        }
    }

}
