package com.lanbelix.app.lib.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * ViewPager that moves to the next page by itself every interval ms between startAutoScroll and
 * stopAutoScroll. A touch holds the auto scroll until the finger lifts.
 * - cycle: after the last page it goes back to the first (animated when borderAnimation).
 * - slide border mode 2 (SLIDE_BORDER_MODE_TO_PARENT): a swipe past the first or last page is
 *   left to the parent view.
 */
public class AutoScrollViewPager extends ViewPager {
	private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
	private static final long DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isCycle = false;
	private boolean isBorderAnimation = true;
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	private float downX;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable scrollNext = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			schedule();
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		schedule();
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollNext);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	private void schedule() {
		handler.removeCallbacks(scrollNext);
		if (isAutoScroll)
			handler.postDelayed(scrollNext, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1)
			return;

		int next = getCurrentItem() + 1;
		if (next < count) {
			setCurrentItem(next, true);
		} else if (isCycle) {
			setCurrentItem(0, isBorderAnimation);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// The user drives the pager while touching it
			handler.removeCallbacks(scrollNext);
			downX = ev.getX();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			schedule();
		} else if (action == MotionEvent.ACTION_MOVE && slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			int current = getCurrentItem();
			float dx = ev.getX() - downX;
			ViewParent parent = getParent();
			if (parent != null && ((current == 0 && dx > 0) || (current == count - 1 && dx < 0))) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// No callbacks on a pager that is off screen; attaching again resumes them
		handler.removeCallbacks(scrollNext);
		super.onDetachedFromWindow();
	}
}
