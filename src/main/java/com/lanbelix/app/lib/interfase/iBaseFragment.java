/*
 * Lets callers show or hide a fragment's views by resource id.
 */
package com.lanbelix.app.lib.interfase;

public interface iBaseFragment {
    void showViews(int res);
    void hiddenViews(int res);
}
