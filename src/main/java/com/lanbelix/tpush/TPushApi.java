/*
 * Static entry points of the SDK: tracking the current activity, switching notifications on or off
 * with the backend, forwarding topic and profile calls to the messaging controller, a debug check,
 * permission helpers and a reflective field setter. Switching notifications first tries to settle
 * locally. It answers the callback at once when there is no token, no stored app id, or the stored
 * state already matches the request. Otherwise it sends a register or unregister request on a new
 * thread. The state shared between calls is the weak reference to the current activity, which the
 * lifecycle callback sets, and a debug flag.
 */
package com.lanbelix.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanbelix.tpush.controller.TPushMessagingController;
import com.lanbelix.tpush.request.CommandRequest;
import com.lanbelix.tpush.request.RegisterTokenRequest;
import com.lanbelix.tpush.util.DataManager;
import com.lanbelix.tpush.util.TPushHttp;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Publica metodos para el handle de notificaciones.
 *
 */
public class TPushApi {
    /**
     * Weak, so holding the last created activity does not keep it from being garbage collected;
     * get returns null once it has been.
     */
    private static WeakReference<Activity> currentActivity;
    /**
     * Returned by isDebug whenever the activity check does not yield true.
     */
    private static boolean bolFlag = false;

    /**
     * Devuelve la actividad actual
     */
    public static Activity getCurrentActivity() {
        // Null until the first activity has been created.
        if (currentActivity == null)
            return null;
        return currentActivity.get();
    }


    public static void askForAllNeededPermissions(Activity activity) {
    }

    /**
     * Asignar actividad actual
     */
    public static synchronized void setCurrentActivity(Activity activity) {
        // Replaced on each activity creation, so the most recently created activity wins.
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Comprobar si las notificaciones están habilitadas
     */
    public static boolean isEnabledNotification(final Context context) {
        return DataManager.getEnabledNotification(context);
    }

    /**
     * Habilitar/Deshabilitar Notificación
     */
    public static void enabledNotification(final Context context, final boolean enabled, final ResponseTPush r) {
        // getToken returns null until FCM has issued a token; a null or empty token is treated as
        // not registered.
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Without a token, disabling succeeds trivially but enabling cannot, so the callback
        // answers at once.
        if (refreshedToken == null || refreshedToken.equals("")) {
            if (enabled)
                r.onError();
            else
                r.onSuccess();
            return;
        }

        // When the stored state already matches the request, nothing is sent. For example,
        // enabled=true while DataManager already reports enabled answers onSuccess.
        if (!enabled && !DataManager.getEnabledNotification(context)) {
            r.onSuccess();
            return;
        }

        if (enabled && DataManager.getEnabledNotification(context)) {
            r.onSuccess();
            return;
        }

        // An empty stored app id gets the same answer as a missing token: an error when enabling,
        // success when disabling.
        if (DataManager.getAppId(context).equals("")) {
            if (enabled)
                r.onError();
            else
                r.onSuccess();
            return;
        }


        final TPushHttp tPushHttp = new TPushHttp();
        // The callback is attached to the TPushHttp instance, so TPushHttp, not this method,
        // reports the outcome of the request.
        tPushHttp.r = r;
        (new Thread() {
            @Override
            public void run() {
                // Runs on a new thread. Enabling sends a token registration with the current
                // token; disabling sends an unregister command.
                if (enabled)
                    tPushHttp.send(new RegisterTokenRequest(refreshedToken), context);
                else
                    tPushHttp.send(new CommandRequest("unregister"), context);
            }
        }).start();
    }

    /**
     * Reports debug when the current activity's Utils.getIsDebug value is exactly trr_true. Any
     * exception in that lookup returns false at once, without consulting bolFlag.
     */
    static public boolean isDebug() {
        if (currentActivity != null && currentActivity.get() != null) {
            boolean debug = false;
            try {
                if (Utils.getIsDebug(currentActivity.get()).equals("trr_true")) {
                    debug = true;
                }
            } catch (Exception e) {
                return false;
            }
            if (debug) return true;
        }
        return bolFlag;
    }


    /**
     * Solicita el permiso de superposición en Android 10 o superior
     */
    static public void askForAllNeededPermissionsbattery(Activity activity) {
        try {
            String packageName = activity.getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The settings screen opens only when the permission is missing. The result comes
                // back to the activity's onActivityResult with request code 0.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent myIntent = new Intent();
                    myIntent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package: URI opens this app's own entry rather than the full list.
                    myIntent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(myIntent, 0);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Comprueba si todos los permisos están concedidos
     */
    static public boolean hasPermissions(Context context, String... permissions) {
        // A null context or a null array counts as granted, and so does an empty array. The first
        // denied permission returns false.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    static public void setLicenseSmartToken(final Context c) {
    }

    static public void startBackgroundService(final Context activity) {

    }

    /**
     * Topic subscription, unsubscription and profile updates are passed unchanged to
     * TPushMessagingController.
     */
    static public void addTopic(Context context, String topic) {
        TPushMessagingController.with(context).subscribeToTopic(topic);
    }

    static public void removeTopic(Context context, String topic) {
        TPushMessagingController.with(context).unsubscribeFromTopic(topic);
    }

    static public void updateProfile(Context context, String user, String value) {
        TPushMessagingController.with(context).updateProfile(user, value);
    }

    /**
     * Looks for the field on the object's own class first, then on each superclass in turn, so a
     * private field declared in a parent is found. The most derived declaration wins when names
     * repeat. Returns false when no class declares the name or the write is refused. A value of
     * the wrong type throws IllegalArgumentException, which is not caught here.
     */
    public static boolean setField(Object targetObject, String fieldName, Object fieldValue) {
        Field field;
        try {
            field = targetObject.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            field = null;
        }
        Class superClass = targetObject.getClass().getSuperclass();
        // The loop ends when a field is found or when the superclass of Object, which is null, is
        // reached.
        while (field == null && superClass != null) {
            try {
                field = superClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                superClass = superClass.getSuperclass();
            }
        }
        if (field == null) {
            return false;
        }
        // Needed so that private and protected fields can be written.
        field.setAccessible(true);
        try {
            field.set(targetObject, fieldValue);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /**
     * The SDK version, as a fixed string.
     */
    static public String Version() {
        return "2.0.3.1";
    }
}
