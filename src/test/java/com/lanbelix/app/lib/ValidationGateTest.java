/*
 * Checks that the premium section hides CONTENT until the stored number is validated. With no
 * number stored, the user enters a number and PIN and the section then opens. A verified number is
 * validated through the carrier redirect and opens at once. A number the server refuses lands on
 * the number form.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "premium" section validates the number first: nok / nomsisdn go to "msisdn". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ValidationGateTest {

    private static final String CONTENT = "Pele luminosa em cinco passos";

    @Test
    public void withoutNumberAsksForItThenOpens() {
        AppDriver d = new AppDriver().openSection("premium");
        assertFalse(d.shows(CONTENT));
        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000001");
        d.tap("btn_accept");
        // The PIN form appears only after the number is accepted. 1234 is the PIN this test
        // expects the server to accept.
        d.type("txt_nip", "1234");
        d.tap("btn_accept_pin");
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows(CONTENT));
        // The stored number is the typed area code and number with 55 in front, read back decoded.
        assertEquals("5511990000001", Utilities.getMSISDNDec(d.app()));
    }

    @Test
    public void storedNumberIsValidatedThroughTheCarrierRedirect() {
        AppDriver d = new AppDriver();
        Utilities.setMSISDN(d.app(), "5511990000004"); // verified, not yet validated
        d.openSection("premium");
        assertTrue(d.texts().toString(), d.shows(CONTENT));
    }

    @Test
    public void storedNumberTheCarrierRefusesGoesToMsisdn() {
        AppDriver d = new AppDriver();
        Utilities.setMSISDN(d.app(), "5511990000009");
        d.openSection("premium");
        assertFalse(d.texts().toString(), d.shows(CONTENT));
        assertNotNull(d.find("txt_msisdn"));
    }
}
