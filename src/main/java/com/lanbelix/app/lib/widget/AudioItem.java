/*
 * Plays a song preview and swaps a button image between play and stop. setDataSourceAndPlay stores
 * the portal id, song id and button in an inner AsyncTask, which resolves the preview address
 * through FeedMusic.preview off the main thread. onPostExecute sets that address as the data
 * source and calls prepareAsync. The prepared listener then starts playback, clears the
 * application's isPlayLoading flag and shows the stop image. Completion, an empty result or any
 * setup exception restores the play image and clears the song id, so getIdSong returns an empty
 * string when nothing is active.
 */
package com.lanbelix.app.lib.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;

public class AudioItem extends MediaPlayer {
    private Context context;
    private String imagePlay, imageStop;

    private AudioItemAsycTask audioItemAsycTask;

    public AudioItem(Context context, String imagePlay, String imageStop) {
        super();
        // The stream type is set here, before any data source is given.
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.audioItemAsycTask = new AudioItemAsycTask(this);
        this.context = context;
        this.imagePlay = imagePlay;
        this.imageStop = imageStop;

    }

    /**
     * Wraps the standard completion listener so the end of playback resets this button to the play
     * image.
     */
    public void setOnCompletionListener(final ImageButton imageButton) {
        setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                setPlayImage(imageButton);
            }
        });
    }

    /**
     * Clearing the song id is how callers learn that no song is active.
     */
    private void setPlayImage(ImageButton imageButton) {
        ImageLoader.download(context, imageButton, imagePlay, imagePlay);
        audioItemAsycTask.setIdSong("");
    }

    public String getIdSong() {
        return audioItemAsycTask.getIdSong();
    }

    /**
     * The task starts only when both ids have values; otherwise the button is reset at once. The
     * prepared listener casts the context to TerraLApplication, so the context passed in must be
     * the application.
     */
    public void setDataSourceAndPlay(final ImageButton imageButton, String idPortal, String idSong) {
        audioItemAsycTask.setIdPortal(idPortal);
        audioItemAsycTask.setIdSong(idSong);
        audioItemAsycTask.setImageButton(imageButton);
        if (Utilities.hasValue(audioItemAsycTask.getIdPortal()) && Utilities.hasValue(audioItemAsycTask.getIdSong())) {
            audioItemAsycTask.execute("");
            setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    ((TerraLApplication) context).isPlayLoading = false;
                    if (Utilities.hasValue(imageStop))
                        ImageLoader.download(context, imageButton, imageStop, imageStop);
                }
            });
            setOnCompletionListener(imageButton);
        } else
            setPlayImage(imageButton);
    }

    private class AudioItemAsycTask extends AsyncTask<String, Void, String> {
        private String idPortal, idSong;
        private ImageButton imageButton;
        private AudioItem audioItem;

        public AudioItemAsycTask(AudioItem audioItem) {
            this.audioItem = audioItem;
        }

        public String getIdPortal() {
            return idPortal;
        }

        public void setIdPortal(String idPortal) {
            this.idPortal = idPortal;
        }

        public String getIdSong() {
            return idSong;
        }

        public void setIdSong(String idSong) {
            this.idSong = idSong;
        }

        public ImageButton getImageButton() {
            return imageButton;
        }

        public void setImageButton(ImageButton imageButton) {
            this.imageButton = imageButton;
        }

        /**
         * Returns the preview address, or a value without content when none is found.
         */
        protected String doInBackground(String... urls) {
            return FeedMusic.preview(audioItem.context, getIdPortal(), getIdSong());
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!Utilities.hasValue(result))
                audioItem.setPlayImage(getImageButton());
            else
                try {
                    audioItem.setDataSource(result);
                    audioItem.prepareAsync();
                } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                    audioItem.setPlayImage(getImageButton());
                }
        }
    }
}
