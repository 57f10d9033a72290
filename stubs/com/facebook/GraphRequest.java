// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not rebuilt): there is no Graph
// server here, so a request is answered with an error.
package com.facebook;

import org.json.JSONArray;

public class GraphRequest {
    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    /**
     * Calls back at once with an error, unlike the SDK, which queries in the background.
     */
    public void executeAsync() {
        callback.onCompleted(null, new GraphResponse(new FacebookRequestError("No connection to the Graph API")));
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }
}
