/*
 * Tests drive the app with AppDriver and read what reached the static lists Tracker.hits and
 * FirebaseAnalytics.events. Both lists are cleared before each test because they persist across
 * tests. The helpers copy the screen names ("&cd") or the event names out of the lists while
 * holding each list's lock. Hits are checked by position, so the order the app sends them in
 * matters.
 */
package com.lanbelix.app.lib.google.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.os.Bundle;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the app tracks, as the analytics stand-ins receive it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void forgetEarlierHits() {
        // The lists are static and keep hits from earlier tests unless they are cleared here.
        Tracker.hits.clear();
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void aRunIsTrackedWithTheAppsDimensions() {
        AppDriver d = new AppDriver().openSection("artigos");
        d.back();
        // Going back from the first section asks whether to exit, and accepting it produces the
        // close hit.
        d.tap("button1"); // the exit question: accept

        // The expected order is start, open, the section, close; a missing or extra hit shifts the
        // list and fails here.
        assertEquals("[appcreator.vivobeleza.application.start, appcreator.vivobeleza.application.open,"
                + " appcreator.vivobeleza.open_section.Artigos, appcreator.vivobeleza.application.close]",
                screens().toString());
        // Index 2 is the section hit in the order asserted above.
        Map<String, String> section = Tracker.hits.get(2);
        assertEquals("UA-00000000-0", section.get("&tid"));
        assertEquals("br", section.get("&cd1"));
        assertEquals("vivobeleza", section.get("&cd2"));
        assertEquals("1_0", section.get("&cd3"));
        assertEquals("300694", section.get("&cd4"));
        // Dimensions 6 to 8 carry the event name, the section title and the section id.
        assertEquals("open_section", section.get("&cd6"));
        assertEquals("Artigos", section.get("&cd7"));
        assertEquals("artigos", section.get("&cd8"));
        assertTrue(firebaseEvents().contains("appc_open_section"));
    }

    @Test
    public void anUpdatedAppIsTrackedAsAnUpdateFromItsOldVersion() {
        // An older stored version written before the app starts makes the first hit an update
        // instead of a start.
        DataManager.Save(RuntimeEnvironment.getApplication(), "app.version", "0.9");
        new AppDriver().openSection("artigos");

        assertFalse(screens().contains("appcreator.vivobeleza.application.start"));
        assertEquals("appcreator.vivobeleza.application.update", Tracker.hits.get(0).get("&cd"));
        // On the update hit, dimension 8 carries the old version.
        assertEquals("0.9", Tracker.hits.get(0).get("&cd8"));
    }

    @Test
    public void anOpenedVideoIsTrackedOnce() {
        AppDriver d = new AppDriver().openSection("videos");
        d.tap("Maquiagem para a noite em 3 minutos");
        d.settle(1000);

        List<String> events = firebaseEvents();
        // Counts exactly one, so an open event logged twice for one tap fails.
        assertEquals(events.toString(), 1, Collections.frequency(events, "appc_open_video"));
    }

    private static List<String> screens() {
        List<String> out = new ArrayList<>();
        // Copies while holding the list's monitor, so writers that lock the same list cannot
        // change it during the iteration.
        synchronized (Tracker.hits) {
            for (Map<String, String> h : Tracker.hits) out.add(h.get("&cd"));
        }
        return out;
    }

    private static List<String> firebaseEvents() {
        List<String> out = new ArrayList<>();
        synchronized (FirebaseAnalytics.events) {
            // Keeps only the event name; the parameters bundle is dropped.
            for (Pair<String, Bundle> e : FirebaseAnalytics.events) out.add(e.first);
        }
        return out;
    }
}
