/*
 * Exercises the downloads catalogue and the product detail it opens: listed names and prices,
 * sharing, and star ratings sent to StubServer. It also covers a section whose layout is blanked,
 * and a DownloadCardAdapter holder rebound from one product to another. Two tests edit the loaded
 * definition or build the adapter by hand, rather than going only through taps.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;

import com.lanbelix.app.lib.adapter.DownloadCardAdapter;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.model.definition.ModuleItemType;

import com.lanbelix.app.lib.model.definition.SectionDownload;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

/** The downloads catalogue (section "downloads": apps, layout 3) and the product detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCatalogueTest {

    @Test
    public void theCatalogueListsItsProductsAndATapOpensTheDetailToShare() {
        AppDriver d = new AppDriver().openSection("downloads");
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
        assertTrue(d.shows("BRL 1.99"));

        d.tap("Paleta de Cores");
        assertTrue(d.texts().toString(), d.shows("Detalhe"));
        assertTrue(d.shows("Descubra as cores que combinam com você"));
        assertTrue(d.shows("BRL 2.99"));

        d.tap("iv_share");
        // The share icon hands on a chooser last; the SEND intent inside it carries the product
        // name, a space and the product's page url.
        Intent chooser = d.handedOn.get(d.handedOn.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Paleta de Cores http://mobile.portal.example/pages/produto.html?id=102",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theStarRatingIsSentOnlyWithAStoredNumber() {
        AppDriver d = new AppDriver().openSection("downloads");
        d.tap("Espelho Mágico");
        // Read before tapping because the store may already hold a rating for 101; the check is
        // that the tap leaves it unchanged, null included.
        String before = StubServer.ratings().get("101");

        d.tap("img_rating_4");
        assertEquals("no number, no rating call", before, StubServer.ratings().get("101"));

        Utilities.setMSISDN(d.app(), "5511990000001");
        // With a number stored, the rating is recorded at once, and the detail must not ask for
        // verification.
        d.tap("img_rating_2");
        assertEquals("2", StubServer.ratings().get("101"));
        assertFalse(d.shows("Verificar número"));
    }

    /** A layout the list has no card mode for (here the definition leaves it out) lists one product a row. */
    @Test
    public void aCatalogueWithoutALayoutStillListsItsProducts() {
        AppDriver d = new AppDriver().openSection("sobre");
        ((SectionDownload) Utilities.GetMenuItem(null, "downloads").item).layout = "";
        Utilities.openTarget(d.top(), "downloads", true);
        d.settle(1500);
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
    }

    /** A card of a product the feed gives no rating and no charge takes that product, on a card that held another. */
    @Test
    public void aCardWithoutRatingOrChargeIsBoundToItsOwnProduct() throws Exception {
        AppDriver d = new AppDriver().openSection("downloads-modulos");
        DownloadCardAdapter adapter = new DownloadCardAdapter(d.top(),
                (ModuleDownload) Utilities.GetModule("downloads-modulos", ModuleItemType.DOWNLOADLIST).item);
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();
        items.add(new FeedItem(new JSONObject("{\"id\":\"104\",\"name\":\"Salão em Casa\",\"rating\":\"4.2\",\"charge\":{\"price\":\"1.99\"}}"), "", "download"));
        // The second product has neither rating nor charge, so any field its bind skips would keep
        // the first product's value.
        items.add(new FeedItem(new JSONObject("{\"id\":\"120\",\"name\":\"Escova Nova\"}"), "", "download"));
        adapter.addItem(items);
        DownloadCardAdapter.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(d.top()), 0);
        // Binding position 0 and then 1 into one holder mimics a recycled card; assertSame checks
        // that the buy button's tag is the second item object itself, not the first.
        adapter.onBindViewHolder(card, 0);
        adapter.onBindViewHolder(card, 1);
        assertSame(items.get(1).item, card.button_buy.getTag());
    }
}
