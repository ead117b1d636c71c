/*
 * Tests send the NOTIFICATION_DATA broadcast, or tap a push, through AppDriver. They then check
 * the campaign URL stored in DataManager and the notification hits in Tracker.hits. Hits are
 * cleared after the app opens or the push arrives, so only the hits from the receiver are counted.
 * notificationHits filters by the notification screen name.
 */
package com.lanbelix.app.lib.services;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.analytics.Tracker;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The receiver of <package>.NOTIFICATION_DATA: the notification's campaign and its tracking. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {

    @Test
    public void theCampaignBlockIsStoredAsUtmAndEveryNotificationIsTracked() {
        AppDriver d = new AppDriver().openSection("artigos");
        // The action is scoped to the app's package, so it is built from getPackageName.
        String action = d.app().getPackageName() + ".NOTIFICATION_DATA";
        // Clears the hits from opening the app, so only the receiver's hits remain.
        Tracker.hits.clear();

        // From the "cp" block, n, s, k and id become utm_campaign, utm_source, utm_keyword and
        // utm_id, in that order, in the stored query string.
        d.broadcast(action, data("{\"tg\":\"videos\",\"cp\":{\"id\":\"42\",\"t\":\"\",\"s\":\"push\",\"n\":\"verao\",\"k\":\"batom\"}}"));
        assertEquals("utm_campaign=verao&utm_source=push&utm_keyword=batom&utm_id=42",
                DataManager.Get(d.app(), "TPUSH_URL_FROM_PUSH_CAMPAIGN"));
        // An unreadable payload is still tracked, which is why the count below is 2 and not 1.
        d.broadcast(action, data("not json"));

        List<Map<String, String>> tracked = notificationHits();
        assertEquals(String.valueOf(Tracker.hits), 2, tracked.size());
        // The first hit carries the campaign name and source as &cn and &cs.
        assertEquals("verao", tracked.get(0).get("&cn"));
        assertEquals("push", tracked.get(0).get("&cs"));
    }

    @Test
    public void aTappedPushHandsItsDataToTheReceiver() {
        AppDriver d = new AppDriver().openSection("artigos");
        Map<String, String> message = new HashMap<>();
        message.put("pi", "p1");
        message.put("t", "d");
        message.put("ti", "Oferta");
        // "dt" holds the JSON the receiver gets when the notification is tapped; "ti" is the text
        // the tap below finds it by.
        message.put("dt", "{\"tg\":\"videos\",\"cp\":{\"n\":\"verao\",\"s\":\"push\"}}");
        d.push(message);
        // Cleared after the push arrives, so only hits from the tap are counted.
        Tracker.hits.clear();

        d.tapNotification("Oferta");

        List<Map<String, String>> tracked = notificationHits();
        assertEquals(String.valueOf(Tracker.hits), 1, tracked.size());
        assertEquals("verao", tracked.get(0).get("&cn"));
    }

    private static Map<String, String> data(String json) {
        Map<String, String> extras = new HashMap<>();
        extras.put("notification_data", json);
        return extras;
    }

    private static List<Map<String, String>> notificationHits() {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (Tracker.hits) {
            for (Map<String, String> h : Tracker.hits) {
                // Keeps only hits whose screen name is the notification screen.
                if ("appcreator.vivobeleza.notification.home".equals(h.get("&cd"))) out.add(h);
            }
        }
        return out;
    }
}
