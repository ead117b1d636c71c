// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging); no registry here serves it.
// A plain android Service that nothing binds to; onNewToken/onMessageReceived do nothing unless overridden.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
