/*
 * Stand-in for the T-Store in-app purchase library (com.feelingk.iap), written for this project:
 * a record the library hands to OnClientListener (the stand-in never makes one).
 */
package com.feelingk.iap.net;

public class ItemAuth {
}
