// Stand-in for the Facebook Android SDK 4.x (Facebook's servers can't be reached here): local sign-in, Graph answers from a local folder. See the class comment.
package unnamed;

import org.json.JSONObject;

/**
 * Stand-in for com.facebook.GraphResponse under the name SettingsActivity's callback uses. Every
 * answer the stand-in GraphRequest gives is a GraphResult, so it serves both names.
 */
public class GraphResult extends GraphResponse {

    public GraphResult(JSONObject jsonObject) {
        super(jsonObject);
    }
}
