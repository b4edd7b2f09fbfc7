/*
 * Gson wrapper that maps a response's "data" array to Profile objects.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProfileResponse implements Serializable {

    @SerializedName("data")
    public List<Profile> data;

}
