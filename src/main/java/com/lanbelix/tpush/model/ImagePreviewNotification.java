/*
 * Handles image-type pushes in two ways. builder() makes a plain big-text notification whose tap
 * and both action buttons start the click-handling service. showImage() downloads a preview of the
 * model's image sized to the screen width and opens ImageActivity with the model. It queues a
 * Volley request on the main thread and, on success, saves the bitmap to a private file through
 * createImageFromBitmap. It starts the activity only if that save worked, and calls Notify to post
 * a launching notification when the device is not awake. Download and save failures are only
 * logged, and nothing is shown.
 */
package com.lanbelix.tpush.model;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lanbelix.tpush.R;
import com.lanbelix.tpush.activities.ImageActivity;
import com.lanbelix.tpush.common.Global;
import com.lanbelix.tpush.controller.AppPushController;
import com.lanbelix.tpush.util.DataManager;
import com.lanbelix.tpush.util.HandleNotificationClickService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImagePreviewNotification extends NotificationBuilder{
    public ImagePreviewNotification(TPushNotificationModel tPushNotificationModel, Context context) {
        super(tPushNotificationModel, context);
    }
    @Override
    public Notification builder() {

        // Stays 0 if the lookup throws. getIdentifier itself returns 0 for a missing drawable, and
        // any value of 0 or less falls back to the launcher icon below.
        int resourceIcon = 0;

        try{
            resourceIcon  = this.context.getResources().getIdentifier("icon_notification", "drawable", this.context.getPackageName());
        }catch (Exception ignored){}
        NotificationCompat.Builder noti = new NotificationCompat.Builder(context);
        noti.setContentTitle(this.model.getTitle());
        noti.setContentText(this.model.getBody());

        // Picks a per-version icon. API 21 to 23 use the transparent drawable tinted with the
        // configured color; API 24 and up use the _n drawable with color 0. For example, on API 23
        // a missing transparent drawable yields 0, so the launcher icon is used.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                resourceIcon = this.context.getResources().getIdentifier("icon_notification_transparent", "drawable", this.context.getPackageName());
            } else {
                resourceIcon = this.context.getResources().getIdentifier("icon_notification_n", "drawable", this.context.getPackageName());
            }
            try{ noti.setColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.N?DataManager.getNotifColor(this.context.getApplicationContext()):0);}catch (Exception ignored){}
        }

        if (resourceIcon <= 0)
            noti.setSmallIcon(R.mipmap.ic_launcher);
        else {
            noti.setSmallIcon(resourceIcon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            noti.setVisibility(Notification.VISIBILITY_PUBLIC);
            noti.setCategory(Notification.CATEGORY_MESSAGE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
             noti.setWhen(System.currentTimeMillis());
            try{
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(this.model.getTitle());
                bigTextStyle.bigText(this.model.getBody());
                noti.setStyle(bigTextStyle);
            }catch (Exception ignored){}
        }


        try{
            Intent intent = new Intent(this.context, HandleNotificationClickService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Any priority other than "normal", including the model's empty default, maps to high.
            noti.setPriority(this.model.getPriotity().equals("normal")?NotificationCompat.PRIORITY_DEFAULT:NotificationCompat.PRIORITY_HIGH);
            noti.setAutoCancel(true);
            intent.putExtras(this.model.getExtras());

            // Request code REQUEST_CODE with FLAG_UPDATE_CURRENT updates the extras of an earlier
            // pending intent for the same service instead of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getService(this.context, REQUEST_CODE ,
                    intent,PendingIntent.FLAG_UPDATE_CURRENT);
            noti.setContentIntent(pendingIntent);

            // Both buttons reuse the content pending intent, so they reach the service with the
            // same extras as a tap.
            noti.addAction(android.R.drawable.ic_notification_clear_all, "Cancel", pendingIntent);
            noti.addAction(android.R.drawable.sym_action_call, "Call", pendingIntent);
        }catch (Exception e){
            e.printStackTrace();
        }

        return noti.build();
    }
    public void showImage(){

        // The application context is used by the callbacks below, which run after this method has
        // returned.
        final Context ctx = this.context.getApplicationContext();

        Global.SetValue(ctx, "APP_PUSH_ACTIVE", "true");

        KeyguardManager mKG = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock mLock = mKG.newKeyguardLock("TAG");


        final Intent appPush = new Intent(ctx, ImageActivity.class);
        Bundle bundle = new Bundle();
        // The model travels as a Serializable, so its transient extras and context are not carried
        // to ImageActivity.
        bundle.putSerializable("content",this.model);
        appPush.putExtras(bundle);

        // ImageActivity sets the lock-screen window flags on its own window.
        appPush.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Display width in pixels. For example, a 1080-pixel-wide screen puts w=1080 into the
        // preview request.
        int w = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        // The model's image reference is URL-encoded through Global.EncodeURL before being
        // appended as the file parameter.
        final String recortador = "https://img.example/framework2/ImgPreview.aspx?f=webp&w="+w+"&file="+ Global.EncodeURL(this.model.getImage());

        Log.i("appPush", "Img URL: " + recortador);


        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Log.d("appPush", "Run to preload img");
                // The request runs on the shared queue off the main thread, and Volley delivers
                // the listeners back on the main thread.
                RequestQueue queue = AppPushController.getQueue(ctx);
                // Max width and height of 0 tell Volley to decode the bitmap without downscaling
                // it.
                ImageRequest request = new ImageRequest(recortador,
                        new Response.Listener< Bitmap >()
                        {
                            @Override
                            public void onResponse(Bitmap bitmap)
                            {
                                try{
                                    Log.d("appPush", "Volley success" );
                                    String myImage = createImageFromBitmap(bitmap, "myImage");
                                    // The activity is started only after the bitmap was written,
                                    // so a failed save means nothing is shown.
                                    if (myImage == null) return;
                                    ctx.startActivity(appPush);
                                    // When the device is not awake, a notification carrying the
                                    // same ImageActivity intent is also posted.
                                    if (Global.IsAwake(ctx) == false) Notify("appPush", "Notification", appPush);
                                    Log.d("appPush", "Volley Launch Intent");
                                }catch (Exception e){ Log.e("appPush",e.getMessage()); }

                            }
                        }, 0, 0, null,
                        new Response.ErrorListener()
                        {

                            public void onErrorResponse(VolleyError error) {
                                Log.d("appPush", "Volley Error:"+error.getMessage());
                            }
                        });
                // 30-second initial timeout with one retry. On a timeout, the retry's timeout
                // grows by the 1.0 multiplier to 60 seconds.
                request.setRetryPolicy(new DefaultRetryPolicy(30000,
                        1,
                        1.0f));
            queue.add(request);
            }
        });
    }
    /**
     * Writes the bitmap as PNG into the app-private file fileName, replacing any earlier file.
     * Returns that name on success, or null if anything throws, including on a null bitmap. The
     * quality value 100 is ignored for lossless PNG.
     */
    public String createImageFromBitmap(Bitmap bitmap, String fileName) {
        String savedName = fileName;
        Context ctx = this.context.getApplicationContext();
        FileOutputStream fo = null;
        try { ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            fo = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            fo.write(bytes.toByteArray());
        }
        catch (Exception e){ e.printStackTrace();savedName = null; }
        finally { if (fo != null) try { fo.close(); } catch (Exception ignored) {} }
        return savedName;
    }


    /**
     * Posts a notification with the default sound that reopens notifIntent, using request code 0
     * and no flags. Because it uses the fixed Global.NotificationID, each call replaces the
     * previous notification with that id.
     */
    private void Notify(String Title, String Message, Intent notifIntent)
    {
        Context ctx = this.context.getApplicationContext();
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder = new Notification.Builder(ctx)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Title)
                .setContentText(Message)
                .setSound(soundUri);
        PendingIntent resultPendingIntent =

                PendingIntent.getActivity(
                        ctx,
                        0,
                        notifIntent,
                        0
                );
        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and up this registers and assigns the web channel, which a notification there
        // needs in order to be shown.
        setWebChannel(mNotifyMgr, notificationBuilder);
        // Builds the notification and issues it.
        Notification notification = notificationBuilder.build();

        mNotifyMgr.notify(Global.NotificationID, notification);
    }
}
