/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: a Graph user (id and name).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
