/*
 * Supplies a notification by handing all the work to the model given at construction, so its
 * layout and content come from TPushNotificationModel alone.
 */
package com.lanbelix.tpush.model;

import android.app.Notification;
import android.content.Context;

/**
 * Type "cb": the custom layout notification that TPushNotificationModel.getCustomNotification builds.
 */
public class CustomNotificationBuilder extends NotificationBuilder {

    public CustomNotificationBuilder(TPushNotificationModel tPushNotificationModel, Context context) {
        super(tPushNotificationModel, context);
    }

    @Override
    public Notification builder() {
        // Returns whatever getCustomNotification gives, unchanged and unchecked.
        return this.model.getCustomNotification();
    }
}
