package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Response wrapper holding a list of posts under "data".
 */
public class PostResponse implements Serializable{
    @eqc(a="data")
    public List<Post>data;
}
