/*
 * Opens the club sections and reads the url the club page's WebView last loaded, reached either by
 * tapping an item or by accepting the buy confirmation of the whole-club list.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subscription club: its items open their url, with the module's parameters, in "clube-pagina". */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

    /**
     * Both paths must load exactly this url, query string included.
     */
    private static final String ITEM_URL = "http://mobile.portal.example/pages/clube.html?origem=app";

    @Test
    public void aClubItemOpensItsUrlInTheClubPage() {
        AppDriver d = new AppDriver().openSection("clube");
        assertTrue(d.texts().toString(), d.shows("Aula de Automaquiagem"));
        d.tap("Aula de Automaquiagem");
        assertEquals(ITEM_URL, shownUrl(d));
    }

    @Test
    public void theWholeClubsBuyButtonAsksFirstThenOpensTheItemsUrl() {
        AppDriver d = new AppDriver().openSection("clube-todos");
        d.tap("ib_buy_button");
        assertTrue(d.texts().toString(), d.shows("Deseja comprar Aula de Automaquiagem"));
        d.tap("Aceitar");
        d.settle(1000);
        assertEquals(ITEM_URL, shownUrl(d));
    }

    private static String shownUrl(AppDriver d) {
        WebView page = (WebView) d.find("wv_pagesite");
        // When the page view is absent, the on-screen texts are returned instead, so assertEquals
        // fails with a message showing what was displayed rather than a NullPointerException.
        return page == null ? d.texts().toString() : shadowOf(page).getLastLoadedUrl();
    }
}
