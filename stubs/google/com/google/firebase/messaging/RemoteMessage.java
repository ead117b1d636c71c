// Stand-in for Firebase's RemoteMessage (firebase-messaging); no registry here serves it.
// Made from a Bundle as the real one; getData() holds its string values.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String)
                data.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
