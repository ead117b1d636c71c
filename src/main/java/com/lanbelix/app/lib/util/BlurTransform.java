/*
 * Blurs a bitmap for Picasso with RenderScript's intrinsic blur, using a radius clamped once in
 * the constructor. transform creates input and output allocations, runs the blur script, copies
 * the result into the bitmap from Bitmap.createBitmap, and destroys the RenderScript objects
 * before returning. If any step throws, it returns the input bitmap without the blur.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.renderscript.Type;

import com.squareup.picasso.Transformation;

public class BlurTransform implements Transformation
{

	protected static final int LOW_LIMIT = 1;
	protected static final int UP_LIMIT = 25;
	protected final Context context;
	protected final int blurRadius;

	public BlurTransform(Context c, int blurRadius)
	{
		context = c;

		// Clamps the radius so that setRadius always receives a value from 1 to 25. For example,
		// 40 becomes 25, and both 0 and -3 become 1.
		if (blurRadius < LOW_LIMIT)
			this.blurRadius = LOW_LIMIT;
		else if (blurRadius > UP_LIMIT)
			this.blurRadius = UP_LIMIT;
		else
			this.blurRadius = blurRadius;
	}

	@Override
	public Bitmap transform(Bitmap original) {
		
		//TODO: Hacer la clase mas eficiente

		try {
			Bitmap out = Bitmap.createBitmap(original);
			
			// Create renderscript
			RenderScript rs = RenderScript.create(context);

			// Create allocation from Bitmap
			Allocation allocation = Allocation.createFromBitmap(rs, original, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SCRIPT);

			Type t = allocation.getType();

			// Create allocation with the same type
			Allocation blurredAllocation = Allocation.createTyped(rs, t);

			//Create script
			ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// Set blur radius (maximum 25.0)
			blurScript.setInput(allocation);
			blurScript.setRadius(blurRadius);

			blurScript.forEach(blurredAllocation);

			blurredAllocation.copyTo(out);

			allocation.destroy();
			blurredAllocation.destroy();
			blurScript.destroy();
			rs.destroy();
			
			return out;

		} catch (Exception Ex) {
			return original;
		}

	}

	@Override
	public String key() {
		// Picasso caches results by this key, so putting the clamped radius in it keeps blurs of
		// different strength apart. Radii of 40 and 25 both give blurred25 and share one cache
		// entry.
		return "blurred" + blurRadius;
	}
}
