/*
 * Shows a splash image from the ModuleSplash passed as the "module" extra, with tappable regions
 * defined in percentages of the image view. A touch listener stores the press position in view
 * tags; the click handler turns it into percentages and tests each region in list order, opening
 * the target of the first hit. Targets either open a URI externally, close the splash, mark it as
 * continued, or broadcast a section tag for the app to load.
 */
package com.lanbelix.app.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.definition.ModuleSplash;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.TypeTarget;
import com.lanbelix.app.lib.util.Utilities;

@SuppressLint("NewApi")
public class TerraSplashActivity extends Activity {

	/**
	 * Module definition
	 */
	ModuleSplash _moduleSplash;

	/**
	 * Built at construction from ConfigManager, which must already hold the project id and state,
	 * e.g. "p1.release._key_is_continue".
	 */
	String _key_is_continue = ConfigManager.getProjectId() + "."
			+ ConfigManager.getProjectState() + "._key_is_continue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			if (getActionBar() != null
					)
				getActionBar().hide();

		setContentView(R.layout.layout_splash);

		// Get Module
		_moduleSplash = getIntent().getParcelableExtra("module");

		ImageView iv_splash = (ImageView) findViewById(R.id.iv_splash);

		Utilities.setBackgroundColor(this.getWindow().getDecorView(),
				_moduleSplash.style);

		ImageLoader.download(this, iv_splash, _moduleSplash.source,
				ConfigManager.getWidth(), 0, false, true, View.VISIBLE);

		iv_splash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				okClickImage(v);
			}
		});

		// Touch
		if (_moduleSplash.areas.size() > 0) {

			iv_splash.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					switch (e.getAction()) {
					case MotionEvent.ACTION_DOWN:
						int x = (int) e.getX();
						int y = (int) e.getY();

						// Save coords in tags
						v.setTag(R.string.touch_x_id, x);
						v.setTag(R.string.touch_y_id, y);
						break;
					}
					return false;
				}
			});
		}

	}

	/**
	 * The view is disabled while the tap is evaluated and re-enabled on every return path.
	 */
	private void okClickImage(View v) {
		v.setEnabled(false);

		int width = v.getWidth();
		int height = v.getHeight();

		if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
			v.setEnabled(true);
			return;
		}
		for (Region obj : _moduleSplash.areas) {
			// Converts pixels to percent of the view, e.g. x=540 on a 1080-wide view gives 50.0.
			Double x = (100 * Double.parseDouble(v.getTag(R.string.touch_x_id)
					.toString()))
					/ width;
			Double y = (100 * Double.parseDouble(v.getTag(R.string.touch_y_id)
					.toString()))
					/ height;

			// Regions without a target are skipped, as are shapes other than rect, circle and
			// polygon.
			if (Utilities.hasValue(obj.target)) {

				// Coords are x1, y1, x2, y2 with inclusive edges; region "10","20","60","80"
				// contains a tap at 50, 50.
				if (obj.shape.equals("rect")) {
					// x1 <= x && x <= x2 && y1 <= y && y <= y2)
					if (Float.parseFloat(obj.coords[0]) <= x
							&& x <= Float.parseFloat(obj.coords[2])
							&& Float.parseFloat(obj.coords[1]) <= y
							&& y <= Float.parseFloat(obj.coords[3])) {

						v.setEnabled(true);
						OpenTarget(obj.target);
						return;
					}

				} else if (obj.shape.equals("circle")) {
					// Coords are centre x, centre y and radius, measured in percent space, so on a
					// non-square view the hit area is an ellipse in pixels.
					double distance = Math
							.hypot(x - Double.parseDouble(obj.coords[0]), y
									- Double.parseDouble(obj.coords[1]));

					if (distance <= Double.parseDouble(obj.coords[2])) {
						v.setEnabled(true);
						OpenTarget(obj.target);
						return;
					}

				} else if (obj.shape.equals("polygon")) {
					if (Utilities.InsidePolygon(obj.coords, x, y)) {
						v.setEnabled(true);
						OpenTarget(obj.target);
						return;
					}
				}
			}

		}
		v.setEnabled(true);
	}

	private void OpenTarget(String target) {
		if (!Utilities.hasValue(target))
			return;

		TypeTarget type = Utilities.getTypeTarget(target);

		// Opens the URI in an outside viewer, then closes the splash with result code 1.
		if (type == TypeTarget.URI) {

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
			startActivity(i);

			setResult(1, new Intent());
			finish();

		} else if (type == TypeTarget.CLOSE) {

			finish();

		} else if (type == TypeTarget.CONTINUE) {
			// Closes without setting a result and stores 1 under the continue key.
			finish();
			DataManager.Save(this, _key_is_continue, 1);

		} else {

			// Any other target is treated as a section tag, sent with HISTORY true over a
			// broadcast delivered only inside this app.
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
			Bundle b = new Bundle();
			b.putBoolean("HISTORY", true);
			b.putString("TAG", target);
			intent.putExtras(b);

			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			setResult(1, new Intent());
			finish();
		}
	}
}
