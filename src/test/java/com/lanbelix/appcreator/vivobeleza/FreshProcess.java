package com.lanbelix.appcreator.vivobeleza;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;


/**
 * Each test gets a new Application in the same class loader; a device gives each process new statics.
 * This clears the app's and its libraries' process-wide singletons before the Application is made.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    private static final String[][] SINGLETONS = {
            {"com.squareup.picasso.Picasso", "singleton"},
            {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
            {"com.lanbelix.app.lib.manager.ConfigManager", "config"},
            {"com.lanbelix.app.lib.TabBarMainActivity", "currectSection"},
            {"com.lanbelix.tpush.TPushApi", "currentActivity"},
            {"com.lanbelix.tpush.controller.TPushTrackController", "instance"},
            {"com.lanbelix.tpush.controller.TPushNotificationController", "instance"},
            {"com.lanbelix.tpush.controller.TPushMessagingController", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = FreshProcess.class.getClassLoader();
        for (String[] s : SINGLETONS) {
            try {
                Class<?> c = Class.forName(s[0], false, loader);
                if (notInitialized(c)) {
                    continue; // not used yet in this class loader: nothing to clear
                }
                Field f = c.getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(s[0] + "." + s[1], e);
            }
        }
    }

    /** True while the class's static initialiser has not run (sun.misc.Unsafe.shouldBeInitialized). */
    private static boolean notInitialized(Class<?> c) throws ReflectiveOperationException {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field f = unsafeClass.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (Boolean) unsafeClass.getMethod("shouldBeInitialized", Class.class).invoke(f.get(null), c);
    }
}
