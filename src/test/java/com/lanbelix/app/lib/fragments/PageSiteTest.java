/*
 * Checks how the webview section builds its page url from the stored number, and how its
 * WebViewClient handles special urls. The first test edits the section definition's msisdn.encrypt
 * between openings so that each opening uses a different mode. By default the number is appended
 * plain; the time-key and fixed-key modes append a ciphertext that Cipher.decryptString, given
 * ConfigManager.getCustomUserAgent(), turns back into the number. The second test calls
 * shouldOverrideUrlLoading directly. The open and open-reset paths store or clear the number and
 * open the named section, a portal page loads in place, and an outside url is handed on as a VIEW
 * intent.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.SectionWebview;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The webview section (ModulePageSiteFragment): the number in the page url, and the url hooks. */
@RunWith(RobolectricTestRunner.class)
public class PageSiteTest {

    private static final String NUMBER = "5511990000001";
    private static final String DICAS = "http://mobile.portal.example/pages/dicas.html";

    @Test
    public void storedNumberIsAppendedPlainByTimeKeyOrByFixedKeyAsTheDefinitionSays() throws Exception {
        AppDriver d = new AppDriver().openSection("sobre");
        Utilities.setMSISDN(d.app(), NUMBER);
        // Editing this definition object below changes how later openings of "dicas" build their
        // url, as the assertions after each edit show.
        SectionWebview dicas = (SectionWebview) Utilities.GetMenuItem(null, "dicas").item;

        Utilities.openTarget(d.top(), "dicas", true);
        d.settle(500);
        assertEquals(DICAS + "?msisdn=" + NUMBER, loadedUrl(d));

        // a page url that has parameters already (as a banner or a club item hands it on)
        dicas.msisdn.encrypt = "time";
        // The page's existing query parameters are kept, and msisdn is added alongside them.
        Utilities.openSectionURL(d.top(), "dicas", DICAS + "?origem=app&id=7");
        d.settle(500);
        Uri time = Uri.parse(loadedUrl(d));
        assertEquals("app", time.getQueryParameter("origem"));
        assertEquals("7", time.getQueryParameter("id"));
        // A time-key value begins with "d" and a fixed-key value with "a", which tells the two
        // modes apart.
        assertTrue(time.getQueryParameter("msisdn").startsWith("d"));
        assertEquals(NUMBER, Cipher.decryptString(ConfigManager.getCustomUserAgent(), time.getQueryParameter("msisdn")));

        dicas.msisdn.encrypt = "fix";
        Utilities.openTarget(d.top(), "dicas", true);
        d.settle(500);
        String fix = Uri.parse(loadedUrl(d)).getQueryParameter("msisdn");
        assertTrue(fix.startsWith("a"));
        // trim() drops the whitespace that the fixed-key result carries around the number.
        assertEquals(NUMBER, Cipher.decryptString(ConfigManager.getCustomUserAgent(), fix).trim());
    }

    @Test
    public void urlHooksStoreOrForgetTheNumberAndOpenTheirSection() {
        AppDriver d = new AppDriver().openSection("dicas");
        WebView web = (WebView) d.find("wv_pagesite");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A true return means the client took the url over instead of loading it.
        // trrappcmsisdnplain is stored as the number, and the path's last segment names the
        // section to open.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "http://mobile.portal.example/trrappc/open/videos?trrappcmsisdnplain=" + NUMBER));
        d.settle(1000);
        assertEquals(NUMBER, Utilities.getMSISDNDec(d.app()));
        assertTrue(d.texts().toString(), d.shows("Maquiagem para a noite em 3 minutos"));

        // The webview is looked up again, and its client fetched again, because the hook moved the
        // app off the webview section.
        Utilities.openTarget(d.top(), "dicas", true);
        d.settle(500);
        web = (WebView) d.find("wv_pagesite");
        client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://mobile.portal.example/trrappc/open-reset/artigos"));
        d.settle(1000);
        assertEquals("", Utilities.getMSISDNDec(d.app()));
        assertTrue(d.texts().toString(), d.shows("Pele luminosa em cinco passos"));

        Utilities.openTarget(d.top(), "dicas", true);
        d.settle(500);
        web = (WebView) d.find("wv_pagesite");
        client = shadowOf(web).getWebViewClient();
        // A portal page returns false and loads in the webview itself. An outside url returns true
        // and leaves as a VIEW intent, the last one recorded in handedOn.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://mobile.portal.example/pages/novidades.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x"));
        d.settle(300);
        assertEquals(Intent.ACTION_VIEW, d.handedOn.get(d.handedOn.size() - 1).getAction());
        assertEquals("https://play.google.com/store/apps/details?id=x", d.handedOn.get(d.handedOn.size() - 1).getDataString());
    }

    private static String loadedUrl(AppDriver d) {
        return shadowOf((WebView) d.find("wv_pagesite")).getLastLoadedUrl();
    }
}
