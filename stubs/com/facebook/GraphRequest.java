// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for com.facebook.GraphRequest (Facebook SDK 4.x): Facebook's Graph server can't be
 * reached here, so each request is answered from a local folder that stands in for it
 * (FacebookSdk.getGraphDir(), setting "moviemaker.facebook.dir"). The answer to a request for a
 * path is the JSON file &lt;folder&gt;/&lt;path&gt;.json, the path taken without its leading "/":
 * <pre>
 *   newMeRequest          -&gt; me.json                 {"id": .., "name": ..}
 *   /me/albums            -&gt; me/albums.json          {"data": [{"id": .., "name": ..}, ..]}
 *   /&lt;album id&gt;/photos    -&gt; &lt;album id&gt;/photos.json  {"data": [{"source": .., "picture": .., ..}, ..]}
 *   /me/photos/uploaded   -&gt; me/photos/uploaded.json {"data": [{"source": .., "picture": ..,
 *                                                       "created_time": "2015-03-01T10:20:30+0000", ..}, ..]}
 * </pre>
 * The "fields" parameter is applied as the server applies it: the answer object (or each object of
 * its "data" list) keeps only the named fields and "id". A missing or unreadable file, or a file
 * holding {"error": {..}}, is an error answer: its JSON object is null, as in the SDK.
 * Answers are delivered later on the main thread, as the SDK's executeAsync does.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The token and method are ignored, so a request reads its file even with no one signed in,
     * unlike the SDK, which sends the token.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the request on the main thread once the caller has returned. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    /**
     * Each request is answered on its own, while the SDK sends them as one batch call.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    private GraphResponse answer() {
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        File file = new File(FacebookSdk.getGraphDir(), path + ".json");
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (json.has("error")) {
                Log.w("GraphRequest", graphPath + ": error answer " + json.get("error"));
                return new GraphResponse(null);
            }
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields != null) {
                List<String> kept = Arrays.asList(fields.split(","));
                JSONArray data = json.optJSONArray("data");
                if (data == null) {
                    keepFields(json, kept);
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        keepFields(data.getJSONObject(i), kept);
                    }
                }
            }
            return new GraphResponse(json);
        } catch (Exception e) {
            Log.w("GraphRequest", graphPath + ": no answer in " + file + ": " + e);
            return new GraphResponse(null);
        }
    }

    private static void keepFields(JSONObject object, List<String> fields) {
        JSONArray names = object.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            if (!name.equals("id") && !fields.contains(name)) {
                object.remove(name);
            }
        }
    }
}
