/*
 * Tests toggle the push switch's checkbox in the "notificacoes" section. They check three things:
 * the box state, TPushApi's enabled flag, and what StubServer recorded for this device's uid. The
 * token is held in a static field set by reflection, so it is reset after each test. registersSent
 * counts only the register calls among the push requests the stub received.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanbelix.appcreator.vivobeleza.AppDriver;
import com.lanbelix.tpush.TPushApi;
import com.lanbelix.tpush.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

/** Section "notificacoes": one m-pushswitch. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {

    /** The instance-id stand-in's token of this run; "" stands for a device that has none. */
    private static void setToken(String token) throws Exception {
        // Reflection reaches a declared static field, which is why the receiver passed to set is
        // null.
        Field f = FirebaseInstanceId.class.getDeclaredField("token");
        f.setAccessible(true);
        f.set(null, token);
    }

    @After
    public void newTokenForTheNextTest() throws Exception {
        // A static field outlives the test, so without this reset the empty token of the second
        // test would carry into later tests.
        setToken(null);
    }

    private static int registersSent() {
        int n = 0;
        for (Map<String, String> r : StubServer.pushRequests()) {
            // Only register calls are counted, so the unregister sent when the box is turned off
            // does not change the total.
            if (r.get("_method").equals("registerToken")) n++;
        }
        return n;
    }

    @Test
    public void offUnregistersAndOnRegistersAgain() {
        AppDriver d = new AppDriver().openSection("notificacoes");
        // The uid and the current token are captured before toggling, so the later re-registration
        // can be compared against them.
        String uid = Utils.getUID(d.app());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(((CheckBox) d.find("cb_switch")).isChecked());

        d.tap("cb_switch");
        d.settle(1000);
        assertFalse(((CheckBox) d.find("cb_switch")).isChecked());
        assertFalse(TPushApi.isEnabledNotification(d.app()));
        // Turning off must remove this uid's registration from the stub server, not just change
        // the local flag.
        assertNull(StubServer.registrations().get(uid));

        d.tap("cb_switch");
        d.settle(1000);
        assertTrue(((CheckBox) d.find("cb_switch")).isChecked());
        assertTrue(TPushApi.isEnabledNotification(d.app()));
        // Turning back on registers again with the same token read at the start.
        assertEquals(token, StubServer.registrations().get(uid).get("token"));
    }

    @Test
    public void withoutATokenTurningOnFailsAndTheBoxGoesBack() throws Exception {
        AppDriver d = new AppDriver().openSection("notificacoes");
        // The token is set after the section has opened, so the box starts checked and the first
        // tap below turns it off.
        setToken("");
        d.tap("cb_switch");
        d.settle(1000);
        // Baseline count of register calls taken before the attempt to turn on.
        int registers = registersSent();

        d.tap("cb_switch");
        d.settle(1000);
        assertFalse(((CheckBox) d.find("cb_switch")).isChecked());
        assertFalse(TPushApi.isEnabledNotification(d.app()));
        // An equal count shows no register call was sent without a token, and the box returned to
        // unchecked.
        assertEquals(registers, registersSent());
    }
}
