package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Response wrapper holding a list of profiles under "data".
 */
public class ProfileResponse implements Serializable {

    @eqc(a = "data")
    public List<Profile> data;

}
