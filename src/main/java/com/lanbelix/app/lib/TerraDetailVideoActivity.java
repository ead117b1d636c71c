/*
 * Shows one video from a feed item passed in the launching intent, filling in its title,
 * description, audience count and publish date before playing it in a VideoView. Whether the title
 * and audience are shown comes from the section's SectionVideos settings for VIDEOS sections, or
 * from the intent's module for SCROLLVIEW sections. onCreate wires the error and prepared
 * listeners first, then GetVideo resolves the stream address off the UI thread and hands it to the
 * VideoView, and preparation hides the spinner and starts playback. Orientation changes switch
 * between a fullscreen player and the player with its details panel.
 */
package com.lanbelix.app.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Feed;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleVideos;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.CustomMediaController;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

public class TerraDetailVideoActivity extends FragmentActivity implements
		iBaseActivity {

	private VideoView videoview;
	private ProgressBar progressBar;
	Section _section;
	private String player;
	private String _video_id;
	private String _provider;
	private Context _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// The intent must carry "Item" with a Video inside; SECTION_ID picks the section, and
		// "module" is read only for SCROLLVIEW sections.
		FeedItem item = getIntent().getParcelableExtra("Item");
		String sectionId = getIntent().getStringExtra("SECTION_ID");
		Module module = getIntent().getParcelableExtra("module");
		_section = Utilities.GetMenuItem(this, sectionId);

		_provider = item.provider;
		_context = this;
		// The cast assumes the feed item wraps a Video; any other payload throws
		// ClassCastException here.
		Video video = (Video) item.item;
		_video_id = video.id;
		player = video.player;

		TextView tv_descripcion = (TextView) findViewById(R.id.tv_descripcion);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_viewes = (TextView) findViewById(R.id.tv_viewes);
		TextView tv_date = (TextView) findViewById(R.id.tv_date);

		tv_descripcion.setText(video.description);
		tv_title.setText(video.title);
		// The audience text is always set; its visibility is decided only for the two section
		// types below, so other types keep the layout's default visibility.
		tv_viewes.setText(getResources().getString(R.string.audicence_count,
				video.audience));

		if (_section.type == Section.SectionType.VIDEOS) {
			tv_viewes
					.setVisibility(((SectionVideos) _section.item).audience.show
							&& Utilities.hasValue(video.audience) ? View.VISIBLE
							: View.GONE);
			tv_title.setVisibility(((SectionVideos) _section.item).title.show ? View.VISIBLE
					: View.GONE);
		}

		if (_section.type == Section.SectionType.SCROLLVIEW) {
			tv_viewes
					.setVisibility(((ModuleVideos) module.item).audience.show
							&& Utilities.hasValue(video.audience) ? View.VISIBLE
							: View.GONE);
			tv_title.setVisibility(((ModuleVideos) module.item).title.show ? View.VISIBLE
					: View.GONE);
		}

		// The date string takes six separately formatted parts in the device locale: weekday, day,
		// month, year, hour, minute. Without a publish date, tv_date keeps its layout text.
		if (video.published != null) {
			tv_date.setText(getResources().getString(
					R.string.video_date_detaile,
					video.getPublishedFormattedDate("EE", Locale.getDefault()),
					video.getPublishedFormattedDate("dd", Locale.getDefault()),
					video.getPublishedFormattedDate("MM", Locale.getDefault()),
					video.getPublishedFormattedDate("yyyy", Locale.getDefault()),
					video.getPublishedFormattedDate("HH", Locale.getDefault()),
					video.getPublishedFormattedDate("mm", Locale.getDefault())));
		}

		videoview = (VideoView) this.findViewById(R.id.vv_player);

		CustomMediaController mediaController = new CustomMediaController(this,
				videoview);
		// The seek bar is tinted only when the app config defines a progress colour; the bar is
		// looked up by the platform id "mediacontroller_progress", and any failure leaves its
		// default look.
		if (Utilities.hasValue(ConfigManager
				.getConfig(getApplicationContext()).getAppDefinition().setting.progressBarColor))
			try {
				Utilities
						.setProgressbarColor(
								(SeekBar) mediaController
										.findViewById(getResources()
												.getIdentifier(
														"mediacontroller_progress",
														"id", "android")),
								ConfigManager
										.getConfig(getApplicationContext())
										.getAppDefinition().setting.progressBarColor,
								"#FFFFFF");

			} catch (Exception e) {

			}

		videoview.setMediaController(mediaController);

		// Returning true marks the error as handled, so MediaPlayer does not also call a
		// completion listener; the activity closes after the toast.
		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(_context, "Error occured", Toast.LENGTH_SHORT)
						.show();
				finish();
				return true;
			}
		});

		// Playback starts only here, after the URI set in GetVideo has been prepared, so the
		// spinner stays up until then.
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
				videoview.start();
			}
		});

		// Get Source
		new GetVideo().execute();

		// Sends an "open_video" analytics event labelled with the title and "id/provider".
		new TrackingTask(getApplication()).execute("open_video", video.title,
				video.id + "/" + _provider);

		Utilities.setBackgroundColor(
				findViewById(R.id.ll_detail_content), _section.style);
	}

	/**
	 * Resolves the stream address in the background; _path stays "" when lookup throws, which
	 * makes onPostExecute close the activity.
	 */
	private class GetVideo extends AsyncTask<Void, Void, Void> {

		String _path = "";

		@Override
		protected Void doInBackground(Void... arg0) {
			try {

				// A player address stored on the Video wins; Feed.getPlayer is asked only when it
				// is empty.
				if (Utilities.hasValue(player)) {
					_path = player;
				} else {
					_path = Feed.getPlayer(
							_context.getApplicationContext(), _video_id,
							_provider);
				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (Utilities.hasValue(_path)) {
				videoview.setVideoURI(Uri.parse(_path));
			} else {

				finish();
			}
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int orientation = newConfig.orientation;
		
		// On API 24+ in multi-window mode the change is applied after 350 ms with the orientation
		// inverted (landscape becomes portrait, anything else landscape); otherwise it is applied
		// at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					int orien = orientation;
					// Re-checked when the delay ends: if the window has left multi-window mode
					// meanwhile, the reported orientation is used unchanged.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
						if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
							orien = Configuration.ORIENTATION_PORTRAIT;
						} else {
							orien = Configuration.ORIENTATION_LANDSCAPE;
						}
					}
					setonConfigurationChanged(orien);
				}
			}, 350);

		} else {

			setonConfigurationChanged(orientation);

		}

	}

	/**
	 * Landscape hides the details panel and adds FLAG_FULLSCREEN; portrait reverses both; any
	 * other orientation value changes nothing.
	 */
	private void setonConfigurationChanged(int orientation) {

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			View ll_detail_content = findViewById(R.id.ll_detail_content);
			ll_detail_content.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			View ll_detail_content = findViewById(R.id.ll_detail_content);
			ll_detail_content.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getWindow()
						.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	/**
	 * The iBaseActivity navigation methods do nothing here; both section getters return the same
	 * _section.
	 */
	@Override
	public void switchContent(String id) {

	}

	@Override
	public void setContent(Fragment fragment) {

	}

	@Override
	public Section getSection() {
		return _section;
	}

	@Override
	public void setSection(Section section) {
		_section = section;

	}

	@Override
	public Section getSectionDetail() {
		return _section;
	}

	@Override
	public String getType() {
		return "";
	}

	@Override
	public void switchContent(String id, boolean checkboolean, Bundle Args) {

	}

}
