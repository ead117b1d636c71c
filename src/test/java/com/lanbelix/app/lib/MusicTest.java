/*
 * Covers songs from list to purchase: previews started and stopped in the lists, the song detail
 * with its album, ratings, wish list and buy confirmation, search, and the wallet that downloads
 * owned songs again. Playback is checked through Robolectric's MediaPlayer shadow on the player
 * that a fragment holds, which is read by reflection. Activities are recorded through lifecycle
 * callbacks, so a test can read the intent BuyProcessActivity was started with. The @Before hook
 * registers the preview's media info, which every playing test needs.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Music (m-music-list, musicas-todas, m-music-detail, music search, m-downloadwalletmusic) on the store's songs:
 * list top = 301-305, 307, 309 (305 a truetone); album al1 = 301-305; number 5511990000001 owns 301 and 304.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicTest {

    /** The preview url the store gives for every song (preview/ url_player). */
    private static final String PREVIEW = "http://mobile.portal.example/media/tone.wav";

    /** The activities the app creates, with their intents. */
    private final List<Activity> created = new ArrayList<>();

    @Before
    public void previewIsPlayable() {
        // Robolectric's MediaPlayer prepares only a data source it knows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PREVIEW), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * Registers on the application, so every activity created afterwards lands in created; this
     * must run before the tap whose activity started() looks up.
     */
    private AppDriver follow(AppDriver d) {
        d.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        return d;
    }

    @Test
    public void songListFromTheMenuPlaysAndStopsAPreviewAndOpensTheSongWithItsAlbum() {
        AppDriver d = new AppDriver().launch();
        d.tap("Ver vídeos");
        menu(d, "Músicas");
        // list top, fulltracks only (m=fulltrack)
        assertTrue(d.texts().toString(), d.shows("Manhã de Brilho") && d.shows("Salão de Baile"));
        assertFalse(d.texts().toString(), d.shows("Pó de Estrela") || d.shows("Reflexo"));

        // The first touch must start a preview from PREVIEW. The second stops it, clears the
        // fragment's player field and leaves the old player in END, that is, released.
        touch(d, d.find("ib_player"));
        MediaPlayer playing = player(d);
        assertNotNull("the play icon starts no preview", playing);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());
        assertEquals(DataSource.toDataSource(PREVIEW), shadowOf(playing).getDataSource());
        touch(d, d.find("ib_player"));
        assertNull(player(d));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        d.tap("Manhã de Brilho");
        // The song opens the "musica-detalhe" section, read from the top activity's section id.
        assertEquals("musica-detalhe", ((com.lanbelix.app.lib.interfase.iBaseActivity) d.top()).getSection().id);
        // albums/1/al1 with m=fulltrack: the album's other songs, not its truetone
        assertTrue(d.texts().toString(), d.shows("Espelho da Lua") && d.shows("Cachos ao Vento"));
        assertFalse(d.texts().toString(), d.shows("Pó de Estrela"));
    }

    @Test
    public void wholeSectionListPlaysAPreviewAndOpensTheSong() {
        AppDriver d = new AppDriver().openSection("musicas-todas");
        // In this list a plain tap on the play icon is enough to start the preview.
        d.tap("ib_player");
        MediaPlayer playing = player(d);
        assertNotNull(playing);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());

        d.tap("Espelho da Lua");
        assertTrue(d.texts().toString(), d.shows("Música") && d.shows("Batom Vermelho"));
    }

    @Test
    public void songDetailRatesOnlyWithAStoredNumberKeepsAWishAndAsksBeforeBuying() {
        AppDriver d = follow(new AppDriver().openSection("musicas"));
        d.tap("Espelho da Lua");
        d.tap("img_rating_4");
        // Without a stored number the tap records nothing, so the store has no rating for 302.
        assertNull("rated without a number", StubServer.ratings().get("302"));
        Utilities.setMSISDN(d.app(), "5511990000001");
        d.tap("img_rating_4");
        assertEquals("4", StubServer.ratings().get("302"));

        d.tap("iv_wishlist");
        // The wish list keeps the song under "music_" plus its id.
        assertTrue(new FeedWishList(d.app()).existsJsonString("music_302"));

        buy(d);
        assertTrue(d.texts().toString(), d.shows("Deseja comprar Espelho da Lua por R$ 2,99?"));
        d.tap("Aceitar");
        // Found among the recorded activities; its intent carries the id "302-1" and the Music
        // item with id 302.
        Intent buy = started(BuyProcessActivity.class).getIntent();
        assertEquals("302-1", buy.getStringExtra("id"));
        assertEquals("302", ((Music) buy.getParcelableExtra("feedItem")).id);
    }

    @Test
    public void parallaxSongDetailListsTheAlbumRatesAndAsksBeforeBuying() {
        AppDriver d = follow(new AppDriver().openSection("musicas"));
        for (Section s : ConfigManager.getConfig(d.app()).getAppDefinition().sections) {
            // Switches the detail section's first module to the parallax layout in the loaded
            // definition before the song opens, so the same flow runs through that layout.
            if (s.id.equals("musica-detalhe")) s.modules.get(0).layout = "parallax_detail";
        }
        Utilities.setMSISDN(d.app(), "5511990000001");
        d.tap("Batom Vermelho");
        assertTrue(d.texts().toString(), d.shows("Manhã de Brilho") && d.shows("Cachos ao Vento"));
        d.tap("img_rating_2");
        assertEquals("2", StubServer.ratings().get("303"));

        buy(d);
        d.tap("Aceitar");
        assertEquals("303-1", started(BuyProcessActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void musicSearchListsOnlyTheMatchingSongs() {
        AppDriver d = new AppDriver().launch();
        d.tap("Ver vídeos");
        menu(d, "Músicas");
        // The search icon is tapped once to show et_search and again after typing, to run the
        // search.
        d.tap("iv_btn_search");
        d.type("et_search", "Batom");
        d.tap("iv_btn_search");
        assertTrue(d.texts().toString(), d.shows("Batom Vermelho"));
        assertFalse(d.texts().toString(), d.shows("Manhã de Brilho"));
    }

    @Test
    public void walletAsksForTheNumberThenListsItsSongsToPlayAndDownloadAgain() {
        AppDriver d = new AppDriver().openSection("minhas-musicas");
        // no stored number: the verification screen, no songs
        assertTrue(d.texts().toString(), d.shows("Verificar número"));
        assertFalse(d.texts().toString(), d.shows("Manhã de Brilho"));

        d.type("txt_areacode", "11");
        d.type("txt_msisdn", "990000001");
        d.tap("ib_msisdn_button");
        d.type("txt_nip", "1234");
        d.tap("ib_pin_button");
        // After the PIN, the wallet lists the songs the number owns, and a song it does not own
        // stays out.
        assertTrue(d.texts().toString(), d.shows("Minhas músicas") && d.shows("Manhã de Brilho") && d.shows("Cachos ao Vento"));
        assertFalse(d.texts().toString(), d.shows("Espelho da Lua"));

        d.tap("ib_player");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(d)).getState());
        d.tap("ib_buy_button");
        DownloadManager dm = (DownloadManager) d.app().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request is expected, for the url the store gives every song.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(PREVIEW, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    // ---- helpers ----

    /** Taps a drawer row by its label, scrolling the drawer list to it first. */
    private static void menu(AppDriver d, String label) {
        ListView list = (ListView) d.top().findViewById(R.id.list_view_inside_nav);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((MenuOption) list.getAdapter().getItem(i)).label)) {
                // setSelection scrolls the row into view before it is looked up among the list's
                // children.
                list.setSelection(i);
                d.settle(200);
                // A ListView has children only for its visible rows, so the child index is the
                // position minus the first visible one; for example, position 9 with rows shown
                // from 6 is child 3.
                list.getChildAt(i - list.getFirstVisiblePosition()).performClick();
                d.settle(1000);
                return;
            }
        }
        // Reached only when no row has that label, so a renamed row fails naming the label.
        throw new IllegalArgumentException("no menu item " + label);
    }

    /** A finger down and up at the view's centre (the list's play icon reacts to the touch, not to a click). */
    private static void touch(AppDriver d, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Window coordinates are used because the events go to the root view, which routes them to
        // whatever lies under that point; a 100×60 icon at (20, 300) is hit at (70, 330).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.getRootView().dispatchTouchEvent(down);
        v.getRootView().dispatchTouchEvent(up);
        // Obtained events come from a pool and are handed back once dispatched.
        down.recycle();
        up.recycle();
        d.settle(500);
    }

    /** The song detail's buy button: the one in its price grid. */
    private static void buy(AppDriver d) {
        View grid = d.find("gridView_price");
        // findViewById picks the first buy button in the grid, so the first price is the one
        // bought.
        grid.findViewById(R.id.ib_buy_button).performClick();
        d.settle(500);
    }

    /** The preview player the shown music fragment holds, or null. */
    private static MediaPlayer player(AppDriver d) {
        // Searches every added fragment, nested ones included, and returns the player from the
        // first fragment whose audioItem field is set.
        for (Fragment f : fragments(((FragmentActivity) d.top()).getSupportFragmentManager())) {
            Object p = field(f, "audioItem");
            if (p != null) return (MediaPlayer) p;
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentManager fm) {
        List<Fragment> out = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            // The manager's list may hold nulls and fragments no longer added; skipping them keeps
            // player from reading a fragment that is not shown.
            if (f == null || !f.isAdded()) continue;
            out.add(f);
            // Child fragments are gathered right after their parent, depth first.
            out.addAll(fragments(f.getChildFragmentManager()));
        }
        return out;
    }

    private Activity started(Class<? extends Activity> cls) {
        for (Activity a : created) {
            // Returns the earliest recorded activity of that class.
            if (cls.isInstance(a)) return a;
        }
        // The message lists everything recorded, which shows whether follow was skipped or another
        // screen opened instead.
        throw new AssertionError("not started: " + cls.getSimpleName() + " (started " + created + ")");
    }

    private static Object field(Object o, String name) {
        // Walks up the class chain because the field may be declared in a superclass of the
        // fragment.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // The field was made accessible, so this is rethrown unchecked rather than
                // declared by every caller.
                throw new RuntimeException(e);
            }
        }
        // No class in the chain declares the field, which player treats the same as an empty one.
        return null;
    }
}
