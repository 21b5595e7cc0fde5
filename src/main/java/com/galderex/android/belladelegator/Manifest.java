/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.galderex.android.belladelegator;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galderex.android.belladelegator.permission.C2D_MESSAGE";
    }

}
