/*
 * The list's scroll callbacks are called directly to check that the load-more listener fires once
 * when the end is reached, and again only after onLoadMoreComplete. The end is reached when first
 * + visible ≥ total.
 */
package com.lanbelix.app.lib.ui;

import static org.junit.Assert.assertEquals;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    @Test
    public void theEndAsksOnceUntilTheLoadCompletes() {
        // A one-element array lets the anonymous listener increment a count the test can read.
        final int[] asked = {0};
        LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });
        // 5 + 5 = 10 reaches the end, but with no user scroll state yet nothing is asked.
        list.onScroll(list, 5, 5, 10);                 // layout pass, no user scroll
        assertEquals(0, asked[0]);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // 2 + 5 = 7 is below 10, so the end is not reached.
        list.onScroll(list, 2, 5, 10);                 // end not shown yet
        list.onScroll(list, 5, 5, 10);
        // Reaching the end again while a load is pending does not ask a second time.
        list.onScroll(list, 5, 5, 10);
        assertEquals(1, asked[0]);
        list.onLoadMoreComplete();
        // After completion the list has grown to 15, and 10 + 5 = 15 reaches the new end, so a
        // second call follows.
        list.onScroll(list, 10, 5, 15);
        assertEquals(2, asked[0]);
    }
}
