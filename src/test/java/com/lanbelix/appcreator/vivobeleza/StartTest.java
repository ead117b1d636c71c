/*
 * Checks a cold launch from start to finish: the splash takes version 2 of the definition from
 * StubServer and caches it, and the main activity opens with that definition's "Novidades" alert,
 * whose button leads to a section.
 */
package com.lanbelix.appcreator.vivobeleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAppliesTheNewerDefinitionShowsItsAlertAndOpensTheFirstSection() {
        AppDriver d = new AppDriver().launch();
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        // the stand-in's definition (version 2) replaced the bundled one and was cached
        assertEquals(2, ConfigManager.getConfig().getAppDefinition().version);
        assertTrue(Utilities.hasValue(Utilities.readFileCache(d.app(), "release_7001_app_def.json")));
        assertTrue(d.texts().toString(), d.shows("Novidades"));
        d.tap("Ver vídeos"); // the alert's section button
        assertEquals("Vídeos", title(d));
        // Back leaves Vídeos and returns to the first section, Artigos, which lists its articles.
        d.back();
        assertEquals("Artigos", title(d));
        assertTrue(d.texts().toString(), d.shows("Pele luminosa em cinco passos"));
    }

    static String title(AppDriver d) {
        return ((TextView) d.find("topbar_title")).getText().toString();
    }
}
