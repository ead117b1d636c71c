// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging); no registry here serves it.
// A plain android Service that nothing binds to; onNewToken/onMessageReceived do nothing unless overridden.
// A NEW_TOKEN start (sent by the FirebaseInstanceId stand-in for a new token) calls onNewToken.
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
