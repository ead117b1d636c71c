/*
 * Drives the app through AppDriver under Robolectric: it opens the downloads list from the menu,
 * taps the search button to reach DownloadSearchActivity, submits a query and checks that the main
 * activity returns showing only matching products. It then submits the search again with nothing
 * typed.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The top bar's search (m-search of "downloads") through DownloadSearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aQueryListsOnlyMatchesAndAnEmptyOneClosesWithoutSearching() {
        AppDriver d = new AppDriver().openSection("artigos");
        Utilities.openTarget(d.top(), "downloads", true); // the menu item
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));

        // The same iv_btn_search id opens the search screen from the list and submits the query
        // inside DownloadSearchActivity, so each tap's meaning depends on which activity is on
        // top.
        d.tap("iv_btn_search");
        assertEquals(DownloadSearchActivity.class, d.top().getClass());
        d.type("et_search", "Paleta");
        d.tap("iv_btn_search");
        d.settle(1000);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Paleta de Cores"));
        assertFalse(d.shows("Espelho Mágico"));

        // This opens search again and submits it with nothing typed. That must close the screen
        // without a new search, so the earlier "Paleta" result is still what the list shows.
        d.tap("iv_btn_search");
        d.tap("iv_btn_search");
        d.settle(1000);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Paleta de Cores"));
        assertFalse(d.shows("Espelho Mágico"));
    }
}
