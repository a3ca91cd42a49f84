/*
 * Holds the app's custom permission name as a constant string.
 */
package com.zalvizo.vmcare;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.zalvizo.vmcare.permission.C2D_MESSAGE";
    }
}
