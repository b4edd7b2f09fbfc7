package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the sticker's delete handle: lifting the finger on it asks the host to delete
 * the sticker.
 */
class TouchUpListener implements View.OnTouchListener {

    TextStickerListener listener;

    TouchUpListener(TextStickerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.listener.onDeleteRequested();
        }
        // Every event is consumed. Returning false on the down event would stop the up event from
        // arriving here.
        return true;
    }
}
