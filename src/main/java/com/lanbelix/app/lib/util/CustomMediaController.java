package com.lanbelix.app.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

/**
 * MediaController whose controls exist as soon as it is built (it anchors itself to the video),
 * so callers can find and colour the platform "mediacontroller_progress" SeekBar before
 * VideoView.setMediaController. That call anchors it again, which rebuilds the controls; the
 * SeekBar keeps the progress and thumb drawables set before.
 */
public class CustomMediaController extends MediaController {

	public CustomMediaController(Context context, VideoView anchor) {
		super(context);
		setAnchorView(anchor);
	}

	@Override
	public void setAnchorView(View view) {
		SeekBar old = findSeekBar();
		Drawable progress = old != null ? old.getProgressDrawable() : null;
		Drawable thumb = old != null ? old.getThumb() : null;

		super.setAnchorView(view);

		SeekBar seek = findSeekBar();
		if (seek != null && progress != null) {
			seek.setProgressDrawable(progress);
			seek.setThumb(thumb);
		}
	}

	private SeekBar findSeekBar() {
		int id = getResources().getIdentifier("mediacontroller_progress", "id", "android");
		View v = id != 0 ? findViewById(id) : null;
		return v instanceof SeekBar ? (SeekBar) v : null;
	}
}
