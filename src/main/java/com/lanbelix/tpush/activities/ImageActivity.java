/*
 * Shows a full-screen image banner for a push notification, even over the lock screen. It takes
 * the model from the intent extra "content" and the bitmap from the app-private file "myImage".
 * Tapping the banner records an open metric, clears the notification and opens the click action if
 * there is one; the close button only clears the notification and finishes. A 6-second timer,
 * cancelled by any user interaction, restores the keyguard when the stored DEVICE_LOCK value is
 * "true".
 */
package com.lanbelix.tpush.activities;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanbelix.tpush.R;
import com.lanbelix.tpush.common.Constants;
import com.lanbelix.tpush.common.Global;
import com.lanbelix.tpush.controller.AppPushController;
import com.lanbelix.tpush.model.TPushNotificationModel;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ImageActivity extends AppCompatActivity {
    private ImageView imgBanner, imgClose;
    private TPushNotificationModel content;
    /**
     * Scheduled in onCreate and cancelled in onUserInteraction.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the activity show above the keyguard, wake the screen and keep it on
        // while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_image);

        final Intent intent = getIntent();
        content = (TPushNotificationModel) intent.getSerializableExtra("content");

        imgBanner  = (ImageView) findViewById(R.id.image_imgBanner);
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content.metric("open" + content.getTag());
                Global.CleanNotification(ImageActivity.this);

                // An empty click action only records the metric and closes. Otherwise the URI goes
                // to whatever handles ACTION_VIEW, and a failed start is ignored so finish still
                // runs.
                if (!content.getClick_action().equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(content.getClick_action()));
                    try {
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                }
                finish();
            }
        });

        imgClose = (ImageView) findViewById(R.id.image_imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.CleanNotification(ImageActivity.this);
                finish();
            }
        });

        try {
            FileInputStream is = openFileInput("myImage");
            Bitmap resource = BitmapFactory.decodeStream(is);
            is.close();

            imgBanner.setImageBitmap(resource);
            new AppPushController(this);
            // The notif metric is recorded only if the image loads; a load failure is logged and
            // the banner stays empty.
            content.metric("notif" + content.getTag());
        } catch (Exception e) {
            Log.e("appPush","Error load image: " + e.getMessage());
        }

        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the keyguard and wake-lock work is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String isLock = Global.GetValue(ImageActivity.this, Constants.DEVICE_LOCK, "");
                        // Re-enables the keyguard and briefly takes a wake lock that turns the
                        // screen on. ON_AFTER_RELEASE keeps the screen lit a little after release.
                        if (isLock.equals("true")) {
                            KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
                            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("TAG");
                            kl.reenableKeyguard();
                            int flags=PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, "MyWakeLock:");
                            wakeLock.acquire();
                            wakeLock.release();
                            Log.i(ImageActivity.class.getName(), "reenableKeyguard");
                        }
                    }
                });
            }
        };

        timer = new Timer();
        timer.schedule(mTimerTask, 6000);
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press within the 6000 ms stops the re-lock; once the task has already
        // run, cancel only ends the timer thread.
        timer.cancel();
        super.onUserInteraction();
    }
}
