/*
 * Walks the number screen through carrier validation and an SMS PIN, checking what is stored and
 * what the screen shows after each step; a fixed screen size is configured for the whole class.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** m-msisdn ("Meu número"): number, SMS PIN, stored number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MsisdnTest {

    @Test
    public void numberThenPinStoresTheNumberAndReloadsTheSection() {
        AppDriver d = new AppDriver().openSection("msisdn");
        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000002");
        d.tap("btn_accept");
        assertTrue(d.texts().toString(), d.shows("Digite o PIN que enviamos por SMS"));

        d.type("txt_nip", "9999");
        d.tap("btn_accept_pin");
        // A wrong PIN shows its message and stores nothing, which getMSISDN reports as an empty
        // string.
        assertTrue(d.texts().toString(), d.shows("PIN inválido"));
        assertEquals("", Utilities.getMSISDN(d.app()));

        d.type("txt_nip", "4321");
        d.tap("btn_accept_pin");
        // The stored number joins "55", the typed area code and the number: "55" + "11" +
        // "990000002" gives "5511990000002".
        assertEquals("5511990000002", Utilities.getMSISDNDec(d.app()));
        // the section opens again, its fields filled from the stored number
        assertNull(d.find("txt_nip"));
        // Both fields are refilled from the stored number, split back into area code and number.
        assertEquals("990000002", ((EditText) d.find("txt_msisdn")).getText().toString());
        assertEquals("11", ((EditText) d.find("txt_areacode")).getText().toString());
    }

    @Test
    public void numberTheCarrierDoesNotKnowShowsItsMessage() {
        AppDriver d = new AppDriver().openSection("msisdn");
        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000009");
        d.tap("btn_accept");
        assertTrue(d.texts().toString(), d.shows("Não foi possível validar o seu número."));
        // An unknown number never reaches the PIN step and stores nothing.
        assertNull(d.find("txt_nip"));
        assertEquals("", Utilities.getMSISDN(d.app()));
    }
}
