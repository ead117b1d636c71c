package com.lanbelix.app.lib.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image on screen and lets the user pinch-zoom it (1x to MAX_ZOOM) and
 * pan it while zoomed. Inside a ViewPager a zoomed image pans first; the pager swipes once an
 * edge of the image is reached. A single tap performs the click; every finger move (pan or
 * pinch) calls OnTouchImageViewListener.onMove.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_ZOOM = 3f;

	private Matrix matrix;
	/** Zoom relative to the fitted image: 1 = fitted */
	private float zoom = 1f;
	private float lastX, lastY;
	private int lastPointerCount;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnTouchImageViewListener touchImageViewListener;

	public interface OnTouchImageViewListener {
		void onMove();
	}

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixBounds();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
		fitImage();
	}

	public boolean isZoomed() {
		return zoom > 1f;
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		touchImageViewListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the ImageView constructor too, before init
		if (matrix != null)
			fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the image to fit the view, centred, and resets the zoom. */
	private void fitImage() {
		zoom = 1f;
		matrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			float scale = Math.min(vw / dw, vh / dh);
			matrix.setScale(scale, scale);
			matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		setImageMatrix(matrix);
	}

	/** The image's rectangle on screen, or null without a sized drawable. */
	private RectF imageRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Centres a side smaller than the view, otherwise keeps the image edges outside the view. */
	private void fixBounds() {
		RectF rect = imageRect();
		if (rect != null) {
			matrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float fixOffset(float start, float end, float viewSize) {
		if (end - start <= viewSize)
			return (viewSize - (end - start)) / 2f - start;
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = imageRect();
		if (!isZoomed() || rect == null)
			return false;
		return direction < 0 ? rect.left < -1f : rect.right > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		// Pan by the centre of the fingers still down
		int count = event.getPointerCount();
		int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int n = 0;
		for (int i = 0; i < count; i++) {
			if (i == up)
				continue;
			x += event.getX(i);
			y += event.getY(i);
			n++;
		}
		if (n > 0) {
			x /= n;
			y /= n;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (n == lastPointerCount) {
				if (isZoomed() && !scaleDetector.isInProgress()) {
					matrix.postTranslate(x - lastX, y - lastY);
					fixBounds();
				}
				if (touchImageViewListener != null)
					touchImageViewListener.onMove();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			n = 0;
			break;
		default:
			break;
		}
		lastX = x;
		lastY = y;
		lastPointerCount = n;
		return true;
	}
}
