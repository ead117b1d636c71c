/*
 * Builds and shows notifications for one push message held in a TPushNotificationModel. builder
 * assembles a NotificationCompat notification whose icon, accent color, style and priority depend
 * on the API level and the message. Its tap and both action buttons go through one PendingIntent
 * to HandleNotificationClickService, which carries the message extras. showWeb instead opens
 * WebActivity at once with the model under "content" and posts a plain notification through Notify
 * when Global.IsAwake reports false. It then puts the keyguard aside in the static lock and
 * briefly wakes the screen.
 */
package com.lanbelix.tpush.model;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.lanbelix.tpush.R;
import com.lanbelix.tpush.activities.WebActivity;
import com.lanbelix.tpush.common.Global;
import com.lanbelix.tpush.util.DataManager;
import com.lanbelix.tpush.util.HandleNotificationClickService;

public class PushNotification extends NotificationBuilder {

    /**
     * Milliseconds the showWeb wake lock is held before the system releases it by itself.
     */
    private static final int ACQUIRE_TIMEOUT = 1000;
    /** The keyguard that showWeb puts aside; WebActivity re-enables it when it is destroyed. */
    public static KeyguardManager.KeyguardLock lock;
    /**
     * Message read by builder for title, body, priority and extras, and passed whole to
     * WebActivity by showWeb.
     */
    private final TPushNotificationModel content;

    public PushNotification(TPushNotificationModel content, Context context) {
        super(content,context);
        this.content = content;
    }

    @Override
    public Notification builder() {

        // getIdentifier returns 0 when no drawable has that name, and 0 later selects the launcher
        // icon.
        int imgId = 0;
        try {
            imgId = context.getResources().getIdentifier("icon_notification","drawable",context.getPackageName());
        }
        catch (Exception e)
        {}

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(content.getTitle());
        mBuilder.setContentText(content.getBody());
        // From Lollipop on, the earlier lookup is replaced: N and up ask for icon_notification_n
        // and older versions for icon_notification_transparent, and a 0 from either also ends in
        // the launcher icon. N and up get color 0, older versions the stored or app color from
        // DataManager.getNotifColor; any failure leaves the color unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imgId = context.getResources().getIdentifier("icon_notification_n", "drawable", context.getPackageName());
            }
            else {
                imgId = context.getResources().getIdentifier("icon_notification_transparent", "drawable", context.getPackageName());
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mBuilder.setColor(0);
                } else {
                    mBuilder.setColor(DataManager.getNotifColor(context.getApplicationContext()));
                }
            } catch (Exception e) {}
        }

        if (imgId > 0) {
            mBuilder.setSmallIcon(imgId);
        }
        else {
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility lets the full title and body show on the lock screen.
            mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            mBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mBuilder.setWhen(System.currentTimeMillis());

            try{
                // BigTextStyle lets a long body expand past the single collapsed line, with the
                // title repeated as its heading.
                NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle();
                mStyle.setBigContentTitle(content.getTitle());
                mStyle.bigText(content.getBody());
                mBuilder.setStyle(mStyle);
            }
            catch (Exception e)
            {

            }
        }

        try {

            Intent intent = new Intent(context, HandleNotificationClickService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Only the exact string "normal" gives default priority; anything else gives high. A
            // null priority throws here, and the catch below then leaves the notification without
            // priority, auto-cancel, tap intent or buttons.
            if (content.getPriotity().equals("normal") )
            {
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            else
            {
                mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }
            mBuilder.setAutoCancel(true);

            intent.putExtras(content.getExtras());
            // The fixed request code 55155 with FLAG_UPDATE_CURRENT makes every notification share
            // one PendingIntent whose extras are replaced by the newest message's, so older
            // notifications still on screen deliver the latest extras.
            PendingIntent pendingInt = PendingIntent.getService(context, 55155, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingInt);
            // Both buttons reuse the tap intent, so the service receives the same extras whichever
            // of the three is pressed.
            mBuilder.addAction(android.R.drawable.ic_notification_clear_all, "Cancel", pendingInt);
            mBuilder.addAction(android.R.drawable.sym_action_call, "Call", pendingInt);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return mBuilder.build();
    }

    /**
     * Posts a plain notification with the default sound under Global.NotificationID, so a newer
     * one replaces an older one with that id. setWebChannel from the superclass gets the manager
     * and builder before posting, and tapping starts the given activity intent.
     */
    private void Notify(String notificationTitle, String notificationMessage, Intent intent) {

        Context context = super.context.getApplicationContext();
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setSound(notification);

        // With request code 0 and no flags, an existing matching PendingIntent is returned
        // unchanged, keeping its earlier extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        setWebChannel(manager, builder);
        manager.notify(Global.NotificationID, builder.build());
    }

    public void showWeb(){

        Context context = super.context.getApplicationContext();

        Global.SetValue(context, "APP_PUSH_ACTIVE", "true");
        Intent startIntent = new Intent(context, WebActivity.class);
        Bundle info = new Bundle();

        // The model goes in as a Serializable, so WebActivity reads it back from the "content"
        // key.
        info.putSerializable("content", content);
        startIntent.putExtras(info);

        // WebActivity sets the lock-screen window flags on its own window.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(startIntent);
        // The notification gives a second way into WebActivity when the screen is not awake.
        if(!Global.IsAwake(context)){
            Notify("appPush", "Notification",  startIntent);
        }

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // Held in the static field so WebActivity can re-enable it; a second showWeb call
        // overwrites the reference to the first lock.
        lock = keyguardManager.newKeyguardLock("TAG");
        lock.disableKeyguard();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it on a little
        // after the timed release.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,"MyWakeLock:");
        wakeLock.acquire(ACQUIRE_TIMEOUT);
    }
}
