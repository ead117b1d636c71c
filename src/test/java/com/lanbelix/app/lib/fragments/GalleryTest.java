/*
 * Opens a photo from the fotos section and checks the gallery activity that follows. The gallery
 * is a ViewPager with one zoomable TouchImageView page per picture, and it shows only the current
 * page's caption.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.ui.TouchImageView;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The fotos section lists the photo feed; a photo opens its gallery.ashx pictures in a pager. */
    @Test
    public void photoOfTheFotosSectionOpensAPagerOfZoomablePictures() {
        AppDriver d = new AppDriver().openSection("fotos");
        assertTrue(d.texts().toString(), d.shows("Cores de esmalte da estação"));

        d.tap("Cores de esmalte da estação");
        d.settle(1000);
        assertEquals(TerraDetailGalleryActitivy.class, d.top().getClass());
        ViewPager pager = (ViewPager) d.find("gallery_item");
        assertEquals(2, pager.getAdapter().getCount());  // p302 has two pictures
        // Right after opening, child 0 is the first picture. Although the adapter has two pages,
        // only page 1's caption may be visible.
        assertTrue(pager.getChildAt(0) instanceof TouchImageView);
        assertTrue(d.texts().toString(), d.shows("Cores de esmalte da estação, foto 1"));
        assertFalse("the next page's caption: " + d.texts(), d.shows("Cores de esmalte da estação, foto 2"));
    }
}
