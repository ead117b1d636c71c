/*
 * Holds the app's custom message permission name as a constant.
 */
package com.lanbelix.appcreator.vivobeleza;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lanbelix.appcreator.vivobeleza.permission.C2D_MESSAGE";
    }
}
