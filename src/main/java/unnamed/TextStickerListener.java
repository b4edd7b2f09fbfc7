/*
 * Callbacks the sticker views report to their host; TextStickerView casts its Context to this type
 * to get one.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

public interface TextStickerListener{
    void onDeleteRequested();
    void onStickerAttached(TextStickerView sticker);
    void onSingleTap();
    void onDoubleTap();
    void onTapListener(View view);
    void onParamsChanged(FrameLayout.LayoutParams params);

}
