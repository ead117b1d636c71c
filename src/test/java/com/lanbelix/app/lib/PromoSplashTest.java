/*
 * Checks the promo section's splash: where a touch in each area leads, what continue stores, and
 * when "once" or "subscribed" keeps the splash away. It also checks that an area given a web url
 * hands that url on. Tests edit the loaded splash module in memory, then reopen the section the
 * way a menu row does, so the edit takes effect.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.definition.ModuleSplash;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Section "promo": an m-image and an m-splash (show always, condition none) with the areas close
 * (top right), clube (middle band) and continue (bottom band).
 */
@RunWith(RobolectricTestRunner.class)
public class PromoSplashTest {

    /** A finger on the splash image at x%, y% of it. */
    private static void touchSplash(AppDriver d, float xPercent, float yPercent) {
        View image = d.find("iv_splash");
        // The events go to the image itself, so coordinates are its own; on a 400×800 image, 50
        // and 55 per cent give (200, 440), inside the middle band.
        float x = image.getWidth() * xPercent / 100f;
        float y = image.getHeight() * yPercent / 100f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        image.dispatchTouchEvent(down);
        image.dispatchTouchEvent(up);
        d.settle(1000);
    }

    @Test
    public void theClubAreaClosesTheSplashAndOpensTheClub() {
        AppDriver d = new AppDriver().openSection("promo");
        // Opening "promo" starts TerraSplashActivity in front of the section.
        assertEquals(TerraSplashActivity.class, d.top().getClass());
        touchSplash(d, 50, 55);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Clube"));
    }

    @Test
    public void closeAndContinueGoBackToTheSectionAndAUriAreaHandsOn() {
        AppDriver d = new AppDriver().openSection("promo");
        touchSplash(d, 90, 5);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Promoção"));

        open(d, "promo");
        touchSplash(d, 50, 90);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Promoção"));
        // Continue stores 1 under the project's continue key.
        assertEquals(1, DataManager.GetInt(d.app(), "7001.release._key_is_continue"));

        // Area 1 is the middle band the club test touches; giving it a web url makes the same
        // touch hand on ACTION_VIEW with that url while the section stays on screen.
        splash(d).areas.get(1).target = "http://mobile.portal.example/pages/promocao.html";
        open(d, "promo");
        touchSplash(d, 50, 55);
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        Intent view = d.handedOn.get(d.handedOn.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://mobile.portal.example/pages/promocao.html", view.getDataString());
    }

    @Test
    public void aOnceSplashShowsOnTheFirstVisitOnlyAndASubscribedOneWaitsForANumber() {
        AppDriver d = new AppDriver().openSection("artigos");
        // Set while another section is shown, so the next opening of promo reads it.
        splash(d).show = "once";
        open(d, "promo");
        assertEquals(TerraSplashActivity.class, d.top().getClass());
        touchSplash(d, 90, 5);
        open(d, "artigos");
        open(d, "promo");
        // On the second visit after a "once" splash, no splash appears.
        assertEquals(SlidingMainActivity.class, d.top().getClass());

        splash(d).show = "always";
        splash(d).condition = "subscribed";
        open(d, "artigos");
        open(d, "promo");
        // With "always" but "subscribed" and no stored number, the splash is not shown.
        assertEquals(SlidingMainActivity.class, d.top().getClass());
    }

    /** The m-splash of section "promo" in the loaded definition. */
    private static ModuleSplash splash(AppDriver d) {
        // Index 1 because the section's m-image comes first in its modules.
        return (ModuleSplash) Utilities.GetMenuItem(d.app(), "promo").modules.get(1).item;
    }

    /** What a menu row does (SlidingMainActivity.selectItem). */
    private static void open(AppDriver d, String section) {
        Utilities.openTarget(d.top(), section, true);
        d.settle(1000);
    }
}
