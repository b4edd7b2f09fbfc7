package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper holding the list of likes under "data".
 */
public class LikeList implements Serializable {

    @eqc(a = "data")
    public List<Object> data;

}
