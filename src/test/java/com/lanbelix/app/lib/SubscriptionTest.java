/*
 * Tests both subscription paths and judges each outcome by StubServer's record of subscribed
 * numbers. A @Before hook first removes the test number from the carrier's subscribed set, because
 * earlier tests may have left it subscribed. The first test types an area code and number, gets
 * the SMS PIN form, fails with a wrong PIN and then succeeds with the right one. The second test
 * stores the number beforehand and subscribes it directly, with no PIN.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

import stubserver.StubServer;

/** m-msisdn2 ("Assinar"): subscription by number and SMS PIN, or directly with the stored number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SubscriptionTest {

    private static final String NUMBER = "5511990000003";

    /** The stand-in lives as long as the JVM: undo a subscription an earlier test made. */
    @Before
    public void notSubscribedAtTheCarrier() throws Exception {
        StubServer.ensureStarted();
        // Both carrier() and its subscribed field are reached by reflection with setAccessible.
        // Renaming either member in StubServer makes this hook throw before every test in the
        // class.
        Method m = StubServer.class.getDeclaredMethod("carrier");
        m.setAccessible(true);
        Object carrier = m.invoke(null);
        Field f = carrier.getClass().getDeclaredField("subscribed");
        f.setAccessible(true);
        ((Set<?>) f.get(carrier)).remove(NUMBER);
    }

    @Test
    public void newNumberSubscribesWithTheSmsPin() {
        AppDriver d = new AppDriver().openSection("assinatura");
        d.type("txt_msisdn_areacode", "11");
        d.type("txt_msisdn_tel", "990000003");
        d.tap("ib_msisdn_button");
        assertNotNull("not subscribed: the subscription PIN is asked", d.find("ll_pin_subscription_section"));

        d.type("txt_pin_subscription_code", "0000");
        d.tap("ib_pin_subscription_button");
        // A wrong PIN shows the error icon and the resend button and leaves the number
        // unsubscribed at the server.
        assertNotNull(d.find("iv_pin_subscription_error"));
        assertNotNull(d.find("ib_pin_subscription_resend"));
        assertFalse(StubServer.isSubscribed(NUMBER));

        d.type("txt_pin_subscription_code", "1111");
        d.tap("ib_pin_subscription_button");
        assertTrue(StubServer.isSubscribed(NUMBER));
        assertNotNull(d.find("ib_subscription_ok"));
        // The stored number is the typed area code and number with 55 in front: "11" + "990000003"
        // gives NUMBER.
        assertEquals(NUMBER, Utilities.getMSISDNDec(d.app()));
    }

    @Test
    public void storedNumberSubscribesDirectly() {
        AppDriver d = new AppDriver();
        Utilities.setMSISDN(d.app(), NUMBER); // verified earlier, not subscribed
        d.openSection("assinatura");
        // With a number already stored, the section first needs ib_subscribed_change before
        // ib_subscription_direct can be tapped. After a successful subscription that direct button
        // is gone and the ok button shows.
        d.tap("ib_subscribed_change");
        d.tap("ib_subscription_direct");
        assertTrue(d.texts().toString(), StubServer.isSubscribed(NUMBER));
        assertNull(d.find("ib_subscription_direct"));
        assertNotNull(d.find("ib_subscription_ok"));
    }
}
