/*
 * Minimal adapter contract: empty the list or append one untyped item.
 */
package com.lanbelix.app.lib.interfase;

public interface iDownloadAdapter {
    void clear();
    void addItem(Object item);

}
