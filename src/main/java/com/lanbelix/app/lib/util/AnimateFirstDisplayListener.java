/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.lanbelix.app.lib.util;

public class AnimateFirstDisplayListener 
{
}
