/*
 * Application subclass that, at process start, calls the SDK license hook. On API 14 and up it
 * also registers the lifecycle callback, so every activity that is created runs the SDK's setup
 * and registration checks.
 */
package com.lanbelix.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 *
 * Esta clase permite asegurar que el SDK funcione correctamente.
 *
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TPushApi.setLicenseSmartToken(getApplicationContext());
        // Activity lifecycle callbacks exist only from ICE_CREAM_SANDWICH (API 14), so older
        // devices skip registering them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new TPushActivityLifecycleCallback());
        }
    }

     
    private void openPowerSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }
}
