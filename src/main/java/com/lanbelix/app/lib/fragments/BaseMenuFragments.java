/*
 * Declares an empty public class with no members or behavior.
 */
package com.lanbelix.app.lib.fragments;

public class BaseMenuFragments {
}
