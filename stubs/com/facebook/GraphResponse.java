// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for com.facebook.GraphResponse (see GraphRequest): the answer read from the local Graph
 * folder. getJSONObject() is null for an error answer.
 */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
