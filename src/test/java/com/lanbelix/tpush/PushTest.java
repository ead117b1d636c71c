/*
 * Exercises the push library from start to finish. AppDriver delivers a message map as a received
 * push, Robolectric's shadows show which notifications and activities appeared, and StubServer
 * records every request the library sends. Most tests take mark, the size of
 * StubServer.pushRequests() before acting, and read only the later requests through sentSince,
 * because the list also holds requests from launch and from earlier tests. Those requests go out
 * on the library's own thread, so sentSince polls with settle until the expected count arrives.
 * Notifications are switched off through the library's DataManager, not the app's.
 */
package com.lanbelix.tpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanbelix.appcreator.vivobeleza.AppDriver;
import com.lanbelix.tpush.activities.ImageActivity;
import com.lanbelix.tpush.activities.WebActivity;
import com.lanbelix.tpush.request.EventRequest;
import com.lanbelix.tpush.request.MetricsRequest;
import com.lanbelix.tpush.util.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Push notifications from the token to the tap, through the app and the push server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aMessageShowsItsNotificationAndItsTapOpensTheTargetSection() {
        AppDriver d = new AppDriver().launch();
        // Taken after launch, so the launch's own requests are left out.
        int mark = StubServer.pushRequests().size();
        // Keys and values alternate. "dt" names the videos section as its target, and the tap
        // below is expected to open that section.
        d.push(message("pi", "p1", "ix", "2", "t", "d", "ti", "Oferta", "bd", "Nova maquiagem", "dt", "{\"tg\":\"videos\"}"));

        Notification n = notifications(d).get(0);
        assertEquals("Oferta", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Nova maquiagem", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        d.tapNotification("Oferta");

        // A title from the videos section shows that the tap reached the "dt" target.
        assertTrue(d.texts().toString(), d.shows("Maquiagem para a noite em 3 minutos"));
        // Waits for four requests: the receive, notif and open metrics carrying the "pi" value p1,
        // and the ClickImage event.
        List<String> sent = sentSince(d, mark, 4);
        assertTrue(sent.toString(), sent.contains("metrics receive p1"));
        assertTrue(sent.toString(), sent.contains("metrics notif p1"));
        assertTrue(sent.toString(), sent.contains("metrics open p1"));
        // The "ix" value 2 arrives in the open metric as index.
        assertEquals("2", openMetric(mark).get("index"));
        assertTrue(sent.toString(), sent.contains("event ClickImage"));
    }

    @Test
    public void hiddenUnmarkedOrSwitchedOffMessagesShowNothing() {
        AppDriver d = new AppDriver().launch();
        int mark = StubServer.pushRequests().size();
        // Three pushes that must show nothing: one with "t" = "h", one with no "pi", and one sent
        // after notifications are switched off.
        d.push(message("pi", "p-h", "t", "h", "ti", "Oculta"));
        d.push(message("t", "d", "ti", "Sem pi"));
        DataManager.setEnabledNotification(d.app(), false);
        d.push(message("pi", "p-off", "t", "d", "ti", "Desligada"));

        assertTrue(notifications(d).isEmpty());
        // only the hidden one is counted as received
        d.settle(1000);
        assertEquals("[metrics receive p-h]", sentSince(d, mark, 1).toString());
    }

    @Test
    public void eachTypeIsShownInItsOwnWay() {
        AppDriver d = new AppDriver().launch();
        String page = "http://mobile.portal.example/pages/dicas.html";
        String image = "http://mobile.portal.example/images/banner-1.png";

        // The "ci" push fills the expanded view and the "cb" push the collapsed view, each with
        // its own layout; each notification is read right after it is posted.
        d.push(message("pi", "p-ci", "t", "ci", "ti", "Imagem", "ac", image));
        assertEquals(R.layout.custom_notification, notifications(d).get(0).bigContentView.getLayoutId());
        d.push(message("pi", "p-cb", "t", "cb", "ti", "Layout"));
        assertEquals(R.layout.tpush_custom_notification, notifications(d).get(0).contentView.getLayoutId());

        d.push(message("pi", "p-i", "t", "i", "im", image, "ac", page));
        // The settle lets the image push finish before ImageActivity and its banner drawable are
        // checked; the web push below is checked at once.
        d.settle(2000);
        assertEquals(ImageActivity.class, d.top().getClass());
        assertNotNull(((android.widget.ImageView) d.find("image_imgBanner")).getDrawable());
        assertTrue(showsOverTheLockScreen(d));
        // Back closes ImageActivity before the next push.
        d.back();

        d.push(message("pi", "p-w", "t", "w", "ac", page));
        assertEquals(WebActivity.class, d.top().getClass());
        assertEquals(page, shadowOf((WebView) d.find("web_webView")).getLastLoadedUrl());
        assertTrue(showsOverTheLockScreen(d));
        // the web page put the lock screen aside; leaving it brings the lock screen back
        d.back();
        KeyguardManager km = (KeyguardManager) d.app().getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(shadowOf(km.newKeyguardLock("test")).isEnabled());
    }

    /**
     * True only when the top activity's window carries FLAG_SHOW_WHEN_LOCKED and the flags of the
     * intent that launched it do not hold that same bit.
     */
    private static boolean showsOverTheLockScreen(AppDriver d) {
        int flags = d.top().getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0
                && (d.top().getIntent().getFlags() & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) == 0;
    }

    @Test
    public void aTappedActionDialsOrOpensTheBrowser() {
        AppDriver d = new AppDriver().launch();
        // "at" = "c" with a number in "ac", then "at" = "b" with a URL; each tap should add one
        // intent to handedOn, in tap order.
        d.push(message("pi", "p-c", "t", "d", "ti", "Ligue", "at", "c", "ac", "5511990000001"));
        d.tapNotification("Ligue");
        d.push(message("pi", "p-b", "t", "d", "ti", "Veja", "at", "b", "ac", "http://mobile.portal.example/pages/dicas.html"));
        d.tapNotification("Veja");

        // Exactly two intents: a dial with a tel: URI built from the number, then a view of the
        // URL.
        assertEquals(2, d.handedOn.size());
        assertEquals(Intent.ACTION_DIAL, d.handedOn.get(0).getAction());
        assertEquals("tel:5511990000001", d.handedOn.get(0).getDataString());
        assertEquals(Intent.ACTION_VIEW, d.handedOn.get(1).getAction());
        assertEquals("http://mobile.portal.example/pages/dicas.html", d.handedOn.get(1).getDataString());
    }

    @Test
    public void aNewTokenIsRegisteredOnlyWhileNotificationsAreOn() throws Exception {
        AppDriver d = new AppDriver().launch();
        FirebaseInstanceId iid = FirebaseInstanceId.getInstance();
        int mark = StubServer.pushRequests().size();

        // With notifications off, the token made after deleteInstanceId must not be registered;
        // the settle gives such a request time to show up.
        DataManager.setEnabledNotification(d.app(), false);
        iid.deleteInstanceId();
        String unsent = iid.getToken();
        d.settle(500);
        DataManager.setEnabledNotification(d.app(), true);
        // Turning notifications back on and forcing another token must register that token alone.
        iid.deleteInstanceId();
        String sent = iid.getToken();

        assertEquals("[registerToken " + sent + "]", sentSince(d, mark, 1).toString());
        // deleteInstanceId drops the kept token, so the two getToken calls returned different
        // tokens.
        assertFalse(unsent.equals(sent));
    }

    @Test
    public void anActivityRegistersAgainOnlyWhenTheDeviceDataChanged() {
        AppDriver d = new AppDriver().launch();
        int mark = StubServer.pushRequests().size();
        d.openSection("fotos");
        d.settle(1000);
        // With atLeast 0 sentSince does not wait at all, so the settle above is what gives a
        // request time to appear.
        assertTrue(sentSince(d, mark, 0).isEmpty());

        // A changed stored OS version makes the next activity register the token again.
        DataManager.setOsVersion(d.app(), "14");
        d.openSection("videos");
        List<String> sent = sentSince(d, mark, 1);
        assertEquals(1, sent.size());
        // The tokens FirebaseInstanceId makes here start with stub-.
        assertTrue(sent.get(0), sent.get(0).startsWith("registerToken stub-"));
    }

    @Test
    public void queuedRequestsAreReplayedOnceDue() {
        Context app = RuntimeEnvironment.getApplication();
        // as TPushHttp queues an unsent request: due in 30 minutes
        TPushDB.with(app).insert("metrics", new MetricsRequest("later", "p9", "").toString());
        // This row is written straight into tbLog with a date long past, so it is due when the app
        // launches; the database is closed before launch.
        SQLiteDatabase db = TPushDB.with(app).getWritableDatabase();
        ContentValues due = new ContentValues();
        due.put("method", "event");
        due.put("date", "2000-01-01 00:00:00");
        due.put("json", new EventRequest("queued", "promo").toString());
        db.insert("tbLog", null, due);
        db.close();
        int mark = StubServer.pushRequests().size();

        AppDriver d = new AppDriver().launch();

        // The due event must be replayed with its "promo" data while the metrics row due later
        // stays unsent.
        List<String> sent = sentSince(d, mark, 2);
        assertTrue(sent.toString(), sent.contains("event queued"));
        assertEquals("promo", StubServer.events().get(StubServer.events().size() - 1).get("data"));
        assertFalse(sent.toString(), sent.contains("metrics later p9"));
        db = TPushDB.with(app).getReadableDatabase();
        // One row left: the metrics request that is not yet due.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tbLog"));
        db.close();
    }

    /**
     * Pairs alternating keys and values in insertion order; a later duplicate key replaces the
     * earlier value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> message(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /**
     * Returns the first request after mark whose metric is "open", or null if there is none.
     */
    private static Map<String, String> openMetric(int mark) {
        List<Map<String, String>> all = StubServer.pushRequests();
        for (Map<String, String> m : all.subList(mark, all.size())) {
            if ("open".equals(m.get("metric"))) return m;
        }
        return null;
    }

    /**
     * Lists every notification that Robolectric's NotificationManager shadow was asked to post.
     */
    private static List<Notification> notifications(AppDriver d) {
        NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * The push requests after mark, as "method metric|event|token [pushItem]", waiting a while for at least
     * `atLeast` of them (they are sent on the push library's own thread).
     */
    private static List<String> sentSince(AppDriver d, int mark, int atLeast) {
        // Makes at most 50 settle(100) calls. The list is returned even if fewer than atLeast
        // requests arrived, and the caller's assertions then fail.
        for (int i = 0; i < 50 && StubServer.pushRequests().size() - mark < atLeast; i++) {
            d.settle(100);
        }
        List<String> out = new ArrayList<>();
        List<Map<String, String>> all = StubServer.pushRequests();
        for (Map<String, String> r : all.subList(mark, all.size())) {
            // The label is the metric if there is one, else the event, else the token; for example
            // {_method=metrics, metric=open, appPushItem=p1} becomes "metrics open p1".
            String what = r.containsKey("metric") ? r.get("metric") : r.containsKey("event") ? r.get("event") : r.get("token");
            out.add(r.get("_method") + " " + what + (r.containsKey("appPushItem") ? " " + r.get("appPushItem") : ""));
        }
        return out;
    }
}
