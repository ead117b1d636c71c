/*
 * Shows a push notification as a dialog-style screen built from the intent's message and optional
 * target. With no target, a single Accept button closes it. With a target, a Cancel button and a
 * Go button share the button row. Go either opens the target in a browser or broadcasts it as a
 * section tag, then finishes. Every button passes an event to TrackingTask with the message as its
 * last argument.
 */
package com.lanbelix.app.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.util.Utilities;

public class TerraAlertActivity extends Activity {

	TerraLApplication _app;

	String _notifiacion_target = "";
	String _notifiacion_message = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(R.style.Theme_Dialog_Translucent);
		setContentView(R.layout.notification);

		// setFinishOnTouchOutside exists only from Honeycomb on; with false, a tap outside the
		// dialog no longer closes it, so only the buttons end the screen.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false);

		_app = ((TerraLApplication)getApplication());

		_notifiacion_message = getIntent().getStringExtra("NOTIFICATION_MESSAGE");
		_notifiacion_target = getIntent().getStringExtra("NOTIFICATION_TARGET");

		((TextView) findViewById(R.id.titulo)).setVisibility(View.GONE); // Escondemos por completo el titulo

		((TextView) findViewById(R.id.contenido)).setText("\n" + _notifiacion_message + "\n");

		LinearLayout lay = (LinearLayout) findViewById(R.id.botonera);

		Button btnposi = new Button(this);
		// The first button's label depends on whether a target exists: "cancel" when Go will also
		// be shown next to it, "accept" when it is the only button.
		if (Utilities.hasValue(_notifiacion_target))
			btnposi.setText(getResources().getString(R.string.cancel));
		else
			btnposi.setText(getResources().getString(R.string.accept));

		// Each button gets weight 1, so when both are added they split the row equally.
		btnposi.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btnposi.setBackgroundResource(R.drawable.dialog_button_selector);

		btnposi.setTextColor(getResources().getColor(R.color.darkblue));

		if (Utilities.hasValue(_notifiacion_target)) {
			btnposi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TrackingTask(_app).execute("push", "cancel", _notifiacion_message);
					TerraAlertActivity.this.finish();
				}
			});
		}
		else {
			btnposi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new TrackingTask(_app).execute("push", "ok", _notifiacion_message);

					TerraAlertActivity.this.finish();
				}
			});
		}

		lay.addView(btnposi);

		// seria GO
		if (Utilities.hasValue(_notifiacion_target)) {
			Button btn2 = new Button(this);
			btn2.setText(getResources().getString(R.string.go));
			btn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			btn2.setBackgroundResource(R.drawable.dialog_button_selector);
			btn2.setTextColor(getResources().getColor(R.color.darkblue));
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new TrackingTask(_app).execute("push", "go/" + _notifiacion_target, _notifiacion_message);

					// A target that is neither a URI nor a section still sends the go event, then
					// the activity just finishes.
					if (Utilities.isURI(_notifiacion_target)) {
						// abrir el navegador
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_notifiacion_target)));
					}
					else if (Utilities.isSection(_notifiacion_target)) {
						// Sent through LocalBroadcastManager, so only receivers registered inside
						// this app process get the section tag.
						Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
						intent.putExtra("TAG", _notifiacion_target);
						LocalBroadcastManager.getInstance(_app).sendBroadcast(intent);
					}

					TerraAlertActivity.this.finish();
				}
			});

			lay.addView(btn2);
		}
	}

	/**
	 * Left empty, so the back key does not close the dialog and the user has to choose a button.
	 */
	@Override
	public void onBackPressed() {

	}
}
