package com.lanbelix.app.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanbelix.app.lib.util.RecyclingBitmapDrawable;

public class StretchyImageView extends ImageView {
	public StretchyImageView(Context context) {
		super(context);
	}

	public StretchyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StretchyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// La imagen se redimensiona de acuerdo al espacio disponible en pantalla.

		if (this.getDrawable() == null)
		{
			return;
		}

		int widthSize, heightSize;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int intrinsicWidth = this.getDrawable().getIntrinsicWidth();
		int intrinsicHeight = this.getDrawable().getIntrinsicHeight();

		if (intrinsicWidth <= 0)
		{
			intrinsicWidth = 1;
		}
		if (intrinsicHeight <= 0)
		{
			intrinsicHeight = 1;
		}
		
		float intrinsicRatio = intrinsicWidth / (float) intrinsicHeight;

		boolean widthFlex = widthMode != MeasureSpec.EXACTLY;
		boolean heightFlex = heightMode != MeasureSpec.EXACTLY;

		int widthPadding = this.getPaddingLeft() + this.getPaddingRight();
		int heightPadding = this.getPaddingTop() + this.getPaddingBottom();

		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = this.getMeasuredHeight();

		if (widthFlex && !heightFlex)
		{
			widthSize = measuredHeight - heightPadding;
			widthSize = Math.round(widthSize * intrinsicRatio);
			measuredWidth = widthSize + widthPadding;

			this.setMeasuredDimension(measuredWidth, measuredHeight);
		}
		else if (heightFlex && !widthFlex)
		{
			heightSize = (int) Math.round((measuredWidth - widthPadding) / intrinsicRatio);
			heightSize = heightSize + heightPadding;
			widthSize = (int) Math.round((heightSize - heightPadding) * intrinsicRatio);
			widthSize = widthSize + widthPadding;

			if (widthSize > measuredWidth)
			{
				this.setMeasuredDimension(widthSize, heightSize);
			}
			else
			{
				this.setMeasuredDimension(widthSize, heightSize);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Let go of the Bitmap
		this.setImageDrawable(null);

		super.onDetachedFromWindow();
	}

	
	
	/************************************************************************************************
	 * Metodos para reciclar las imagenes mostradas
	 ***********************************************************************************************/
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = this.getDrawable();
		// Call super to set new Drawable
		super.setImageDrawable(drawable);
		// Notify new Drawable that it is being displayed
		this.notifyDrawable(drawable, true);
		// Notify old Drawable so it is no longer being displayed
		this.notifyDrawable(previousDrawable, false);
	}

	@Override
	public void setImageResource(int resId) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = this.getDrawable();
		// Call super to set new Drawable
		super.setImageResource(resId);
		// Notify old Drawable so it is no longer being displayed
		this.notifyDrawable(previousDrawable, false);
	}
	
	/**
	 * Notifies the drawable that it's displayed state has changed.
	 * 
	 * @param drawable
	 * @param isDisplayed
	 */
	private static void notifyDrawable(Drawable drawable, final boolean isDisplayed)
	{
		if (drawable instanceof RecyclingBitmapDrawable)
		{
			// The drawable is a RecyclingBitmapDrawable, so notify it
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		}
		else if (drawable instanceof LayerDrawable)
		{
			// The drawable is a LayerDrawable, so recurse on each layer
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			
			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++)
			{
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
	
	
}
