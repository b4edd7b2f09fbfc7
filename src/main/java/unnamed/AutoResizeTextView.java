package unnamed;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text of a sticker. After its size or text changes it sets the largest text size at which
 * every line fits inside its bounds (padding excluded), so the text shrinks when the sticker is
 * made smaller or the text longer, and follows the sticker when it is made larger. Lines are the
 * text's own line breaks; it never wraps them.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Lower bound of the search in px. Text never goes below it, even if it then overflows.
     */
    private static final float MIN_TEXT_SIZE = 8.0F;

    TextStickerListener listener;
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    /**
     * The sticker's host, the same listener the sticker and its touch listeners report to.
     */
    public void setTListener(TextStickerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only sets the flag; the fit runs in onLayout once the new bounds are known.
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Same-size calls leave the flag alone, so a plain relayout does not refit.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (needsResize) {
            // Cleared before fitText. Its setTextSize requests another layout, and that pass must
            // not search again.
            needsResize = false;
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
    }

    // Binary search, to half a pixel, for the largest size whose lines all fit width x height.
    private void fitText(int width, int height) {
        String text = getText().toString();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            return;
        }
        // Limit -1 keeps trailing empty strings, so a closing newline still counts as a line of
        // height.
        String[] lines = text.split("\n", -1);
        // A copy, so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        float low = MIN_TEXT_SIZE;
        // One line can't be taller than the box, so the height bounds the size. E.g. a 100 px box
        // searches 8 to 100.
        float high = Math.max(MIN_TEXT_SIZE, height);
        while (high - low > 0.5F) {
            float size = (low + high) / 2.0F;
            if (fits(paint, size, lines, width, height)) {
                low = size;
            } else {
                high = size;
            }
        }
        // Changes under half a pixel are skipped, so an equal result does not trigger setTextSize
        // and a relayout again.
        if (Math.abs(getTextSize() - low) >= 0.5F) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        }
    }

    private boolean fits(TextPaint paint, float size, String[] lines, int width, int height) {
        paint.setTextSize(size);
        // getFontMetricsInt(null) is the line spacing. E.g. 3 lines at 20 px need 60 px.
        if (paint.getFontMetricsInt(null) * lines.length > height) {
            return false;
        }
        for (String line : lines) {
            if (paint.measureText(line) > width) {
                return false;
            }
        }
        return true;
    }
}
