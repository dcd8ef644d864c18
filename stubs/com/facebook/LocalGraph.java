/*
 * Stand-in for the Facebook Android SDK, written for this project (no network): the local Graph.
 * The stand-in signs in one local user, named by the system properties "facebook.standin.user"
 * (default "Local Player") and "facebook.standin.userid" (default "1"). Graph requests are answered
 * from that user: "me" gives its id and name, "me/friends" an empty list. Other paths and methods
 * are not served and answer with an error.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalGraph {
    private LocalGraph() {
    }

    static String userId() {
        return System.getProperty("facebook.standin.userid", "1");
    }

    static String userName() {
        return System.getProperty("facebook.standin.user", "Local Player");
    }

    /** The answer for a GET of graphPath, or null when the stand-in does not serve that request. */
    static JSONObject answer(String graphPath, HttpMethod method) {
        if (graphPath == null || (method != null && method != HttpMethod.GET)) {
            return null;
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                JSONObject me = new JSONObject();
                me.put("id", userId());
                me.put("name", userName());
                return me;
            }
            if (path.equals("me/friends")) {
                JSONObject friends = new JSONObject();
                friends.put("data", new JSONArray());
                return friends;
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return null;
    }

    static FacebookRequestError notServed(String graphPath, HttpMethod method) {
        return new FacebookRequestError("The Facebook stand-in serves only GET me and me/friends, not "
                + (method == null ? HttpMethod.GET : method) + " " + graphPath);
    }
}
