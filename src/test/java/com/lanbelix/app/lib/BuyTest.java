/*
 * Drives purchases end to end with a recording billing service swapped into StubServer's static
 * billing field, then checks three things: what billing was asked for, which downloads were
 * queued, and which activity is left on top. Catalogue downloads are charged as "discharge". When
 * that charge is refused with scheduling ticked, a single "schedule" charge follows. Songs bought
 * from a music detail are charged as "purchase" under an id such as "301-1". Each test installs
 * its own billing before opening a section, and the @After hook restores the unpaid one.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.PropertiesSchedule;
import com.lanbelix.app.lib.model.definition.SectionDownload;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Billing;
import stubserver.StubServer;

/** Buying a download or a song: confirm, BuyProcessActivity, BuyLoadingFragment, the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    /** A billing service that notes each charge and pays as told; only a test may make it pay. */
    private static class RecordingBilling implements Billing {
        /**
         * Each entry is kind, product id and number joined by single spaces, kept in call order,
         * so a test can compare the whole list and catch both extra and missing charges.
         */
        final List<String> charged = new ArrayList<String>();
        /**
         * Every charge returns this value; a test sets it to false before tapping to follow the
         * refused path.
         */
        boolean pays = true;

        @Override
        public boolean charge(String kind, String productId, String msisdn) {
            charged.add(kind + " " + productId + " " + msisdn);
            return pays;
        }
    }

    @After
    public void unpaid() {
        // StubServer.billing is static and outlives the test instance; without this reset, a
        // paying RecordingBilling from one test would answer the next test's purchases.
        StubServer.billing = Billing.UNPAID;
    }

    @Test
    public void theListsBuyAsksFirstAndWithoutANumberVerifiesItThenBuysUnpaid() {
        AppDriver d = new AppDriver().openSection("downloads");
        // The list's buy button asks for confirmation first; Cancelar must leave the list on
        // screen and buy nothing.
        d.tap("ib_buy_button");
        assertTrue(d.texts().toString(), d.shows("Deseja comprar Espelho Mágico por BRL 1.99?"));
        d.tap("Cancelar");
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));

        d.tap("ib_buy_button");
        // No number is stored yet, so accepting leads to the number check; the area code, number
        // and SMS PIN below complete it.
        d.tap("Aceitar");
        assertTrue(d.texts().toString(), d.shows("Verificar número"));
        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000001");
        d.tap("ib_msisdn_button");
        d.type("txt_nip", "1234");
        d.tap("ib_pin_button");
        d.settle(1000);

        // This test installs no billing of its own, so it expects BuyProcessActivity on top with
        // the failure text and an empty download queue.
        assertEquals(BuyProcessActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Não foi possível concluir a compra"));
        assertEquals(new ArrayList<String>(), d.queuedDownloads());
    }

    @Test
    public void aPaidPurchaseDownloadsTheReturnedUrl() {
        RecordingBilling billing = new RecordingBilling();
        StubServer.billing = billing;
        AppDriver d = new AppDriver().openSection("downloads");
        // Storing the number beforehand lets Aceitar go straight to billing, skipping the
        // verification the first test walks through.
        Utilities.setMSISDN(d.app(), "5511990000001");
        d.tap("Paleta de Cores");
        d.tap("ib_buy_button");
        d.tap("Aceitar");
        d.settle(1000);

        // Exactly one charge is expected, a "discharge" for product 102. Then the url the server
        // returned is queued with that id, and the app is back on the list's activity.
        assertEquals(Arrays.asList("discharge 102 5511990000001"), billing.charged);
        assertEquals(Arrays.asList("http://mobile.portal.example/files/placeholder.apk 102"), d.queuedDownloads());
        assertEquals(SlidingMainActivity.class, d.top().getClass());
    }

    /** Refused with "schedule" ticked on the detail: the purchase is asked for once more, as a scheduled one. */
    @Test
    public void aRefusedPurchaseWithScheduleTickedIsScheduledOnce() {
        RecordingBilling billing = new RecordingBilling();
        billing.pays = false;
        StubServer.billing = billing;
        AppDriver d = new AppDriver().openSection("downloads");
        Utilities.setMSISDN(d.app(), "5511990000001");
        // Edits the already loaded definition in memory, so the detail opened next shows its
        // schedule control as a ticked checkbox.
        SectionDownload downloads = (SectionDownload) Utilities.GetMenuItem(d.app(), "downloads").item;
        PropertiesSchedule schedule = ((ModuleDownloadDetail) Utilities.GetModule(downloads.detail, ModuleItemType.DOWNLOADDETAIL).item).schedule;
        schedule.mode = "checkbox";
        schedule.checkbox_checked = true;
        d.tap("Paleta de Cores");
        d.tap("ib_buy_button");
        d.tap("Aceitar");
        d.settle(1000);

        // Order matters: the refused "discharge" comes first and one "schedule" follows; a
        // repeated schedule or a retried discharge would fail the equality.
        assertEquals(Arrays.asList("discharge 102 5511990000001", "schedule 102 5511990000001"), billing.charged);
    }

    @Test
    public void aPaidSongPurchaseDownloadsTheSong() {
        RecordingBilling billing = new RecordingBilling();
        StubServer.billing = billing;
        AppDriver d = new AppDriver().openSection("musicas");
        Utilities.setMSISDN(d.app(), "5511990000001");
        d.tap("Manhã de Brilho");
        View prices = d.find("gridView_price");
        // findViewById returns the first buy button inside the price grid.
        prices.findViewById(R.id.ib_buy_button).performClick(); // the first price, "R$ 2,99"
        d.settle(500);
        d.tap("Aceitar");
        d.settle(1000);

        // Billing and the download queue both see "301-1", not the bare song id 301.
        assertEquals(Arrays.asList("purchase 301-1 5511990000001"), billing.charged);
        assertEquals(Arrays.asList("http://mobile.portal.example/media/tone.wav 301-1"), d.queuedDownloads());
        // A paid song purchase must not leave BuyProcessActivity on top.
        assertFalse(d.top() instanceof BuyProcessActivity);
    }

    /** "Todas as músicas" opens the same song detail; its purchase reaches billing too (unpaid here). */
    @Test
    public void aSongOpenedFromTheWholeSectionListReachesBilling() {
        RecordingBilling billing = new RecordingBilling();
        billing.pays = false;
        StubServer.billing = billing;
        AppDriver d = new AppDriver().openSection("musicas-todas");
        Utilities.setMSISDN(d.app(), "5511990000001");
        d.tap("Espelho da Lua");
        d.find("gridView_price").findViewById(R.id.ib_buy_button).performClick();
        d.settle(500);
        d.tap("Aceitar");
        d.settle(1000);

        // Billing refuses here, so the failure message from the first test shows again.
        assertEquals(Arrays.asList("purchase 302-1 5511990000001"), billing.charged);
        assertTrue(d.texts().toString(), d.shows("Não foi possível concluir a compra"));
    }
}
