/*
 * Stand-in for the Facebook Android SDK, written for this project: the HTTP method of a Graph
 * request (shared by the 3.x and 4.x classes).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
