/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project: a Graph object, a view of
 * its JSON. Factory.create gives one for a JSON object (as GraphObject or GraphUser).
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            return graphObjectClass.cast(new JsonGraphUser(json));
        }
    }

    /** The one implementation: a JSON object read as a GraphUser (and so as a GraphObject). */
    final class JsonGraphUser implements GraphUser {
        private final JSONObject json;

        private JsonGraphUser(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String getName() {
            return json.optString("name", null);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
