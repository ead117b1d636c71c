/*
 * Drives the app's receiver with install referrer broadcasts and checks where the referrer goes. A
 * broadcast with no referrer extra leaves the install value at "GooglePlay" and writes no referrer
 * file. A broadcast carrying a referrer writes it to a file named after the package plus
 * ".referrer" and hands it to the analytics receiver. The next opened section's tracked hit then
 * carries the referrer's campaign fields.
 */
package com.lanbelix.appcreator.vivobeleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.Tracker;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The install referrer broadcast, from the receiver to the campaign of the tracked events. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Test
    public void theReferrerIsStoredHandedToAnalyticsAndBecomesTheCampaign() {
        AppDriver d = new AppDriver().openSection("artigos");
        Context app = d.app();
        File stored = new File(app.getFilesDir(), app.getPackageName() + ".referrer");

        d.broadcast(INSTALL_REFERRER, Collections.<String, String>emptyMap());
        assertEquals("GooglePlay", DataManager.Get(app, "install"));
        assertFalse(stored.exists());

        String referrer = "utm_source=loja&utm_medium=cpc&utm_campaign=lancamento";
        Map<String, String> extras = new HashMap<>();
        extras.put("referrer", referrer);
        d.broadcast(INSTALL_REFERRER, extras);
        assertEquals(referrer, Utilities.readFromFile(app, stored.getName()));
        assertEquals(referrer, CampaignTrackingReceiver.lastReferrer);

        // Clearing here limits the search to hits from opening "fotos"; the loop keeps the last
        // hit whose screen name matches.
        Tracker.hits.clear();
        d.openSection("fotos");
        Map<String, String> hit = null;
        for (Map<String, String> h : Tracker.hits) {
            if ("appcreator.vivobeleza.open_section.Fotos".equals(h.get("&cd"))) hit = h;
        }
        // On failure the message lists every recorded hit.
        assertTrue(String.valueOf(Tracker.hits), hit != null);
        // Each utm field maps to one hit key: utm_source=loja gives &cs, utm_medium=cpc gives &cm,
        // utm_campaign=lancamento gives &cn.
        assertEquals("loja", hit.get("&cs"));
        assertEquals("cpc", hit.get("&cm"));
        assertEquals("lancamento", hit.get("&cn"));
    }
}
