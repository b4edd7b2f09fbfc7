/*
 * Wraps a list of MediaItem entries in its public items field.
 */
package unnamed;

import java.util.ArrayList;

public class ItemList {
    public ArrayList<MediaItem> items;
}
