/*
 * Taps three regions of a mapped image and a footer image, and checks where each tap leads. Areas
 * are given in percent of the image, so touch hits a point by fraction of the view's width and
 * height. clickable finds the image that holds a click listener. image finds the footer's first
 * image, and the loop climbs from it to the nearest ancestor that handles clicks. The third area
 * opens a page outside the app, recorded in d.handedOn as a VIEW intent.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageAreaTest {

    /**
     * Section imagem, m-image "mapa" with areas in percent of the image: rect [0,0,50,50] → videos,
     * circle [75,25,20] → fotos, polygon [0,100,50,55,100,100] → a page opened outside; the footer
     * image "rodape" → artigos.
     */
    @Test
    public void tapAreasOfAnImageAndTheFooterImageOpenTheirTargets() {
        AppDriver d = new AppDriver().openSection("imagem");

        // Fractions 0.2, 0.2 are 20 % across and down, inside the rect [0,0,50,50].
        touch(clickable(d.find("mainframe")), 0.2f, 0.2f);
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("Maquiagem para a noite em 3 minutos"));

        // back() returns to the image section so the next tap lands on the mapped image again.
        d.back();
        // Fractions 0.75, 0.3 are 5 points below the circle's centre (75, 25), well within its
        // radius of 20.
        touch(clickable(d.find("mainframe")), 0.75f, 0.3f);
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("Penteados de festa"));

        d.back();
        // Fractions 0.5, 0.9 lie inside the polygon, whose apex is (50, 55) and whose base is the
        // bottom edge. The point is outside both the rect and the circle.
        touch(clickable(d.find("mainframe")), 0.5f, 0.9f);
        d.settle(500);
        assertEquals(1, d.handedOn.size());
        assertEquals(Intent.ACTION_VIEW, d.handedOn.get(0).getAction());
        assertEquals("http://mobile.portal.example/pages/dicas.html", d.handedOn.get(0).getDataString());

        View footer = d.find("footerframe");
        View rodape = image(footer);
        // The footer image may not take clicks itself. The climb stops at footerframe at the
        // latest.
        while (rodape != footer && !rodape.hasOnClickListeners()) {
            rodape = (View) rodape.getParent();
        }
        rodape.performClick();
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("Pele luminosa em cinco passos"));
    }

    /** The first image under root that takes taps itself. */
    private static ImageView clickable(View root) {
        if (root instanceof ImageView && root.hasOnClickListeners()) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first image under root. */
    private static ImageView image(View root) {
        if (root instanceof ImageView) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView found = image(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tapping the view at a fraction of its width and height. */
    private static void touch(View v, float fx, float fy) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are local to the view. On a 720x400 view, fx 0.75 and fy 0.3 give (540,
        // 120).
        float x = v.getWidth() * fx, y = v.getHeight() * fy;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
