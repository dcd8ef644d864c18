/*
 * Stand-in for the Facebook Android SDK 4.x, written for this project (no network): a Graph
 * request, answered from the signed-in local user (see LocalGraph) instead of Facebook's servers.
 */
package com.facebook;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", callback);
    }

    /** Answers off the main thread; the callback runs on the main thread. */
    public void executeAsync() {
        new AsyncTask<Void, Void, GraphResponse>() {
            private JSONObject answer;

            @Override
            protected GraphResponse doInBackground(Void... params) {
                if (accessToken == null || accessToken.isExpired()) {
                    return new GraphResponse(null, new FacebookRequestError("No valid access token"));
                }
                answer = LocalGraph.answer(graphPath, HttpMethod.GET);
                if (answer == null) {
                    return new GraphResponse(null, LocalGraph.notServed(graphPath, HttpMethod.GET));
                }
                return new GraphResponse(answer, null);
            }

            @Override
            protected void onPostExecute(GraphResponse response) {
                if (arrayCallback != null) {
                    JSONArray data = answer == null ? null : answer.optJSONArray("data");
                    arrayCallback.onCompleted(data, response);
                }
            }
        }.execute();
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
