/*
 * Tests open video lists through AppDriver and follow a tap to the detail screen, its own player
 * screen or the paywall splash. They find the VideoView by walking the top window's views and
 * compare the stream address Robolectric's shadow reports against STREAM. The quota test edits the
 * loaded module definition in place and fakes a finished preparation with play. Stored preference
 * values then move the quota window or mark the number as validated.
 */
package com.lanbelix.app.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanbelix.app.lib.SlidingMainActivity;
import com.lanbelix.app.lib.TerraDetailVideoActivity;
import com.lanbelix.app.lib.TerraSplashActivity;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleSplash;
import com.lanbelix.app.lib.model.definition.ModuleVideo;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/**
 * Videos: the stream from player/ in the video view, the blocked-video rule of the video modules
 * and the free-video quota of the video detail.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * The stream address the videos of the test data resolve to; each playback assertion compares
     * against it.
     */
    private static final String STREAM = "http://mobile.portal.example/media/video-1.mp4";

    @Test
    public void videoOfTheSectionPlaysTheStreamFromPlayerWithItsController() throws Exception {
        AppDriver d = new AppDriver().openSection("videos");
        d.tap("Maquiagem para a noite em 3 minutos");
        d.settle(1000);
        // The view count is specific to this video, so it proves the tapped row's detail is
        // showing.
        assertTrue(d.texts().toString(), d.shows("1000 visualizações"));

        d.tap("iv_picture_play");
        // The VideoView is searched for rather than looked up by id, so it is found wherever the
        // layout places it.
        VideoView video = videoView(d.topWindow());
        // the list item has no player: the stream comes from player/beleza/v204
        assertEquals(STREAM, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, video.getVisibility());
        // VideoView has no public getter for its controller, so the private field is read by
        // reflection.
        Field controller = VideoView.class.getDeclaredField("mMediaController");
        controller.setAccessible(true);
        // A MediaController in the field shows that the player was given its controls.
        assertTrue(controller.get(video) instanceof MediaController);
    }

    /** Without a detail section a video opens in its own screen (TerraDetailVideoActivity). */
    @Test
    public void videoOfASectionWithoutDetailPlaysInItsOwnScreen() {
        AppDriver d = new AppDriver().openSection("sobre");
        ((SectionVideos) Utilities.GetMenuItem(null, "videos").item).detail = "";
        Utilities.openTarget(d.top(), "videos", true);
        d.settle(1000);
        d.tap("Trança embutida passo a passo");
        d.settle(1000);

        // With no detail section, the tap starts the dedicated video activity instead of showing a
        // fragment in the main one.
        assertEquals(TerraDetailVideoActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("Trança embutida passo a passo"));
        assertEquals(STREAM, shadowOf(videoView(d.topWindow())).getVideoURIString());
    }

    @Test
    public void blockedVideoOfAVideoModuleOpensOnlyWithAValidatedNumber() {
        AppDriver d = new AppDriver().openSection("modulo-videos");
        d.tap("Esfoliação caseira de açúcar");  // v202, blocked
        // Without a validated number the tap does not open the detail, so its view count is
        // absent.
        assertFalse(d.texts().toString(), d.shows("1274 visualizações"));

        // Stores the number and a validation time of now, which is what the second tap requires.
        validate(d.app(), "5511990000001");
        d.tap("Esfoliação caseira de açúcar");
        d.settle(1000);
        assertTrue(d.texts().toString(), d.shows("1274 visualizações"));
    }

    /** Premium videos with a quota of one free video a day: the second video goes to the paywall. */
    @Test
    public void freeVideoQuotaCountsPlayedVideosAndSendsOthersToThePaywall() throws Exception {
        AppDriver d = new AppDriver().openSection("sobre");
        // The quota settings are written on the loaded "video-detalhe" module: premium on, 1 free
        // video per 24 hours, with the "promo" splash as the paywall.
        ModuleVideo premium = (ModuleVideo) Utilities.GetModule("video-detalhe", ModuleItemType.VIDEO).item;
        premium.premium_enabled = true;
        premium.freemium_count = 1;
        premium.freemium_hours = 24;
        premium.freemium_splash = (ModuleSplash) Utilities.GetModule("promo", ModuleItemType.SPLASH).item;
        Utilities.openTarget(d.top(), "videos", true);
        d.settle(1000);

        d.tap("Maquiagem para a noite em 3 minutos");
        d.tap("iv_picture_play");
        // Only a prepared playback counts against the quota, so play fakes that callback.
        play(d);
        assertEquals(SlidingMainActivity.class, d.top().getClass());

        d.back();
        d.tap("Trança embutida passo a passo");
        // A second, different video exceeds the quota of 1, so the splash activity opens.
        assertEquals(TerraSplashActivity.class, d.top().getClass());

        d.back();
        // Two back presses leave the paywall and return to the list, where the rows can be tapped.
        d.back();
        d.tap("Maquiagem para a noite em 3 minutos");  // already counted: still free
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("1000 visualizações"));

        // a day later the quota starts again
        PreferenceManager.getDefaultSharedPreferences(d.app()).edit()
                .putLong("7001.release.video.play_first_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // With the first play stored 25 h in the past, beyond the 24 h window, the second video
        // opens as free.
        d.back();
        d.tap("Trança embutida passo a passo");
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertTrue(d.texts().toString(), d.shows("1137 visualizações"));
    }

    /** The device's player has prepared the stream and reports it ready, as VideoView does. */
    private static void play(AppDriver d) throws Exception {
        // Registers media info for the stream (185,000 ms long, 0 ms preparation delay), so that
        // setDataSource and prepare succeed on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(185000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(STREAM);
        player.prepare();
        // Hands the prepared player to the listener the VideoView registered, as a real device
        // would after preparing.
        shadowOf(videoView(d.topWindow())).getOnPreparedListener().onPrepared(player);
        d.settle(300);
    }

    private static void validate(Context app, String msisdn) {
        Utilities.setMSISDN(app, msisdn);
        // The validation time is written to the "<package>.data" preferences with the current
        // time, so the validation counts as recent.
        app.getSharedPreferences(app.getPackageName() + ".data", Context.MODE_PRIVATE).edit()
                .putLong("validation.lasttime", System.currentTimeMillis()).commit();
    }

    /**
     * Depth-first search that returns the first VideoView found in child order, or null when the
     * tree has none.
     */
    private static VideoView videoView(View v) {
        if (v instanceof VideoView) {
            return (VideoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = videoView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
