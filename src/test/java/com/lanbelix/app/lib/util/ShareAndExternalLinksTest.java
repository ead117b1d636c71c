/*
 * Opens sections through AppDriver and inspects the last intent the driver recorded in handedOn,
 * for the share sheet or the browser.
 */
package com.lanbelix.app.lib.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Section "downloads" lists the store's apps with a share button (share url pages/produto.html?id={id});
 * section "externo" redirects Android to pages/loja.html.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndExternalLinksTest {

    private static Intent last(AppDriver d) {
        // Takes the last recorded intent; an empty list would throw here.
        return d.handedOn.get(d.handedOn.size() - 1);
    }

    @Test
    public void aRowShareButtonOffersItsProductPageInTheShareSheet() {
        AppDriver d = new AppDriver().openSection("downloads");
        // Taps the first share icon, which belongs to product 101.
        d.tap("iv_share");
        Intent chooser = last(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the product name, a space, and the share URL with {id} replaced by
        // 101.
        assertEquals("Espelho Mágico http://mobile.portal.example/pages/produto.html?id=101",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSectionRedirectedForAndroidOpensInTheBrowser() {
        AppDriver d = new AppDriver().openSection("externo");
        // Opening the section hands on a VIEW intent at once instead of showing content.
        Intent view = last(d);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://mobile.portal.example/pages/loja.html", view.getDataString());
    }
}
