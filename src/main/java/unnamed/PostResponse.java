/*
 * Gson wrapper that maps a response's "data" array to Post objects.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PostResponse implements Serializable{
    @SerializedName("data")
    public List<Post>data;
}
