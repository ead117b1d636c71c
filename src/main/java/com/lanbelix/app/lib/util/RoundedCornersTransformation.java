package com.lanbelix.app.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the image with the given radius (px). The
 * image is drawn inset by margin px on each side; the bitmap keeps the source size. CornerType
 * says which corners are rounded; the others stay square.
 */
public class RoundedCornersTransformation implements Transformation {

	public enum CornerType {
		ALL(true, true),
		/** Top-left and top-right only */
		TOP(true, false);

		final boolean top;
		final boolean bottom;

		CornerType(boolean top, boolean bottom) {
			this.top = top;
			this.bottom = bottom;
		}
	}

	private final int radius;
	private final int margin;
	private final CornerType cornerType;

	public RoundedCornersTransformation(int radius, int margin) {
		this(radius, margin, CornerType.ALL);
	}

	public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
		this.radius = radius;
		this.margin = margin;
		this.cornerType = cornerType != null ? cornerType : CornerType.ALL;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		float left = margin, top = margin, right = width - margin, bottom = height - margin;
		canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);

		// Square corners: paint over the rounded ones with plain rectangles of the radius' height
		float r = Math.min(radius, (bottom - top) / 2f);
		if (!cornerType.top)
			canvas.drawRect(new RectF(left, top, right, top + r), paint);
		if (!cornerType.bottom)
			canvas.drawRect(new RectF(left, bottom - r, right, bottom), paint);

		source.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType.name() + ")";
	}
}
