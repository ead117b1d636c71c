/*
 * Builds a notification whose expanded view is always a custom image layout, reusing the base
 * class's channel-aware builder and tap intent. The notification is returned at once with title,
 * body and big-text style. A Picasso load, posted to the main thread, later fetches the image
 * named by the model's click action, sets it into the layout and reposts the notification under
 * NOTIF_ID.
 */
package com.lanbelix.tpush.model;

import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.lanbelix.tpush.R;

public class ImageNotificationBuilder extends NotificationBuilder{

    public ImageNotificationBuilder(TPushNotificationModel tPushNotificationModel, Context context) {
        super(tPushNotificationModel, context);
    }


    @Override
    public Notification builder()
    {


        final int NOTIFY_ID =NOTIF_ID;

        final RemoteViews remoteViews = new RemoteViews(
                this.context.getPackageName(), R.layout.custom_notification);

        final NotificationCompat.Builder builder = createBuilder();

        if(builder==null) return null;

        builder.setContentTitle(this.model.getTitle());
        builder.setContentText(this.model.getBody());
        // The same RemoteViews instance is kept so that the later Picasso load updates the layout
        // this notification shows.
        builder.setCustomBigContentView(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try{
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(this.model.getTitle());
                bigTextStyle.bigText(this.model.getBody());
                builder.setStyle(bigTextStyle);
            }catch (Exception ignored){}
        }

        setContentInent(builder, this.model);

        if(builder==null) return null;
        final Notification notification = builder.build();
        // Also set directly on the built object, so on API 16 and up the expanded view is exactly
        // remoteViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = remoteViews;
        }

        // The image is taken from the click action and loaded into the expanded view
        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper because Picasso's into() for RemoteViews must run on the main
        // thread. The captured notification is the one Picasso re-issues once the bitmap arrives.
        handler.post(new Runnable() {
            public void run() {

                Picasso.with(context)
                        .load(model.getClick_action())
                        .into(remoteViews, R.id.view_imgView, NOTIFY_ID, notification);

            }
        });

        return notification;
    }

}
