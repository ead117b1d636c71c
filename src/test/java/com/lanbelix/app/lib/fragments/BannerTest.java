package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * m-banner-auto-scroll (section banner) moves on after the shown item's timer (3 s); a tap opens
     * the shown item's target. The banners come in a weighted random order, so the page's item
     * (its view tag) says which target to expect. The pager shows (has a height) before and after
     * a page change, whether or not the page's image has arrived.
     */
    @Test
    public void bannerPagesByItselfAndATapOpensTheShownBannersTarget() throws Exception {
        AppDriver d = new AppDriver().openSection("banner");
        ViewPager pager = (ViewPager) d.find("gallery_item");
        assertTrue(pager.getHeight() > 0);
        int first = pager.getCurrentItem();
        d.settle(3200);
        assertEquals(first + 1, pager.getCurrentItem());
        assertTrue(pager.getHeight() > 0);

        View page = null;
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem()) {
                page = pager.getChildAt(i);
            }
        }
        assertNotNull(page);
        int item = (Integer) page.getTag();
        page.performClick();
        d.settle(1500);
        if (item == 0) {
            // target "videos": the section
            assertTrue(d.texts().toString(), d.shows("Maquiagem para a noite em 3 minutos"));
        } else if (item == 1) {
            // a page with targetsection "dicas": the page opens in that webview section
            WebView web = (WebView) d.find("wv_pagesite");
            assertEquals("http://mobile.portal.example/pages/promocao.html", shadowOf(web).getLastLoadedUrl());
        } else {
            // "downloadcms:101" with targetsection "download-detalhe": product 101
            assertTrue(d.texts().toString(), d.shows("Espelho Mágico"));
        }
    }
}
