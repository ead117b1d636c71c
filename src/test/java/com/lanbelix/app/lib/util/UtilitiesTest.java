/*
 * Checks Utilities' target classification, section lookup after initConfig, and the stored
 * number's encryption, mask and reset.
 */
package com.lanbelix.app.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void tagsAreNotLinksAndAreClassifiedByPrefix() {
        assertTrue(Utilities.isURI("http://mobile.portal.example/pages/dicas.html"));
        // Prefixed tags and bare section ids are not links, even though "app:" looks like a
        // scheme.
        assertFalse(Utilities.isURI("app:7002"));
        assertFalse(Utilities.isURI("downloadcms:101"));
        assertFalse(Utilities.isURI("artigos"));
        assertEquals(TypeTarget.URI, Utilities.getTypeTarget("https://example.org/x"));
        assertEquals(TypeTarget.APP, Utilities.getTypeTarget("app:7002"));
        assertEquals(TypeTarget.DOWNLOAD, Utilities.getTypeTarget("downloadcms:101"));
        // "close" is a reserved target, not a section id.
        assertEquals(TypeTarget.CLOSE, Utilities.getTypeTarget("close"));
        assertEquals(TypeTarget.SECTION, Utilities.getTypeTarget("artigos"));
        // The project id is the part after the "app:" prefix.
        assertEquals("7002", Utilities.getProjectId("app:7002"));
    }

    @Test
    public void sectionsComeFromTheLoadedDefinition() {
        ((TerraLApplication) RuntimeEnvironment.getApplication()).initConfig();
        // isSection reads the definition that initConfig loaded just above.
        assertTrue(Utilities.isSection("artigos"));
        assertFalse(Utilities.isSection("no-such-section"));
        assertEquals("artigos", Utilities.GetMenuItem(RuntimeEnvironment.getApplication(), "artigos").id);
    }

    @Test
    public void storedNumberIsEncryptedAndReadBackUntilReset() {
        Context c = RuntimeEnvironment.getApplication();
        ((TerraLApplication) c).initConfig();
        Utilities.setMSISDN(c, "5511990000001");
        // getMSISDN returns the stored, encrypted form; getMSISDNDec decrypts it.
        assertNotEquals("5511990000001", Utilities.getMSISDN(c));
        assertEquals("5511990000001", Utilities.getMSISDNDec(c));
        // The 13-digit number keeps its first 2 and last 4 digits, and the 7 between become stars.
        assertEquals("55*******0001", Utilities.get_msisdn_mask(c));
        Utilities.resetMSISDN(c);
        assertEquals("", Utilities.getMSISDNDec(c));
        // The reset also clears the validated state, not only the number.
        assertFalse(Utilities.getIsValidationMSISDN(c));
    }
}
