package com.lanbelix.app.lib.model.definition;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parts of the app definition whose list key is left out read as empty, so the definition still loads. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionTest {

    @Test
    public void anObjectWithoutItsListReadsAsEmpty() throws Exception {
        Alert alert = new Alert(new JSONObject("{\"title\":\"Aviso\",\"message\":\"Oi\"}"));
        assertEquals("Oi", alert.message);
        assertEquals(0, alert.buttons.size());
        assertEquals(0, new Footer(new JSONObject("{}"), new Style()).items.size());
        assertEquals(0, new Menu(new JSONObject("{\"type\":\"hamburger\"}"), new Style()).items.size());
        assertEquals(0, new Metrics(new JSONObject("{}")).trackers.size());
    }
}
