/*
 * Lifecycle hooks that, on each activity creation, record the activity as current, run the SDK
 * setup calls and decide whether to register the device again. Registration runs when the FCM
 * token, OS version, app version, device model or app id differs from what DataManager stored.
 * After that decision, requests queued in the local database whose time has come are replayed.
 * Each setup step has its own catch, so one failure does not stop the rest.
 */
package com.lanbelix.tpush;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanbelix.tpush.controller.TPushTrackController;
import com.lanbelix.tpush.util.DataManager;

/**
 * Activity lifecycle callback that sets up the SDK and re-registers the device
 * when its token or device data changed.
 */
public final class TPushActivityLifecycleCallback implements android.app.Application.ActivityLifecycleCallbacks {


    @Override

    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // TPushApi keeps this in a weak reference, so the activity can still be collected
            // after it is destroyed.
            TPushApi.setCurrentActivity(activity);
        } catch (Exception e) {

        }
        try {
            TPushApi.askForAllNeededPermissions(activity);
        } catch (Exception e) {

        }

        try {
            TPushApi.startBackgroundService(activity);
        } catch (Exception e) {

        }

        try {
            // getToken returns null before FCM has issued a token. In that case
            // tokenRecord.equals(null) is false, so registration is attempted.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            TPushLog.i("onActivityCreated - GetData - call async");
            String tokenRecord = DataManager.getToken(activity.getApplicationContext());
            String OsVersion = Utils.getOsVersion();
            String AppVersion = Utils.getAppVersion(activity.getApplicationContext());
            String DeviceModel = Utils.getBuildModel();

            TPushLog.i("onActivityCreated - GetData");
            TPushLog.i("onActivityCreated - GetData tokenRecord:" + tokenRecord);
            TPushLog.i("onActivityCreated - GetData refreshedToken:" + refreshedToken);

            // All five values must match for registration to be skipped. For example, an app
            // update changes only AppVersion, and that alone triggers a new registration.
            if (tokenRecord.equals(refreshedToken) &&
                    DataManager.getOsVersion(activity.getApplicationContext()).equals(OsVersion)
                    && DataManager.getAppVersion(activity.getApplicationContext()).equals(AppVersion)
                    && DataManager.getDeviceModel(activity.getApplicationContext()).equals(DeviceModel)
                    && DataManager.getAppId(activity.getApplicationContext()).equals(Utils.getAppId(activity.getApplicationContext()))) {
                TPushLog.i("onActivityCreated - No Data");
            } else {
                TPushLog.i("onActivityCreated - Register");
                TPushTrackController.with(activity.getApplicationContext()).register();
            }

            // Runs whether or not registration was triggered. It is skipped only if an earlier
            // statement in this try block throws.
            TPushDB.with(activity.getApplicationContext()).loadPendingRequest();

        } catch (Throwable e) {

        }


    }

    /**
     * These callbacks are required by the interface and do no work.
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Returns true when the install time equals the last update time, which holds until the app is
     * first updated. It also returns true when the package lookup fails.
     */
    public static boolean isFirstInstall(Activity activity) {
        try {
            if (activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime
                    == activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

}
