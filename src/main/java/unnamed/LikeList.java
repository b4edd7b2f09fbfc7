/*
 * Gson-mapped holder for a JSON "data" array, read as untyped objects.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LikeList implements Serializable {

    @SerializedName("data")
    public List<Object> data;

}
