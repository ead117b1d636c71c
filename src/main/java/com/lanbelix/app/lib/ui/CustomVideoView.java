package com.lanbelix.app.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a PlayPauseListener when playback starts, pauses or stops, whether from
 * code or from the media controller's buttons.
 */
public class CustomVideoView extends VideoView {
	private PlayPauseListener mListener;

	public interface PlayPauseListener {
		void onPlay();
		void onPause();
		void onStop();
	}

	public CustomVideoView(Context context) {
		super(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mListener != null)
			mListener.onPlay();
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null)
			mListener.onPause();
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (mListener != null)
			mListener.onStop();
	}
}
