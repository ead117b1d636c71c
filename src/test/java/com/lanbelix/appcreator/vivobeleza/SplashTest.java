/*
 * Drives the app with AppDriver under Robolectric, with StubServer answering, to check the splash
 * screen and the refresh of the app definition. Each test builds a fresh AppDriver, launches the
 * app or opens a section, then reads the top activity, the topbar title, the texts on screen and
 * the definition ConfigManager holds. The static values shared across tests,
 * TerraLSplashActivity.SPLASH_TIME and StubServer.retired, are changed inside try and put back in
 * finally.
 */
package com.lanbelix.appcreator.vivobeleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The splash's wait, its notification target and the definition refresh (splash and hourly service). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Reads the text of the view AppDriver finds as topbar_title; a view that is not a TextView
     * throws ClassCastException.
     */
    static String title(AppDriver d) {
        return ((TextView) d.find("topbar_title")).getText().toString();
    }

    @Test
    public void aTapSkipsTheWait() {
        int was = TerraLSplashActivity.SPLASH_TIME;
        // Raised so the splash's own timer is out of play, so the switch to SlidingMainActivity
        // below comes from the tap.
        TerraLSplashActivity.SPLASH_TIME = 600000;
        try {
            AppDriver d = new AppDriver().launch();
            assertEquals(TerraLSplashActivity.class, d.top().getClass());
            d.tap("Vivo Beleza");
            assertEquals(SlidingMainActivity.class, d.top().getClass());
        } finally {
            // SPLASH_TIME is static, so it is restored even when an assertion fails; otherwise
            // later tests in the same run would keep this wait.
            TerraLSplashActivity.SPLASH_TIME = was;
        }
    }

    @Test
    public void notificationTargetOpensItsSection() {
        AppDriver d = new AppDriver().openSection("videos");
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertEquals("Vídeos", title(d));
    }

    @Test
    public void upToDateDefinitionIsKeptAndShowsNoAlert() throws Exception {
        AppDriver d = new AppDriver();
        // the newer definition as an earlier start cached it: the stand-in answers {"version":"ok"}
        Utilities.writeFileCache(d.app(), "release_7001_app_def.json",
                new String(Files.readAllBytes(new File("stubs/store/definitions/7001.json").toPath()), "UTF-8"));
        // The cache is written before launch, so the splash already has version 2 locally. With no
        // update reported, version 2 stays, no "Novidades" alert shows and the first section,
        // Artigos, opens.
        d.launch();
        assertEquals(2, ConfigManager.getConfig().getAppDefinition().version);
        assertFalse(d.texts().toString(), d.shows("Novidades"));
        assertEquals("Artigos", title(d));
    }

    @Test
    public void projectOutOfServiceClosesTheSplashWithoutTheMainActivity() {
        // 7001 is the id that also names the cached definition file; putting it in retired makes
        // StubServer treat the project as out of service.
        StubServer.retired.add("7001");
        try {
            AppDriver d = new AppDriver().launch();
            // A null top activity means the splash closed and nothing, SlidingMainActivity
            // included, was left open.
            assertNull(String.valueOf(d.top()), d.top());
        } finally {
            // retired is static, so it is emptied even on failure.
            StubServer.retired.clear();
        }
    }

    @Test
    public void afterAnHourASectionLoadAppliesTheNewerDefinitionAndRestartsTheMainActivity() {
        AppDriver d = new AppDriver().openSection("artigos");
        d.tap("Batom que dura o dia todo");
        // The last definition check is still recent here, so this section load asks for nothing
        // and the bundled version 1 stays.
        assertEquals("within the hour nothing is asked", 1, ConfigManager.getConfig().getAppDefinition().version);
        d.back();
        // Moves the last check 3,700,000 ms, just over an hour, into the past, so the next section
        // load is due for a refresh.
        DataManager.Save(d.app(), "LastUpdateDefinition", System.currentTimeMillis() - 3700000L);
        d.tap("Batom que dura o dia todo");
        assertEquals(2, ConfigManager.getConfig().getAppDefinition().version);
        // Whitespace is stripped first, so the check holds however the cached JSON is indented.
        assertTrue(Utilities.readFileCache(d.app(), "release_7001_app_def.json").replaceAll("\\s", "")
                .contains("\"version\":2"));
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        // The new alert proves the main activity was started again with version 2, not merely left
        // on top.
        assertTrue("restarted with the new definition's alert: " + d.texts(), d.shows("Novidades"));
    }
}
