/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Request): graph calls answered from the account that
 * StandInAccount holds (me, me/friends, me/invitable_friends, me/likes[/page], posts to me/feed and me/photos).
 * Asked for the "picture" field (fields parameter or ?fields= in the path), each friend comes with a picture URL. */
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.StandInAccount;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Graph calls never leave the process here, whereas the real SDK sends them to the Graph API over
 * HTTP. run() builds each answer synchronously from what StandInAccount holds, and
 * executeBatchAndWait runs and delivers the requests one at a time, in order.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;
    private final Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
        this.parameters = parameters;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    public static Response executeAndWait(Request request) {
        return executeBatchAndWait(request).get(0);
    }

    public static List<Response> executeBatchAndWait(Request... requests) {
        List<Response> responses = new ArrayList<Response>();
        for (Request r : requests) {
            Response response = r.run();
            r.deliver(response);
            responses.add(response);
        }
        return responses;
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.execute();
        return task;
    }

    void deliver(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    Response run() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError(190, "No open session"), null);
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        JSONObject o = new JSONObject();
        try {
            if (method == HttpMethod.POST && (path.equals("me/feed") || path.equals("me/photos"))) {
                o.put("id", StandInAccount.newObjectId());
            } else if (method == HttpMethod.GET && path.equals("me")) {
                o.put("id", StandInAccount.id).put("name", StandInAccount.name);
            } else if (method == HttpMethod.GET && (path.equals("me/friends") || path.equals("me/invitable_friends"))) {
                boolean pictures = graphPath.matches(".*[?&]fields=[^&]*picture.*")
                        || (parameters != null && String.valueOf(parameters.getString("fields")).contains("picture"));
                JSONArray data = new JSONArray();
                for (int i = 0; i < StandInAccount.friends.length(); i++) {
                    JSONObject f = new JSONObject(StandInAccount.friends.getJSONObject(i).toString());
                    if (pictures) {
                        f.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:18090/picture/" + f.optString("id") + ".png")));
                    }
                    data.put(f);
                }
                o.put("data", data);
            } else if (method == HttpMethod.GET && (path.equals("me/likes") || path.startsWith("me/likes/"))) {
                String page = path.length() > 9 ? path.substring(9) : null;
                JSONArray data = new JSONArray();
                for (int i = 0; i < StandInAccount.likes.length(); i++) {
                    JSONObject like = StandInAccount.likes.getJSONObject(i);
                    if (page == null || page.equals(like.optString("id"))) data.put(like);
                }
                o.put("data", data);
            } else {
                return new Response(null, new FacebookRequestError(803, "Unknown path: " + graphPath), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(1, e.getMessage()), null);
        }
        return new Response(new GraphObject.Json(o), null, o.toString());
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
