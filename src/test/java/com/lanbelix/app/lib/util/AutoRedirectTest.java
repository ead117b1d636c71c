/*
 * Tests open the "redireciona" section and check which screen shows: the target "Dicas" when the
 * region code matches, or the module's "Região" image when it does not. One test switches the
 * method to "sim" and sets telephony values through Robolectric shadows. Another sets an
 * unreadable items value and records uncaught exceptions with a default handler. That handler is
 * restored afterwards.
 */
package com.lanbelix.app.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.lanbelix.app.lib.model.definition.ModuleAutoRedirect;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Section "redireciona": m-auto-redirect method "region", items [{"code":"br","target":"dicas"}],
 * then an m-image shown when no code matches; the app's tracking_country is "BR".
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRedirectTest {

    private static void open(AppDriver d, String section) {
        // Opens the section as a menu row does, so the redirect module runs again on the changed
        // definition.
        Utilities.openTarget(d.top(), section, true);
        d.settle(1000);
    }

    @Test
    public void theRegionSendsTheUserToItsTarget() {
        AppDriver d = new AppDriver().openSection("redireciona");
        assertTrue(d.texts().toString(), d.shows("Dicas"));
        // "Região" belongs to the fallback image, so it must not show when the redirect worked.
        assertFalse(d.texts().toString(), d.shows("Região"));
    }

    @Test
    public void theSimCountryIsTheFallbackOfTheNetworkOperator() {
        AppDriver d = new AppDriver().openSection("artigos");
        // The telephony feature must be declared, or the app may not read the TelephonyManager at
        // all.
        shadowOf(d.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager phone = (TelephonyManager) d.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("72410");
        // The SIM country is set to "br", which matches the item's code.
        shadowOf(phone).setSimCountryIso("br");
        // Changes the method on the loaded definition, so the next open reads the SIM data instead
        // of the region.
        Utilities.GetMenuItem(d.app(), "redireciona").moduleAutoRedirect.method = "sim";
        open(d, "redireciona");
        assertTrue(d.texts().toString(), d.shows("Dicas"));
    }

    @Test
    public void unreadableItemsOpenTheSectionItselfWithoutACrash() {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The handler collects exceptions that escape on any thread, so a crash outside the test
        // thread still fails the assertion below.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            AppDriver d = new AppDriver().openSection("artigos");
            ModuleAutoRedirect redirect = Utilities.GetMenuItem(d.app(), "redireciona").moduleAutoRedirect;
            redirect.items = "0";  // what the parser keeps when the module has no items
            open(d, "redireciona");
            // With items it cannot read, the section's own content shows instead of a redirect.
            assertTrue(d.texts().toString(), d.shows("Região"));
            assertEquals(crashes.toString(), 0, crashes.size());
        } finally {
            // Restores the earlier handler so later tests keep the default crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
