/*
 * Gives a purchase screen's portal, product, checkbox state, content model and MSISDN section
 * loading.
 */
package com.lanbelix.app.lib.interfase;

import com.lanbelix.app.lib.model.IFeed;

public interface iBuyActivity {
    void loadSectionMSISDN();
    String getPortalId();
    String getProductId();
    boolean getCheckboxValue();
    boolean isMusic();
    IFeed getModel();
}
