/*
 * Builds visual feedback. makeImageToast takes a standard toast and, when its view is a
 * LinearLayout holding exactly one TextView, adds the current section's error image before the
 * text and moves the toast to the top of the screen; for any other view layout the toast is
 * returned unchanged. showPictureialog shows a full-screen translucent dialog with a fixed image
 * layout.
 */
package com.lanbelix.app.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;

public class HelperToast {

	public static Toast makeImageToast(final Context con, final CharSequence text, final int duration) {
		// The context must implement iBaseActivity or this cast throws ClassCastException; the
		// image source is read before the toast is built.
		final String img = ((iBaseActivity)con).getSection().error.image;
		final Toast toast = Toast.makeText(con, text, duration);

		//Try to find the toast's text view
		final View view = toast.getView();
		LinearLayout ln = null;
		TextView tv = null;
		// Only a view made of one LinearLayout with one TextView child is changed.
		if (view instanceof LinearLayout)
		{
			ln = (LinearLayout) view;
			if (ln.getChildCount() == 1)
			{
				View child = ln.getChildAt(0);
				if (child instanceof TextView)
				{
					tv = (TextView) child;
				}
			}
		}

		//Add image if text view is found
		if (ln != null && tv != null)
		{
			LinearLayout.LayoutParams pt = (LinearLayout.LayoutParams) tv.getLayoutParams();
			// Aligns the text to the top so it lines up with the image placed beside it.
			pt.gravity = Gravity.TOP;

			DisplayMetrics metrics = con.getResources().getDisplayMetrics();
			float logicalDensity = metrics.density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			// All four margins are zero, so the image sits flush against the toast edges.
			params.setMargins(left, top, right, bottom);
			params.gravity = Gravity.TOP;

			ImageView imageResultado = new ImageView(con);
			imageResultado.setLayoutParams(params);
			// Uses the screen width from ConfigManager as the size argument for the download.
			ImageLoader.download(con, imageResultado, img,ConfigManager.getWidth(),0,false,false,View.VISIBLE);

			// A horizontal layout combined with index 0 places the image to the left of the text.
			ln.setOrientation(LinearLayout.HORIZONTAL);
			ln.addView(imageResultado, 0);
            // Places the toast 60 pixels below the top edge.
            toast.setGravity(Gravity.TOP, 0 , 60);
		}
		return toast;
	}

	public static void showPictureialog(Context con) {
		// This theme gives a transparent background with no title bar.
		final Dialog dialog = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);

		// dialog is in no title mode i.e. size of the screen.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.setTitle(null);
		// sets the layout to use for the dialog
		dialog.setContentView(R.layout.layout_static_image);

		// Lets the back key close the dialog.
		dialog.setCancelable(true);

		dialog.show();
	}

}
