/*
 * Holds the custom C2D_MESSAGE permission name as one string constant.
 */
package com.lorvorix.empire.main;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorvorix.empire.main.permission.C2D_MESSAGE";
    }
}
