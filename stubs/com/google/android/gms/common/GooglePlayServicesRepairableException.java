/*
 * Stand-in for Google Play services, written for this project: thrown when Play services could be
 * repaired by the user (the stand-in never throws it, as its services are simply missing).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    private static final long serialVersionUID = 1L;

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
