/*
 * Stand-in for the Facebook Android SDK 3.x, written for this project (no network): a Graph request,
 * answered from the signed-in local user (see LocalGraph) instead of Facebook's servers.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers Graph requests through RequestAsyncTask and LocalGraph, with run giving the answer and
 * complete passing it to the callback. The parameters Bundle given to the constructor is dropped
 * in this stub, unlike the Facebook SDK, which sends those parameters with the request, so any
 * fields or limits a caller asks for do not change the answer.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback == null) {
                    return;
                }
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public final RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.execute();
        return task;
    }

    /** Answers the request (run off the main thread by RequestAsyncTask). */
    Response run() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("Session is not open"));
        }
        JSONObject answer = LocalGraph.answer(graphPath, httpMethod);
        if (answer == null) {
            return new Response(null, LocalGraph.notServed(graphPath, httpMethod));
        }
        return new Response(GraphObject.Factory.create(answer, GraphObject.class), null);
    }

    void complete(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
