/*
 * Wraps Gravity calls so that layout direction is applied on API 17 and above and dropped on older
 * releases.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

public final class GravityUtil
{
  public static int resolveGravity(int gravity, int layoutDirection)
  {
    if (Build.VERSION.SDK_INT >= 17)
      gravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
    else
      // without layout direction support the relative-direction flag is cleared
      gravity &= ~Gravity.RELATIVE_LAYOUT_DIRECTION;
    return gravity;
  }

  public static void applyGravity(int gravity, int width, int height, Rect container, Rect outRect, int layoutDirection)
  {
    if (Build.VERSION.SDK_INT >= 17)
    {
      // Resolves start and end against the given direction, then places the width-by-height box
      // inside the container.
      Gravity.apply(gravity, width, height, container, outRect, layoutDirection);
      return;
    }
    Gravity.apply(gravity, width, height, container, outRect);
  }
}
