/*
 * Firebase messaging service whose token refresh registers the device again, as the main service
 * does. Each received message goes to TPushMessageHandler and the result is ignored, so messages
 * without a pi key end here without a notification.
 */
package com.lanbelix.tpush;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanbelix.tpush.controller.TPushTrackController;

public class TerraFcmMessageReceiverService extends FirebaseMessagingService {

  
    public TerraFcmMessageReceiverService() {

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        TPushLog.i("FcmInstanceIDService - Register Token");
        TPushLog.i("FcmInstanceIDService - Register Token : " + token);
        try {
            // Registration failures are caught, so the token callback itself does not throw.
            TPushTrackController.with(getApplication().getApplicationContext()).register();
        } catch (Exception e) {

        }
    }
    public static String TAG = "TPUSH";
    public Object secondservice = null;
    public boolean  dosecond = false;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            new TPushMessageHandler();
            TPushMessageHandler.TpushMessage(remoteMessage, getApplicationContext());
        } catch (Exception e) {
            // Exceptions are rethrown unchanged to the messaging service.
            throw e;
        }

    }


}
