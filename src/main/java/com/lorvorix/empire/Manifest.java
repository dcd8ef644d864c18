/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.lorvorix.empire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorvorix.empire.main.permission.C2D_MESSAGE";
    }
}
