/*
 * Checks the cancel-subscription section in three states: no stored number, a number the server
 * unsubscribes, and a number the server answers with nok. touch sends a real down/up pair at a
 * view's centre through the root view, because the screen acts on where the finger went down
 * rather than on performClick. A successful cancel leaves none of the three result images on
 * screen. A nok answer clears the stored number and offers a way to the Assinar section.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** m-unsubscription ("Cancelar assinatura"): a tap on the image's "continue" area unsubscribes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnsubscriptionTest {

    /** A finger on the view's centre (the screen reads where it went down). */
    private static void touch(AppDriver d, String id) {
        View v = d.find(id);
        int[] at = new int[2];
        // Window coordinates are what the root view expects. For example, a 200x100 view at (80,
        // 300) is touched at (180, 350).
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching to the root lets the event descend the hierarchy as a finger's would,
        // reaching whatever lies on top at that point.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        d.settle(1000);
    }

    @Test
    public void withoutNumberOnlyTheNoNumberImageShows() {
        AppDriver d = new AppDriver().openSection("cancelar");
        assertNotNull(d.find("ib_nomsisdn_image"));
        assertNull(d.find("ib_image"));
        d.tap("ib_nomsisdn_image");
        assertNotNull("its target: Meu número", d.find("txt_msisdn"));
    }

    @Test
    public void subscriberIsUnsubscribedAtTheCarrier() {
        AppDriver d = new AppDriver();
        Utilities.setMSISDN(d.app(), "5511990000003");
        d.openSection("cancelar");
        touch(d, "ib_image");
        assertFalse(StubServer.isSubscribed("5511990000003"));
        assertNull(d.find("ib_image"));
        assertNull(d.find("ib_nok_image"));
        assertNull(d.find("ib_error_image"));
    }

    @Test
    public void nokForgetsTheStoredNumber() {
        AppDriver d = new AppDriver();
        Utilities.setMSISDN(d.app(), "5511990000009"); // a line the carrier no longer knows
        d.openSection("cancelar");
        touch(d, "ib_image");
        // The nok answer clears the stored number. The nok image's tap then leads to the
        // subscription form.
        assertEquals("", Utilities.getMSISDN(d.app()));
        d.tap("ib_nok_image");
        assertNotNull("its target: Assinar", d.find("ll_msisdn_section"));
    }
}
