/*
 * One photo entry: thumbnail, path and selectionIndex, which starts at -1.
 */
package unnamed;

public class PhotoItem {
    public String   thumbnail;
    public String   path;
    public int selectionIndex = -1;
}
