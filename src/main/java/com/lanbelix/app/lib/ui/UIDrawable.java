/*
 * Builds state-dependent and layered drawables from colors, color strings and bitmap resources,
 * creating fresh objects on each call with no shared state. The selector builders add state sets
 * to a StateListDrawable in order and rely on its first-match lookup, so the empty catch-all set
 * is added last. The layered builders stack a solid GradientDrawable fill under a bitmap in a
 * LayerDrawable, and getCheckSelector reuses createIconLayerDrawables for its checked state. Color
 * strings go through Color.parseColor, which throws IllegalArgumentException on a malformed value.
 */
package com.lanbelix.app.lib.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import com.lanbelix.app.base.library.R;

public class UIDrawable {
	
	/**
	 * 
	 * @param color_normal
	 * @param color_pressed
	 * @return
	 */
	public static StateListDrawable setButtonSelector(int color_normal, int color_pressed)
	{
		StateListDrawable imagen = new StateListDrawable();
		ColorDrawable normal = new ColorDrawable(color_normal);
		ColorDrawable pressed = new ColorDrawable(color_pressed);
		
		
		// Order matters because StateListDrawable returns the first set that matches. A disabled
		// view therefore shows the normal color even while pressed, and the empty set, which
		// matches any state, must stay last or it would hide every entry after it.
		imagen.addState(new int[] { -android.R.attr.state_enabled }, normal);
		imagen.addState(new int[] { android.R.attr.state_pressed }, pressed);
		imagen.addState(new int[] {}, normal);
		
		return imagen;
	}
	
	/**
	 * 
	 * @param backgroundColor
	 * @param colorBorder
	 * @return
	 */
	public static StateListDrawable setEditTextSelector(int backgroundColor, int colorBorder)
	{
		StateListDrawable imagen = new StateListDrawable();
		ShapeDrawable normal = new ShapeDrawable();
		ShapeDrawable pressed = new ShapeDrawable();
		
		normal.getPaint().setColor(backgroundColor);
		pressed.getPaint().setColor(colorBorder);
		// Pressed draws only a one-pixel outline in colorBorder with no fill, while normal and
		// disabled are filled with backgroundColor.
		pressed.getPaint().setStyle(Paint.Style.STROKE);
		pressed.getPaint().setStrokeWidth(1);
		
		imagen.addState(new int[] { -android.R.attr.state_enabled }, normal);
		imagen.addState(new int[] { android.R.attr.state_pressed }, pressed);
		imagen.addState(new int[] {}, normal);
		
		return imagen;
	}
	
	/**
	 * 
	 * @param colorBackground
	 * @param colorItem
	 * @return
	 */
	public static StateListDrawable getMenuItemSelector(int colorBackground, int colorItem) {
		ColorDrawable fillColorFont1 = new ColorDrawable(colorBackground);
		ColorDrawable clearColorFont1 = new ColorDrawable(colorItem);
		ColorDrawable clearTransparent = new ColorDrawable();
		StateListDrawable returnValue = new StateListDrawable();
		// Pressed is checked before focused, and both come before the next entry, so a pressed or
		// focused item always shows colorBackground.
		returnValue.addState(new int[] { android.R.attr.state_pressed },
				fillColorFont1);
		returnValue.addState(new int[] { android.R.attr.state_focused },
				fillColorFont1);
		returnValue.addState(new int[] { android.R.attr.color },
				clearColorFont1);
		returnValue.addState(new int[] {}, clearTransparent);
		return returnValue;

	}

	public static StateListDrawable MenuSelector(int p1, int p2) {
		ColorDrawable fillColorFont1 = new ColorDrawable(p1);
		ColorDrawable fillColorFont2 = new ColorDrawable(p2);
		StateListDrawable returnValue = new StateListDrawable();
		// Selected is checked before focused, so a view that is both selected and focused shows
		// p1, and a view that is neither falls to the state-less ColorDrawable.
		returnValue.addState(new int[] { android.R.attr.state_selected },
				fillColorFont1);
		returnValue.addState(new int[] { android.R.attr.state_focused },
				fillColorFont2);
		returnValue.addState(new int[] {}, new ColorDrawable());
		return returnValue;

	}

	public static StateListDrawable getTabIndicator(String primaryColor) {
		ColorDrawable fillColorFont1 = new ColorDrawable(
				Color.parseColor(primaryColor));
		ColorDrawable fillColorFont2 = new ColorDrawable(
				Color.parseColor("#FFFFFF"));
		StateListDrawable returnValue = new StateListDrawable();
		// Traced over selected, focused and pressed, any state with focused and pressed both set
		// shows white. Any other state with at least one of the three shows primaryColor, and a
		// state with none falls to the empty ColorDrawable. For example, selected plus pressed
		// matches the fifth set and gets primaryColor.
		returnValue.addState(new int[] { android.R.attr.state_selected,
				-android.R.attr.state_focused, -android.R.attr.state_pressed },
				fillColorFont1);
		returnValue.addState(new int[] { -android.R.attr.state_selected,
				android.R.attr.state_focused, -android.R.attr.state_pressed },
				fillColorFont1);
		returnValue.addState(new int[] { android.R.attr.state_selected,
				android.R.attr.state_focused, -android.R.attr.state_pressed },
				fillColorFont1);

		returnValue.addState(new int[] { -android.R.attr.state_selected,
				-android.R.attr.state_focused, android.R.attr.state_pressed },
				fillColorFont1);
		returnValue.addState(new int[] { android.R.attr.state_selected,
				-android.R.attr.state_focused, android.R.attr.state_pressed },
				fillColorFont1);

		returnValue.addState(new int[] { -android.R.attr.state_selected,
				android.R.attr.state_focused, android.R.attr.state_pressed },
				fillColorFont2);
		returnValue.addState(new int[] { android.R.attr.state_selected,
				android.R.attr.state_focused, android.R.attr.state_pressed },
				fillColorFont2);
		returnValue.addState(new int[] {}, new ColorDrawable());
		return returnValue;
	}

	/**
	 * The colorMenu fill is the bottom layer and the logo sits on top. Gravity.CENTER draws the
	 * logo at its own size, centered, instead of stretching it over the bounds.
	 */
	public static LayerDrawable getBackground(String colorMenu, Bitmap logo) {
		GradientDrawable degrade = new GradientDrawable();
		degrade.setDither(false);
		degrade.setFilterBitmap(false);
		degrade.setColor(Color.parseColor(colorMenu));
		BitmapDrawable tintImage = new BitmapDrawable(logo);
		tintImage.setDither(false);
		tintImage.setFilterBitmap(false);
		tintImage.setAntiAlias(true);
		tintImage.setGravity(Gravity.CENTER);
		return new LayerDrawable(new Drawable[] { degrade, tintImage });

	}
	
	/**
	 * Decodes the resource into a bitmap on every call and tints it with MULTIPLY, so white pixels
	 * take colorMenu and black ones stay black, over a solid backgountColor fill.
	 */
	private static LayerDrawable createIconLayerDrawables(Resources activity, int resID, int colorMenu,int backgountColor) {
		GradientDrawable degrade = new GradientDrawable();
		degrade.setDither(false);
		degrade.setFilterBitmap(false);
		degrade.setColor(backgountColor);
		BitmapDrawable tintImage = new BitmapDrawable(activity,
				BitmapFactory.decodeResource(activity, resID));
		tintImage.setColorFilter(colorMenu, PorterDuff.Mode.MULTIPLY);
		return new LayerDrawable(new Drawable[] { degrade, tintImage });
	}
	public static StateListDrawable getCheckSelector(Resources activity,String primaryColor,String backgountColor) {
		StateListDrawable returnValue = new StateListDrawable();
		int colorMenu = Color.parseColor(primaryColor);
		int colorBg = Color.parseColor(backgountColor);
		// Only the checked state gets the tinted check_on layer, and every other state falls to
		// check_off drawn without a tint.
		returnValue.addState(new int[] { android.R.attr.state_checked }, createIconLayerDrawables(activity,R.drawable.check_on,colorMenu,colorBg));
		returnValue.addState(new int[] { }, activity.getDrawable(R.drawable.check_off));
		return returnValue;

	}
	
}
