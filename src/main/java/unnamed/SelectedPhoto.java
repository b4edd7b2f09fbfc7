/*
 * Holds a picked photo's path and the order in which it was picked.
 */
package unnamed;

public class SelectedPhoto
{
  public String path;
  int order;
}
