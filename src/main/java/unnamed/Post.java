package unnamed;

import java.io.Serializable;

/**
 * Post with its likes, creation time, picture and source fields.
 */
public class Post implements Serializable {


    @eqc(a = "likes")
    public LikeList likes;

    @eqc(a = "created_time")
    public String createdTime;

    @eqc(a = "picture")
    public String picture;

    @eqc(a = "source")
    public String source;


}
