/*
 * Checks the downloads wallet. Without a stored number it shows the verification screen; with one
 * it lists the user's products. Tapping a row's status button queues a new download only for an
 * unfinished item. tapStatusOf finds a row by its visible name, climbs to the list row and clicks
 * that row's ib_download button.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** My downloads ("carteira", m-downloadwallet): the number gate, then download/<pid>/wallet/. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void theWalletAsksForTheNumberThenRedownloadsOnlyUnfinishedItems() {
        AppDriver d = new AppDriver().openSection("carteira");
        assertTrue(d.texts().toString(), d.shows("Verificar número"));

        Utilities.setMSISDN(d.app(), "5511990000001");
        // The section is reopened through the menu because the number was stored after the section
        // had already opened on the verification screen.
        Utilities.openTarget(d.top(), "carteira", true); // the menu item
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));   // 101, 100 %
        assertTrue(d.shows("Diário dos Cachos"));                       // 105, 40 %
        assertTrue(d.shows("Quebra-Cabeça Glam"));                      // 108, expired

        tapStatusOf(d, "Espelho Mágico");
        tapStatusOf(d, "Quebra-Cabeça Glam");
        // Neither the finished item nor the expired one adds anything to the queue.
        assertEquals(new ArrayList<String>(), d.queuedDownloads());
        tapStatusOf(d, "Diário dos Cachos");
        List<String> expected = new ArrayList<String>();
        // Each queued entry is the file url and the product id, separated by a space.
        expected.add("http://mobile.portal.example/files/placeholder.apk 105");
        assertEquals(expected, d.queuedDownloads());
    }

    /** Taps the status button (ib_download) of the row showing that name. */
    private static void tapStatusOf(AppDriver d, String name) {
        View row = d.find(name);
        // This climbs from the name's text view until the parent is the AdapterView, so row ends
        // as the list row that holds both the name and its button.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        row.findViewById(com.lanbelix.app.base.library.R.id.ib_download).performClick();
        d.settle(500);
    }
}
