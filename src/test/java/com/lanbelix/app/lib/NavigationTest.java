/*
 * Drives the three main activity kinds through their drawer menus, tabs and back button, and
 * switches projects by loading another definition. It also checks that the alert's download button
 * hands an apk to another app through a content uri. Project switches are checked through
 * ConfigManager's project id and the class of the top activity; section changes are checked
 * through the top bar title.
 */
package com.lanbelix.app.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.appcreator.vivobeleza.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Menus of the three main activities, the project switch ("app:<id>") and the alert's buttons. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    static String title(AppDriver d) {
        // The top bar title is how these tests tell which section is shown.
        return ((TextView) d.find("topbar_title")).getText().toString();
    }

    /** Opens the drawer row with that label, scrolling the drawer to it as a finger would. */
    static void menu(AppDriver d, String label) {
        ListView list = (ListView) d.top().findViewById(R.id.list_view_inside_nav);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(((MenuOption) list.getAdapter().getItem(i)).label)) {
                list.setSelection(i);
                d.settle(200);
                // Only visible rows exist as children, so the position becomes a child index by
                // subtracting the first visible position.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                row.performClick();
                d.settle(1000);
                return;
            }
        }
        // Reached only when no drawer row carries that label.
        throw new IllegalArgumentException("no menu item " + label);
    }

    @Test
    public void drawerItemsSwitchSectionsAndBackWalksTheHistory() {
        AppDriver d = new AppDriver().openSection("artigos");
        menu(d, "Vídeos");
        assertEquals("Vídeos", title(d));
        menu(d, "Sobre");
        assertEquals("Sobre", title(d));
        // Each back returns to the previous section in order; at the first section it asks whether
        // to leave, shown by its Aceitar button.
        d.back();
        assertEquals("Vídeos", title(d));
        d.back();
        assertEquals("Artigos", title(d));
        d.back();
        assertTrue("exit question at the first section: " + d.texts(), d.shows("Aceitar"));
    }

    @Test
    public void tabBarProjectOpensItsFirstSectionAndSwitchesOnTabTaps() {
        AppDriver d = new AppDriver().openSection("artigos");
        menu(d, "Beleza (abas)");
        assertEquals(TabBarMainActivity.class, d.top().getClass());
        // The menu row loads project 7002 and opens its first section in TabBarMainActivity.
        assertEquals("7002", ConfigManager.getProjectId());
        assertEquals("Artigos", title(d));
        assertTrue(d.texts().toString(), d.shows("Pele luminosa em cinco passos"));
        d.tap("Vídeos");
        assertEquals("Vídeos", title(d));
        d.back();
        assertEquals("Artigos", title(d));
        d.tap("Voltar"); // its "app:7001" tab switches back
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertEquals("7001", ConfigManager.getProjectId());
        // Switching back reloads 7001's stored definition, whose alert shows again.
        assertTrue("7001's stored definition with its alert: " + d.texts(), d.shows("Novidades"));
    }

    @Test
    public void simpleProjectOpensItsFirstSectionAndBackWalksTheHistory() {
        AppDriver d = new AppDriver().openSection("artigos");
        menu(d, "Beleza (simples)");
        assertEquals(SimpleMainActivity.class, d.top().getClass());
        assertEquals("Artigos", title(d));
        d.tap("Batom que dura o dia todo");
        // Opening an article moves to the "Artigo" section, and back must return to the list with
        // its rows.
        assertEquals("Artigo", title(d));
        d.back();
        assertEquals("Artigos", title(d));
        assertTrue(d.texts().toString(), d.shows("Pele luminosa em cinco passos"));
    }

    @Test
    public void definitionWithoutSectionsIsRefused() {
        AppDriver d = new AppDriver().openSection("videos");
        menu(d, "Projeto sem seções");
        // A definition without sections is refused with a toast; the activity and project 7001
        // stay as they were.
        assertEquals("A definição do aplicativo é inválida.", ShadowToast.getTextOfLatestToast());
        assertEquals(SlidingMainActivity.class, d.top().getClass());
        assertEquals("7001", ConfigManager.getProjectId());
        // the list left on screen keeps its section: its further rows still show and open
        d.tap("Delineado gatinho fácil");
        // The video list left on screen still opens its rows.
        assertTrue(d.texts().toString(), d.shows("1411 visualizações"));
        d.back();
        menu(d, "Vídeos");
        assertEquals("Vídeos", title(d));
    }

    @Test
    public void alertApkButtonHandsTheDownloadedApkToTheInstaller() {
        AppDriver d = new AppDriver().launch();
        d.tap("Baixar app");
        Intent install = null;
        for (Intent i : d.handedOn) {
            // If several intents match, the last ACTION_VIEW whose data ends in the apk's name is
            // kept.
            if (Intent.ACTION_VIEW.equals(i.getAction()) && String.valueOf(i.getData()).endsWith("beleza.apk")) install = i;
        }
        // The handed-on intents form the failure message, so they are shown when none matches.
        assertNotNull(String.valueOf(d.handedOn), install);
        // the installer, another app, reads it through the uri and the permission it is given
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the uri through the app's resolver proves the provider serves a file; a size
        // above zero shows the apk is not empty.
        Cursor apk = d.app().getContentResolver().query(install.getData(), null, null, null, null);
        assertTrue(apk.moveToFirst());
        assertTrue(apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)) > 0);
        apk.close();
    }
}
