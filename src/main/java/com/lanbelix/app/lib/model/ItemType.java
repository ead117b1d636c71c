package com.lanbelix.app.lib.model;

/**
 * Defines the constants ARTICLE, GALLERY, VIDEO and FOTO.
 */
public enum ItemType {
    ARTICLE, GALLERY, VIDEO, FOTO;
}
