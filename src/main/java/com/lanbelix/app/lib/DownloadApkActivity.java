/*
 * Downloads one apk and starts its installation, from a background thread back to the UI thread.
 * onCreate reads the "url" and "metric" extras, shows the wait message and starts DownloadTask, or
 * finishes at once when there is no url. doInBackground writes the response body to a file in a
 * cache directory and returns that file, or null on a non-200 answer or any exception.
 * onPostExecute reports the outcome when a metric was given, starts the installer for a file it
 * received, and finishes the activity in every case.
 */
package com.lanbelix.app.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opened by an alert button of type "apk" (extras "url" and "metric"): downloads the apk into the
 * app's cache, hands it to the package installer and closes.
 */
public class DownloadApkActivity extends Activity {

	static final String APK_MIME = "application/vnd.android.package-archive";

	String _url;
	String _metric;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.section_load);

		TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvMessage.setText(getString(R.string.wait));
		tvMessage.setVisibility(View.VISIBLE);

		_url = getIntent().getStringExtra("url");
		_metric = getIntent().getStringExtra("metric");

		if (!Utilities.hasValue(_url)) {
			finish();
			return;
		}
		new DownloadTask().execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, File> {

		@Override
		protected File doInBackground(Void... params) {
			// The external cache is preferred; the internal cache serves when external storage is
			// unavailable.
			File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
			String name = Uri.parse(_url).getLastPathSegment();
			// The name comes from the last path segment without the query: ".../files/app-1.2.apk"
			// keeps "app-1.2.apk", while ".../get?id=5" gives "get", which is not an apk, so
			// "download.apk" is used.
			File apk = new File(dir, Utilities.hasValue(name) && name.endsWith(".apk") ? name : "download.apk");

			HttpURLConnection con = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				con = (HttpURLConnection) new URL(_url).openConnection();
				con.setInstanceFollowRedirects(true);
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					TBLog.w("com.lanbelix.app.base", "apk " + _url + ": HTTP " + con.getResponseCode());
					return null;
				}
				in = con.getInputStream();
				out = new FileOutputStream(apk);
				Utilities.CopiaStream(in, out);
				return apk;
			} catch (Exception e) {
				TBLog.e("com.lanbelix.app.base", "apk " + _url, e);
				// Removes a partly written file. On a non-200 answer no file was created, because
				// the method returns before the stream is opened.
				apk.delete();
				return null;
			} finally {
				try { if (out != null) out.close(); } catch (Exception e) { }
				try { if (in != null) in.close(); } catch (Exception e) { }
				if (con != null) con.disconnect();
			}
		}

		@Override
		protected void onPostExecute(File apk) {
			if (Utilities.hasValue(_metric)) {
				// The tracked result is "ok" or "error", depending on whether a file came back.
				new TrackingTask(getApplication()).execute("apk", _metric, apk != null ? "ok" : "error");
			}
			if (apk != null) {
				// From Android 7 the installer reads the apk through the app's FileProvider, with
				// the read permission given here (a file uri throws there); before, a file uri.
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Build.VERSION.SDK_INT >= 24
						? FileProvider.getUriForFile(DownloadApkActivity.this, getPackageName() + ".fileprovider", apk)
						: Uri.fromFile(apk), APK_MIME);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					startActivity(install);
				} catch (Exception e) {
					TBLog.e("com.lanbelix.app.base", "apk install", e);
				}
			}
			// Reached on success, on failure and when the installer cannot be started, so the
			// activity never stays open.
			finish();
		}
	}
}
