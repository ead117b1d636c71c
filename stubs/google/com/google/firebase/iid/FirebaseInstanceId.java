// Stand-in for Firebase's FirebaseInstanceId (firebase-iid); no registry here serves it. It talks to
// no service: the token is made on first use and kept in a static, so it is one token per process
// run (a new run of the app gets a new token, as a reinstall would). As Firebase does, a new token is
// handed to the app's messaging service (the one declared for MESSAGING_EVENT) as a NEW_TOKEN start,
// which the FirebaseMessagingService stand-in turns into onNewToken.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "stub-" + UUID.randomUUID().toString();
            handOn(token);
        }
        return token;
    }

    /** Drops the token, as the real call does: the next getToken makes (and hands on) a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }

    private static void handOn(String token) {
        try {
            // The stand-in has no FirebaseApp: the process's Application gives the context.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            ResolveInfo service = app.getPackageManager().resolveService(event, 0);
            if (service != null)
                app.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .setClassName(app, service.serviceInfo.name).putExtra("token", token));
        } catch (Exception e) {
            Log.w("FirebaseInstanceId", "new token not handed on: " + e);
        }
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String t = getToken();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return t;
            }
        });
    }
}
