/*
 * Gson model that holds a profile's id and name as strings.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

}
