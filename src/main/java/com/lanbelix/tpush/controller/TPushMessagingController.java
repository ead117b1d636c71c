/*
 * Forwards topic subscription changes and profile updates to the push backend and, for topics, to
 * Firebase Cloud Messaging. Callers reach one instance per process through with(), which builds it
 * once with the application context via Builder. Each public method first queues its backend
 * request with TPushHttp.asynchttp and then, for topics, changes the Firebase subscription for
 * each comma-separated name; failures are logged and never rethrown.
 */
package com.lanbelix.tpush.controller;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.request.ProfileRequest;
import com.lanbelix.tpush.request.TopicRequest;
import com.lanbelix.tpush.util.TPushHttp;

public class TPushMessagingController {

    final Context context;
    static final String TAG = "TPushMessaging";
    /**
     * volatile lets the double-checked locking in with() hand a fully built instance to other
     * threads.
     */
    static volatile TPushMessagingController instance = null;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static TPushMessagingController with(Context context) {
        if (instance == null) {
            synchronized (TPushMessagingController.class) {
                if (instance == null) {
                    instance = new TPushMessagingController.Builder(context).build();
                }
            }
        }
        return instance;
    }

    /**
     * Base TPush controller constructor
     *
     * @param context Application context
     */
    public TPushMessagingController(Context context) {
        // Stores the context as given, unlike Builder, which switches to the application context.
        this.context = context;
    }


    /**
     * Subscribe to one or more comma separated topics
     */
    public void subscribeToTopic(String topic) {
        try {
            if (topic == null || topic.length() == 0) {
                TPushLog.i("subscribeToTopic: empty topic");
                return;
            }

            // The backend gets the whole comma-separated string in one request before Firebase
            // sees the single names; if this call throws, no Firebase subscription is made.
            TPushHttp.asynchttp(context, new TopicRequest("subscribeToTopic", topic));

            // Names are not trimmed: "news,sport" yields "news" and "sport", but "news, sport"
            // yields " sport" with its leading space.
            String[] topics = topic.split(",");
            for (String itopic : topics) {
                // The returned Firebase task is not awaited, so a failed subscription is not
                // reported here.
                FirebaseMessaging.getInstance().subscribeToTopic(itopic);
            }
        }
        catch(Exception ex){
            // Any exception, including one from the Firebase loop after the backend request was
            // queued, ends the method with only a log line.
            TPushLog.i(ex.getMessage());
        }
    }

    /**
     * Unsubscribe from one or more comma separated topics
     */
    public void unsubscribeFromTopic(String topic) {
        try {
            if (topic == null || topic.length() == 0) {
                TPushLog.i("subscribeToTopic: empty topic");
                return;
            }

            TPushHttp.asynchttp(context, new TopicRequest("unsubscribefromtopic", topic));

            String[] topics = topic.split(",");
            for (String itopic : topics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(itopic);
            }
        }
        catch(Exception ex){
            TPushLog.i(ex.getMessage());
        }

    }

    /**
     * Update the user profile
     */
    public void updateProfile(String key, String value) {
        try{
            // Key and value are passed on unchecked, so null or empty values reach the request as
            // they are.
            TPushHttp.asynchttp(context, new ProfileRequest("updateprofile", key, value));
        }
        catch(Exception ex) {
            TPushLog.i(ex.getMessage());
        }
    }

    /**
     * Designates an Builder
     */
    public static class Builder {

        private final Context context;

        /**
         * @param context Application context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Always store the Application Context
            this.context = context.getApplicationContext();
        }

        /**
         * Create the TPushMessagingController instances.
         *
         * @return A new TPushMessagingController with the configuration specified.
         */
        public TPushMessagingController build() {
            return new TPushMessagingController(this.context);
        }

    }
}
