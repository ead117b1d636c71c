package com.lanbelix.tpush.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.model.TPushNotificationModel;
import com.lanbelix.tpush.util.DataManager;

/**
 * Shows received pushes as system notifications and reports receive and open metrics.
 */
public class TPushNotificationController {

    final Context context;
    static final String TAG = "TPushNotification";
    static volatile TPushNotificationController instance = null;

    /**
     * Lazy singleton built from the first context passed. Later contexts are ignored.
     */
    public static TPushNotificationController with(Context context) {
        if (instance == null) {
            synchronized (TPushNotificationController.class) {
                if (instance == null) {
                    instance = new Builder(context).build();
                }
            }
        }
        return instance;
    }

    /**
     * Base TPush Notification controller constructor
     *
     * @param context Application context
     */
    TPushNotificationController(Context context) {
        this.context = context;
    }

    /**
     * Create a notification based on the received message
     */
    public void createNotification(Bundle mppush) {
        // Messages without a "tpush_data" entry are ignored.
        if (mppush == null) return;
        if (!mppush.containsKey("tpush_data")) return;

        Bundle data = mppush.getBundle("tpush_data");

        try {
            // The whole bundle, not only "tpush_data", is serialized into the model. The "receive"
            // metric, which also runs register, is sent before deciding whether to show anything,
            // so hidden messages are still counted.
            TPushNotificationModel message = TPushTrackController.with(context).data(Utils.serializeBundle(mppush));
            message.metric("receive");

            if (message.getTpush_type().equals("h")) {
                // hidden: no notification is shown
            } else {
                Notification notification = message.build("");
                if (notification != null) {
                    // Each notification gets the stored id plus one so it does not replace an
                    // earlier one. The new id is saved only after notify returns. Example: stored
                    // 41, posted as 42, then 42 saved.
                    int lastid = DataManager.getNotificationLastId(context);
                    lastid++;
                    NotificationManager notmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notmanager.notify(lastid, notification);
                    DataManager.setNotificationLastId(context, lastid);
                }
            }

        } catch (Exception ex) {
            TPushLog.i(ex.getMessage());
        }
    }

    /**
     * Broadcasts the data of an opened notification and tracks the open metric
     */
    public void ShowNotification(Bundle mppush) {
        // Only bundles whose boolean "tpush_notificacion" is true are handled. A missing key reads
        // as false.
        if (mppush == null || mppush.isEmpty() || !mppush.getBoolean("tpush_notificacion"))
            return;

        Bundle data = (Bundle) mppush.getParcelable("tpush_data");
        if (data.containsKey("dt")) {

            // The action is this app's package name plus ".NOTIFICATION_DATA", sent to this app's
            // receiver, and the "dt" string travels as extra "notification_data".
            Intent intent = new Intent(context.getPackageName() + ".NOTIFICATION_DATA");
            intent.setPackage(context.getPackageName());
            intent.putExtra("notification_data", data.getString("dt"));
            context.sendBroadcast(intent);

        }

        // The open metric is sent whether or not "dt" exists, and failures are dropped. pushItem
        // and index are stored on the shared track controller, so later metric(String) calls reuse
        // them.
        try {
            String pushitem = Utils.getData(data,"pi");
            String index = Utils.getData(data,"ix");

            TPushTrackController.with(context).setPushItem(pushitem).setIndex(index).metric("open");
        } catch (Exception ex) {
        }
    }

    /**
     * Return the message
     *
     * @param jsonObject serialized message data
     * @return the notification model
     */
    public TPushNotificationModel data(String jsonObject) {
        // Empty input is rejected. A null argument fails in length() with NullPointerException.
        if (jsonObject.length() == 0) {
            throw new IllegalArgumentException("Data must not be empty.");
        }
        return new TPushNotificationModel(context, jsonObject);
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
         * Create the TPushNotificationController instances.
         *
         * @return A new TPushNotificationController with the configuration specified.
         */
        public TPushNotificationController build() {
            return new TPushNotificationController(this.context);
        }
    }
}
