/* Stand-in for the Facebook Android SDK 3.x (com.facebook.Response): the answer of a stand-in graph call. */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;
    private final String raw;

    Response(GraphObject graphObject, FacebookRequestError error, String raw) {
        this.graphObject = graphObject;
        this.error = error;
        this.raw = raw;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return raw;
    }
}
