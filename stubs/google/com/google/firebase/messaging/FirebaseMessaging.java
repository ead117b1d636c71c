// Stand-in for Firebase's FirebaseMessaging (firebase-messaging); no registry here serves it.
// It talks to no service: topic (un)subscriptions are recorded in `topics`, for tests to see.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    public static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<Void>(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return new Task<Void>(null);
    }
}
