/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: the states of a Session.
 */
package com.facebook;

public enum SessionState {
    /** No token is cached: opening the session signs in. */
    CREATED,
    /** A token of an earlier sign-in was found in the cache. */
    CREATED_TOKEN_LOADED,
    OPENED,
    CLOSED
}
