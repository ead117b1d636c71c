package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.model.definition.SectionPhotos;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Content feeds (list/) in list sections: the article list and its detail, paging and refresh, and
 * what a list shows when the feed cannot be used.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    /** The job through the app: start at the article list, open an article and read it. */
    @Test
    public void articleOfTheListOpensWithHeadlinePhotoAndBody() {
        AppDriver d = new AppDriver().openSection("artigos");
        d.tap("Batom que dura o dia todo");
        d.settle(1500);

        // artigo-detalhe (m-article) with the body of article/beleza/a105, as readable text
        assertTrue(d.texts().toString(), d.texts().contains("Batom que dura o dia todo"));
        assertTrue(d.texts().toString(), d.shows("Dica da redação Vivo Beleza"));
        assertFalse(d.texts().toString(), d.shows("<p>"));
        ImageView photo = (ImageView) d.find("fl_content_image_title").findViewById(R.id.iv_picture);
        for (int i = 0; i < 20 && photo.getDrawable() == null; i++) {
            d.settle(200);
        }
        assertNotNull("article photo", photo.getDrawable());
    }

    @Test
    public void scrollingToTheEndLoadsOlderItemsAndPullingDownReloadsTheFirstPage() throws Exception {
        AppDriver d = new AppDriver().openSection("artigos");
        ListView list = (ListView) d.find("list");
        // the first page of beleza-artigos (the server's page size: 10 of 11)
        assertEquals(10, list.getAdapter().getCount());

        for (int i = 0; i < 12 && list.getAdapter().getCount() == 10; i++) {
            drag(list, list.getHeight() - 10, 10);
            d.settle(500);
        }
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("a096", ((FeedItem) list.getAdapter().getItem(10)).id);

        list.setSelection(0);
        d.settle(300);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) d.find("swipe_main");
        drag(swipe, 5, 400);
        assertTrue(swipe.isRefreshing());
        // the spinner's animation ends in the refresh listener (frames are not drawn here)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        d.settle(1000);
        assertFalse(swipe.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("a106", ((FeedItem) list.getAdapter().getItem(0)).id);
    }

    /** The harmless mistake: a feed of another type, or a source the server refuses (code 404). */
    @Test
    public void listOfAnotherFeedTypeOrARefusedSourceShowsItemsNotFound() {
        AppDriver d = new AppDriver().openSection("sobre");
        ((SectionList) Utilities.GetMenuItem(null, "artigos").item).data = "beleza-videos";
        ((SectionPhotos) Utilities.GetMenuItem(null, "fotos").item).data = "nao-existe";

        Utilities.openTarget(d.top(), "artigos", true);
        d.settle(1500);
        assertFalse(d.texts().toString(), d.shows("Maquiagem para a noite em 3 minutos"));
        assertTrue(d.texts().toString(), d.shows("Nenhum item encontrado."));

        Utilities.openTarget(d.top(), "fotos", true);
        d.settle(1500);
        assertTrue(d.texts().toString(), d.shows("Nenhum item encontrado."));
    }

    /** A finger dragged from fromY to toY down the middle of the view. */
    static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
