/*
 * Gson model of one post: its created_time, picture and source strings, plus likes and photos as
 * data lists.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Post implements Serializable {


    @SerializedName("likes")
    public LikeList likes;

    @SerializedName("created_time")
    public String createdTime;

    @SerializedName("picture")
    public String picture;

    @SerializedName("source")
    public String source;

    @SerializedName("photos")
    public LikeList photos;


}
