/*
 * Image awaiting selection; key is loaded as its image URI, and index stays -1 until it is picked.
 */
package unnamed;

public class PendingItem {

    public String value;
    public String key;
    public int index = -1;
}
