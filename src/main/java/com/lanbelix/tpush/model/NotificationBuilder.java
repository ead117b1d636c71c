/*
 * Base notification builder shared by the push model and its subclasses. It holds the model and
 * context, makes a channel-aware NotificationCompat builder and attaches the tap intent; for
 * pushes with an image, it also loads the image into an expanded custom view. builder() calls
 * createBuilder() and fills title and body, adds the optional image layout and big-text style,
 * then calls setContentInent() and builds. Last, it posts a Picasso load that reposts the
 * notification under NOTIF_ID. Subclasses override builder() but reuse createBuilder() and
 * setContentInent(). setWebChannel() serves notifications made with the framework builder.
 */
package com.lanbelix.tpush.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.lanbelix.tpush.R;
import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.util.HandleNotificationClickService;

public class NotificationBuilder {

	/**
	 * Package-visible, so subclasses and the runnables below read them directly.
	 */
	TPushNotificationModel model;
	Context context;
	/**
	 * NOTIF_ID is the id Picasso reposts under after an image load. Since REQUEST_CODE is shared,
	 * every tap intent built here resolves to the same pending intent.
	 */
	static final int NOTIF_ID = 551;
	static final int REQUEST_CODE = 55155;
	/**
	 * Fetched lazily in createBuilder() on API 26 and up, then kept for this instance.
	 */
	private NotificationManager notifManager;
	private static final String WEB_CHANNEL_ID = "tpush_web";

	public NotificationBuilder(TPushNotificationModel tPushNotificationModel, Context context){
		this.model=tPushNotificationModel;
		this.context=context;
	}

	/**
	 * From API 26 a notification needs a channel: the plain notifications that open a pushed page
	 * or image go to "tpush_web", created here when missing.
	 */
	static void setWebChannel(NotificationManager manager, Notification.Builder builder) {
		// Creating a channel that already exists only updates its name, and the importance the
		// user may have changed is kept, so this can run on every post.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(WEB_CHANNEL_ID, "appPush", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(WEB_CHANNEL_ID);
		}
	}

    public Notification builder()
    {

        final int NOTIFY_ID =NOTIF_ID;
        RemoteViews remoteViews = null;
        final NotificationCompat.Builder builder = createBuilder();


        if(builder==null) return null;

        builder.setContentTitle(this.model.getTitle());
        builder.setContentText(this.model.getBody());

        // The custom big view is added only when the model has an image and the API is 16 or
        // higher. Otherwise remoteViews stays null and no load is scheduled below.
        if (Utils.hasValue(this.model.getImage()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            remoteViews = new RemoteViews(this.context.getPackageName(),R.layout.custom_notification);
            builder.setCustomBigContentView(remoteViews);
        }
        


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try{
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(this.model.getTitle());
                bigTextStyle.bigText(this.model.getBody());
                builder.setStyle(bigTextStyle);
            }catch (Exception ignored){}
        }
          

        setContentInent(builder, this.model);

        final Notification notification = builder.build();

        // Picasso must be called on the main thread, hence the post. An exception while starting
        // the load is only printed, and the text notification stays as built.
        if (Utils.hasValue(this.model.getImage()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && remoteViews!=null) {
             Handler handler = new Handler(Looper.getMainLooper());
            final RemoteViews finalRemoteViews1 = remoteViews;
            handler.post(new Runnable() {
                public void run() {
                    try {
                        Picasso.with(context)
                                .load(model.getImage())
                                .into(finalRemoteViews1, R.id.view_imgView, NOTIFY_ID, notification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        return notification;
    }
    /**
     * Returns a builder with icon, visibility, category and timestamp set, on a channel named
     * after the package. It returns null if creating the channel or the builder throws, and
     * callers check for that.
     */
    protected NotificationCompat.Builder createBuilder(){


    	int resourceIcon = 0;

    	try{
    		// This is 0 when the drawable is missing, and 0 or less selects the launcher icon
    		// below.
    		resourceIcon  = this.context.getResources().getIdentifier("icon_notification", "drawable", this.context.getPackageName());
        }catch (Exception ignored){}

        NotificationCompat.Builder notiBuilder = null;

        try{
            String NOTIFICATION_CHANNEL_ID =  this.context.getApplicationContext().getPackageName();


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notifManager == null) {
                    notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }

                String name = Utils.getApplicationName(this.context);
                // The high-importance channel is created once. Later calls find it and leave it
                // unchanged.
                if (notifManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription(name);
                    mChannel.enableVibration(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    // Alternating off and on durations in milliseconds: wait 100, vibrate 200,
                    // wait 300, and so on.
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notifManager.createNotificationChannel(mChannel);
                }
            }

             notiBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

            if (resourceIcon <= 0) notiBuilder.setSmallIcon(R.mipmap.ic_launcher);
            else notiBuilder.setSmallIcon(resourceIcon);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notiBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                notiBuilder.setCategory(Notification.CATEGORY_MESSAGE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                notiBuilder.setWhen(System.currentTimeMillis());
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    	return notiBuilder;
    }

    /**
     * Sets priority and auto-cancel, and makes a tap start HandleNotificationClickService with the
     * model's extras. An exception is printed and leaves the builder without a content intent.
     */
    protected void setContentInent(NotificationCompat.Builder builder, TPushNotificationModel tPushNotificationModel){

    	try{

    		String url = tPushNotificationModel.getClick_action();

			Uri data = null;
			try{
				if(Utils.hasValue(url)){
					data = Uri.parse(url);
				}
		    }catch (Exception e){
				Log.w("TPush", e.getMessage());
			}

			Intent intent = new Intent(this.context, HandleNotificationClickService.class);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		    // Only "normal" gives default priority; the model's empty default gives high.
		    builder.setPriority(tPushNotificationModel.getPriotity().equals("normal")?NotificationCompat.PRIORITY_DEFAULT:NotificationCompat.PRIORITY_HIGH);

			builder.setAutoCancel(true);
			intent.putExtras(tPushNotificationModel.getExtras());

			// A fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and
			// overwrites its extras, so an older notification tapped later delivers the newest
			// extras.
			PendingIntent pendingIntent = PendingIntent.getService(this.context, REQUEST_CODE ,
				intent,PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentIntent(pendingIntent);
    	}catch (Exception e){
    		try{e.printStackTrace();}catch (Exception en){en.printStackTrace();}
		}

    }



}
