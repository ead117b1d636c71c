/*
 * Exercises the number-verification screen in two tests. The first starts from the wallet section,
 * enters a number, sends a wrong and then a right SMS PIN, and lands back in the wallet with its
 * items. The second covers the local checks that stop an empty, area-code-only or short number
 * before anything is sent. d.back() is called after each alert so the next tap reaches the form
 * again.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** m-verifymsisdn ("Verificar número"): local checks, number, SMS PIN, back to the section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerifyMsisdnTest {

    @Test
    public void walletAsksForTheNumberAndPinThenOpens() {
        AppDriver d = new AppDriver().openSection("carteira");
        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000001");
        d.tap("ib_msisdn_button");
        // Once the number is sent, the number section is removed and the PIN section takes its
        // place.
        assertNull(d.find("ll_msisdn_section"));
        assertNotNull(d.find("ll_pin_section"));

        d.type("txt_nip", "0000");
        d.tap("ib_pin_button");
        assertNotNull("wrong PIN: error and resend", d.find("ib_pin_button_resend"));
        assertNotNull(d.find("ll_messageTop_section"));

        d.type("txt_nip", "1234");
        d.tap("ib_pin_button");
        // Settles longer here because the right PIN returns to the wallet, which then loads its
        // list.
        d.settle(2000);
        assertEquals("5511990000001", Utilities.getMSISDNDec(d.app()));
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
        assertTrue(d.shows("Meus downloads"));
    }

    @Test
    public void emptyOrShortNumberAlertsAndSendsNothing() {
        AppDriver d = new AppDriver().openSection("nomsisdn");
        d.tap("ib_msisdn_button");
        assertTrue(d.texts().toString(), d.shows("Informe o DDD."));
        d.back();

        d.type("txt_areacode", "11");
        d.tap("ib_msisdn_button");
        assertTrue(d.texts().toString(), d.shows("Informe o número do celular."));
        d.back();

        // Five digits fails the nine-digit rule, the last of the three local checks.
        d.type("txt_msisdn", "99000");
        d.tap("ib_msisdn_button");
        assertTrue(d.texts().toString(), d.shows("O número do celular deve ter 9 dígitos."));
        d.back();

        // a sent number would have moved the screen on to the PIN, whatever the answer
        assertNotNull(d.find("ll_msisdn_section"));
        assertNull(d.find("ll_pin_section"));
    }
}
