/*
 * Activity that shows a push notification's image and acts when the user taps it. The notification
 * model is built from the launching intent's extras, and Picasso loads the model's URL. A tap
 * records a ClickImage event, then dials, opens a browser or launches the host app, depending on
 * the model's action type, and closes this screen. openClick is static, so callers without this
 * activity can reuse the same branching.
 */
package com.lanbelix.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.lanbelix.tpush.controller.TPushTrackController;
import com.lanbelix.tpush.model.TPushNotificationModel;

public class TPushActivity extends Activity {

    /**
     * Parsed once in onCreate, so the tap handler acts on the same extras the image was loaded
     * from.
     */
    TPushNotificationModel notificationModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because requesting a window feature after content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tpush);
        notificationModel = new TPushNotificationModel(getApplicationContext(), getIntent().getExtras());

        final ImageView image = (ImageView) findViewById(R.id.tpush_image);
        final String url = notificationModel.getUrl();
        // Try the cached image first, then fall back to the network
        Picasso.with(getApplicationContext()).load(url).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {
            // On a cache hit the image is already shown, so there is nothing to do.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // The second load uses the default network policy, so a cache miss still ends with
                // the image fetched from the network.
                Picasso.with(getApplicationContext()).load(url).into(image);
            }
        });
    }


    /**
     * Public, with a single View parameter, which is the shape a layout onClick handler needs. The
     * screen is finished after the action is launched.
     */
    public void ClickImage(View v) {
        openClick(this, notificationModel);
        finish();
    }

    /**
     * The click logic, shared with HandleNotificationClickService (a tapped notification).
     */
    public static void openClick(Context context, TPushNotificationModel notificationModel) {
        try {
            // A tracking failure is ignored, so the click still performs its action.
            TPushTrackController.with(context.getApplicationContext()).event("ClickImage");
        } catch (Exception e) {

        }
        // The action type ("at", lowercased) picks the branch: "c" dials click_action, "b" opens it
        // in the browser, anything else launches the host app.
        if (notificationModel.getAction_type().equals("c")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // click_action is appended to tel: unchanged, so it must be a dialable number.
            // ACTION_DIAL only fills in the dialer and needs no call permission.
            intent.setData(Uri.parse("tel:" + notificationModel.getClick_action()));
            // A non-activity context, such as a service, needs FLAG_ACTIVITY_NEW_TASK to start an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (notificationModel.getAction_type().equals("b")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(notificationModel.getClick_action()));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tagging the package name as the application id lets the browser reuse one window for
            // links from this app.
            i.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(i);
        } else {
            // getLaunchIntentForPackage returns null when the package has no launcher activity, so
            // the following lines require the host app to declare one.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setFlags replaces any existing flags with CLEAR_TOP before NEW_TASK is added, so a
            // running launcher activity is brought forward with the activities above it cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The host app receives the model's data under the notification_data extra.
            intent.putExtra("notification_data", notificationModel.getData());
            context.startActivity(intent);
        }
    }
}
