package com.lanbelix.app.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that counts the views showing it (StretchyImageView tells it through
 * setIsDisplayed). Once it has been shown and no view shows it any more, its bitmap is recycled.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int displayRefCount = 0;
	private boolean hasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Called with true when a view starts showing this drawable, and with false when it stops.
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefCount++;
				hasBeenDisplayed = true;
			} else {
				displayRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		// Recycle only a bitmap that was shown and is no longer shown anywhere
		if (displayRefCount <= 0 && hasBeenDisplayed) {
			Bitmap bitmap = getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
