// Stand-in for Firebase's FirebaseInstanceId (firebase-iid); no registry here serves it. It talks to
// no service: the token is made on first use and kept in a static, so it is one token per process
// run (a new run of the app gets a new token, as a reinstall would).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null)
            token = "stub-" + UUID.randomUUID().toString();
        return token;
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
