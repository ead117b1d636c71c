/*
 * Follows one product through the wishlist. The product is kept from its detail screen, then found
 * in both wishlist sections, each of which opens the detail again. It is finally removed, after
 * which the list section shows its empty message. menu opens a section the way the side menu does
 * and waits for it to load.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wishlist: kept from the product detail (FeedWishList, SQLite), listed by "favoritos" (WISHLIST,
 * ModuleWishListFragment) and "favoritos-lista" (layout 3, ModulesListFragment), each opening the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

    @Test
    public void aProductKeptInTheDetailIsListedInBothWishlistsUntilRemoved() {
        AppDriver d = new AppDriver().openSection("downloads");
        d.tap("Espelho Mágico");
        // iv_wishlist toggles. This first tap keeps the product; the tap on the second detail
        // visit removes it.
        d.tap("iv_wishlist");

        menu(d, "favoritos");
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
        // Only the kept product is listed, not the whole catalogue.
        assertFalse(d.shows("Paleta de Cores"));
        d.tap("Espelho Mágico");
        assertTrue(d.texts().toString(), d.shows("Detalhe"));
        assertTrue(d.shows("Provador virtual de maquiagem"));

        menu(d, "favoritos-lista");
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
        d.tap("Espelho Mágico");
        assertTrue(d.texts().toString(), d.shows("Detalhe"));
        d.tap("iv_wishlist");

        menu(d, "favoritos-lista");
        assertFalse(d.texts().toString(), d.shows("Espelho Mágico"));
        assertTrue(d.shows("Nenhum item encontrado."));
    }

    /** What a menu item does (SlidingMainActivity.selectItem). */
    private static void menu(AppDriver d, String section) {
        Utilities.openTarget(d.top(), section, true);
        d.settle(1000);
    }
}
