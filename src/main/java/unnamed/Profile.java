package unnamed;

import java.io.Serializable;

/**
 * Serializable profile holding the mapped id and name fields.
 */
public class Profile implements Serializable {

    @eqc(a = "id")
    public String id;

    @eqc(a = "name")
    public String name;

}
