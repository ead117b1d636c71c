/*
 * Two tests cover the definition model. The first builds single definition objects from JSON
 * without their list key and expects empty lists. The second parses the app_def.json asset plus
 * one added section. It writes each section to a Parcel, rewinds it and reads it back through
 * CREATOR. It then compares fields and checks that the read consumed every byte written.
 */
package com.lanbelix.app.lib.model.definition;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Scanner;

/**
 * Parts of the app definition whose list key is left out read as empty, so the definition still loads; and
 * each screen's definition survives the Parcel that Android writes when it saves the screen's fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DefinitionTest {

    @Test
    public void anObjectWithoutItsListReadsAsEmpty() throws Exception {
        // Each constructor gets JSON without its list key; each list must exist and be empty
        // rather than fail.
        Alert alert = new Alert(new JSONObject("{\"title\":\"Aviso\",\"message\":\"Oi\"}"));
        assertEquals("Oi", alert.message);
        assertEquals(0, alert.buttons.size());
        assertEquals(0, new Footer(new JSONObject("{}"), new Style()).items.size());
        assertEquals(0, new Menu(new JSONObject("{\"type\":\"hamburger\"}"), new Style()).items.size());
        assertEquals(0, new Metrics(new JSONObject("{}")).trackers.size());
    }

    @Test
    public void everySectionComesBackWholeFromAParcel() throws Exception {
        // The "\\A" delimiter matches only the start of input, so next() returns the whole asset
        // as one string.
        String json = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("app_def.json"), "UTF-8")
                .useDelimiter("\\A").next();
        List<Section> sections = new AppDefinition(new JSONObject(json)).sections;
        // an endless video list takes over its section, as the music list of "musicas-todas" does
        sections.add(new Section(new JSONObject("{\"id\":\"v\",\"type\":\"scrollview\",\"homebutton\":true,"
                + "\"modules\":[{\"type\":\"m-videos\",\"infinito\":true}]}"), new Style(), new Validation(), new Error()));
        for (Section s : sections) {
            Parcel p = Parcel.obtain();
            s.writeToParcel(p, 0);
            // The parcel must be rewound to the start before reading, or createFromParcel would
            // read from the end.
            p.setDataPosition(0);
            Section back = (Section) Section.CREATOR.createFromParcel(p);
            // Reading must stop exactly where writing stopped; a mismatch means the read and write
            // orders of some field differ.
            assertEquals(s.id, p.dataSize(), p.dataPosition());
            assertEquals(s.id, s.type, back.type);
            // Compares the item classes, treating null as a value on both sides.
            assertEquals(s.id, s.item == null ? null : s.item.getClass(), back.item == null ? null : back.item.getClass());
            assertEquals(s.id, s.homebutton, back.homebutton);
            assertEquals(s.id, s._isSplash, back._isSplash);
            assertEquals(s.id, s.moduleAutoRedirect == null ? null : s.moduleAutoRedirect.items,
                    back.moduleAutoRedirect == null ? null : back.moduleAutoRedirect.items);
            // The subscription module is compared field by field, assuming the modules come back
            // in the same order.
            for (int i = 0; i < s.modules.size(); i++) {
                if (s.modules.get(i).item instanceof ModuleSubscription) {
                    ModuleSubscription sent = (ModuleSubscription) s.modules.get(i).item;
                    ModuleSubscription got = (ModuleSubscription) back.modules.get(i).item;
                    assertEquals(sent.subscribed_top, got.subscribed_top);
                    assertEquals(sent.subscribed_areasbottom.size(), got.subscribed_areasbottom.size());
                    assertEquals(sent.subscribed_msisdn_format, got.subscribed_msisdn_format);
                }
            }
            // Returns the parcel to the pool once the section's checks are done.
            p.recycle();
        }
    }
}
