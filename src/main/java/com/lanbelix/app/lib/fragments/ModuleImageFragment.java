/*
 * Declares an empty class in this package with no fields or methods.
 */
package com.lanbelix.app.lib.fragments;

public class ModuleImageFragment {
}
