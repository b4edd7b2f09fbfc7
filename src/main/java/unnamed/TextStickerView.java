/*
 * Builds a movable text sticker: this FrameLayout holds an inner layout with an AutoResizeTextView
 * and two handle ImageViews, all placed by top/left margins. init must be called after
 * construction and before every other method, since it creates the text view and the handles. In
 * init the text view gets a DragTouchListener, so dragging it moves both handles too; the right
 * handle gets a ResizeRotateTouchListener and the left a TouchUpListener. When the text's layout
 * is changed from code, updateHandlePositions puts the handles back on the text's rotated corners,
 * either at once or after a 100 ms post. The Context must implement TextStickerListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TextStickerView
        extends FrameLayout {

    AutoResizeTextView textView;
    ImageView rightHandle;
    ImageView leftHandle;
    TextStickerListener listener;
    ResizeRotateTouchListener resizeRotateListener;
    /**
     * Stays empty until setTypeface stores a path.
     */
    String fontPath = "";
    Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * posted runnable runs there.
     */
    Handler handler = new Handler();
    String placeholderText = "Some Text Here...";
    /**
     * Places the handles once. removeCallbacks then drops any copies of itself still pending, so
     * several quick posts produce a single update.
     */
    Runnable updateHandlesRunnable = new Runnable() {
        public void run() {
            TextStickerView.this.updateHandlePositions();
            TextStickerView.this.handler.removeCallbacks(TextStickerView.this.updateHandlesRunnable);
        }
    };
    DragTouchListener dragListener;
    private StickerPoint viewCenter;

    public TextStickerView(Context context, String placeholderText) {
        super(context);
        this.context = context;
        // Throws ClassCastException if the context does not implement TextStickerListener.
        this.listener = (TextStickerListener) context;
        this.placeholderText = placeholderText;
    }

    /**
     * Truncates to two decimals, like the copy in ResizeRotateTouchListener.
     */
    private float distance(StickerPoint first, StickerPoint second) {
        return (float) ((int) (100.0D * Math.sqrt((first.x - second.x) * (first.x - second.x)
                + (first.y - second.y) * (first.y - second.y)))) / 100.0F;
    }

    // Rotates point around center by the given angle in degrees.
    private StickerPoint rotatePoint(StickerPoint center, StickerPoint point, float degrees) {
        float radius = this.distance(center, point);
        double radians = degrees * 3.14159265359D / 180.0D;
        float rotatedX =
                (float) ((int) (center.x + radius * Math.cos(Math.acos((point.x - center.x) / radius) + radians)));
        double centerY = center.y;
        float rotatedY =
                (float) ((int) (Math.sin(radians + Math.acos((point.x - center.x) / radius)) * radius + centerY));
        return new StickerPoint(rotatedX, rotatedY);
    }

    /**
     * Center of the text view's laid-out, unrotated bounds, using integer halves.
     */
    private void computeCenter() {
        this.viewCenter = new StickerPoint(this.textView.getLeft() + this.textView.getWidth() / 2,
                this.textView.getTop() + this.textView.getHeight() / 2);
    }


    /**
     * Rotates the text's bottom-right and top-left corners by its current rotation and centers
     * each handle on one, 20 px back. For example, text at (100,100) sized 200x80 with no rotation
     * puts the right handle at margins (280,160) and the left at (80,80).
     */
    private void updateHandlePositions() {
        this.computeCenter();
        StickerPoint center = this.viewCenter;
        float rotation = this.textView.getRotation();
        StickerPoint bottomRight = new StickerPoint(this.textView.getLeft() + this.textView.getWidth(), this.textView.getTop() + this.textView.getHeight());
        bottomRight = this.rotatePoint(center, bottomRight, rotation);
        android.widget.FrameLayout.LayoutParams rightParams = (android.widget.FrameLayout.LayoutParams) this.rightHandle.getLayoutParams();
        rightParams.leftMargin = (int) (bottomRight.x - 20.0F);
        rightParams.topMargin = (int) (bottomRight.y - 20.0F);
        this.rightHandle.setLayoutParams(rightParams);
        StickerPoint topLeft = new StickerPoint(this.textView.getLeft(), this.textView.getTop());
        topLeft = this.rotatePoint(center, topLeft, rotation);
        android.widget.FrameLayout.LayoutParams leftParams = (android.widget.FrameLayout.LayoutParams) this.leftHandle.getLayoutParams();
        leftParams.leftMargin = (int) (topLeft.x - 20.0F);
        leftParams.topMargin = (int) (topLeft.y - 20.0F);
        this.leftHandle.setLayoutParams(leftParams);
    }

    /**
     * Sizes the text view from the placeholder's bounds at 50 px, the size init gives it. The
     * height adds 32 px to bounds.bottom + bounds.height, and the width is bounds.left +
     * bounds.width. The text sits at margins (100,100); the handles go 24 px back from its
     * bottom-right and bottom-left corners.
     */
    private void setInitParams(String text) {
        Rect bounds = new Rect();
        TextPaint paint = this.textView.getPaint();
        paint.setTextSize(50.0F);
        paint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.bottom + bounds.height() + 32;
        int width = bounds.left + bounds.width();
        LayoutParams textParams = new android.widget.FrameLayout.LayoutParams(width, height);
        textParams.leftMargin = 100;
        textParams.topMargin = 100;
        this.textView.setLayoutParams(textParams);
        LayoutParams rightParams = (LayoutParams) this.rightHandle.getLayoutParams();
        rightParams.leftMargin = width + textParams.leftMargin - 24;
        rightParams.topMargin = textParams.topMargin + height - 24;
        this.rightHandle.setLayoutParams(rightParams);
        android.widget.FrameLayout.LayoutParams leftParams = (android.widget.FrameLayout.LayoutParams) this.leftHandle.getLayoutParams();
        leftParams.leftMargin = textParams.leftMargin - 24;
        leftParams.topMargin = height + textParams.topMargin - 24;
        this.leftHandle.setLayoutParams(leftParams);
    }

    /**
     * Also clears the text background, so the sticker shows only its text.
     */
    public void hideHandles() {
        this.rightHandle.setVisibility(View.GONE);
        this.leftHandle.setVisibility(View.GONE);
        this.textView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    /**
     * Creates the inner layout, the text view and both handles, wires their touch listeners, and
     * adds everything to this view. It must run once before any other method, since they all use
     * the views made here.
     */
    public void init(int rightHandleRes, int leftHandleRes, int backgroundRes, int handleSize) {
        LayoutParams pp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(pp);
        FrameLayout ly = new FrameLayout(this.context);
        LayoutParams fp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ly.setLayoutParams(fp);
        this.textView = new AutoResizeTextView(this.context);
        this.textView.setText("" + this.placeholderText);
        this.textView.setTextColor(Color.BLACK);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50.0F);
        this.textView.setTListener(this.listener);
        this.textView.setBackgroundResource(backgroundRes);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setClickable(true);
        this.textView.setFocusable(true);
        this.textView.setFocusableInTouchMode(true);
        ly.addView(this.textView);
        this.rightHandle = new ImageView(this.context);
        // Top|left gravity, so the margins act as absolute positions in the inner layout.
        this.rightHandle.setLayoutParams(new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.LEFT));
        this.rightHandle.setBackgroundResource(rightHandleRes);
        this.rightHandle.setClickable(true);
        this.rightHandle.setFocusable(true);
        this.rightHandle.setFocusableInTouchMode(true);
        ly.addView(this.rightHandle);
        this.leftHandle = new ImageView(this.context);
        this.leftHandle.setLayoutParams(new LayoutParams(handleSize, handleSize, Gravity.TOP | Gravity.LEFT));
        this.leftHandle.setBackgroundResource(leftHandleRes);
        this.leftHandle.setClickable(true);
        this.leftHandle.setFocusable(true);
        this.leftHandle.setFocusableInTouchMode(true);
        ly.addView(this.leftHandle);
        // Must follow the handle setup, since it reads and changes the layout params set on both
        // handles above.
        this.setInitParams(this.placeholderText);

        // The right handle is passed as the handle that moves with the text and the left as the
        // mirror, so a drag shifts both.
        this.dragListener = new DragTouchListener(this.context, this.listener, this.rightHandle, this.leftHandle);

        this.textView.setOnTouchListener(this.dragListener);
        // The text view is the frame to scale and rotate, and the left handle follows its rotated
        // top-left corner.
        this.resizeRotateListener = new ResizeRotateTouchListener(this.textView, this.leftHandle);
        this.rightHandle.setOnTouchListener(this.resizeRotateListener);
        this.leftHandle.setOnTouchListener(new TouchUpListener(this.listener));
        this.addView(ly);
        // Reported only after the whole sticker is built and added.
        this.listener.onStickerAttached(this);
    }

    public void setTypeface(Typeface typeface, String fontPath) {
        this.textView.setTypeface(typeface);
        this.fontPath = fontPath;
    }

    /**
     * updateHandlePositions reads getLeft/getWidth, which come from layout, so it is posted to run
     * 100 ms later rather than right away.
     */
    public void setParamsAndRotation(FrameLayout.LayoutParams params, float rotation) {
        this.textView.setLayoutParams(params);
        this.textView.setRotation(rotation);
        this.handler.postDelayed(this.updateHandlesRunnable, 100L);
    }

    public void setText(String text) {
        this.textView.setText("" + text);
    }

    /**
     * Keeps the current text size. Width comes from the bounds of widthText and height from the
     * bounds of text, and both feed measure with UNSPECIFIED specs. The measured width and height,
     * not those bounds, become the new size. Margins keep their values, and the handles are
     * re-placed after a 100 ms post.
     */
    public void setTextAndResize(String text, String widthText) {
        LayoutParams params = (LayoutParams) this.textView.getLayoutParams();
        float textSize = this.textView.getPaint().getTextSize();
        this.textView.setText("" + text);
        Rect bounds = new Rect();
        TextPaint paint = this.textView.getPaint();
        paint.setTextSize(textSize);
        paint.getTextBounds(widthText, 0, widthText.length(), bounds);
        int width = bounds.left + bounds.width();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.bottom;
        height += bounds.height();
        this.textView.measure(0, 0);
        this.textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        width = this.textView.getMeasuredWidth();
        height = this.textView.getMeasuredHeight();
        params.width = width;
        params.height = height;
        params.leftMargin = params.leftMargin;
        params.topMargin = params.topMargin;
        this.textView.setLayoutParams(params);
        this.handler.postDelayed(this.updateHandlesRunnable, 100L);
        this.invalidate();
    }

    /**
     * The right handle's visibility stands for both, so the background is reset only when handles
     * are currently hidden.
     */
    public void showHandles(int backgroundRes) {
        if (this.rightHandle.getVisibility() == View.GONE) {
            this.textView.setBackgroundResource(backgroundRes);
            this.rightHandle.setVisibility(View.VISIBLE);
            this.leftHandle.setVisibility(View.VISIBLE);
        }

    }

    public int getTextColor() {
        // Reads the color the text paint currently draws with.
        return this.textView.getPaint().getColor();
    }

    public String getTextFontPath() {
        return this.fontPath;
    }

    public FrameLayout.LayoutParams getTextParams() {
        return (FrameLayout.LayoutParams) this.textView.getLayoutParams();
    }

    public float getTextRotation() {
        return this.textView.getRotation();
    }

    public String getTextString() {
        // Removes every occurrence of the placeholder, so text still equal to the placeholder
        // returns an empty string.
        return this.textView.getText().toString().replace(this.placeholderText, "");
    }

    /**
     * Re-places the handles at once, reading the text view's bounds from its last layout, instead
     * of posting as setParamsAndRotation does.
     */
    public void setLayoutParamsExistView(android.widget.FrameLayout.LayoutParams params) {
        this.textView.setLayoutParams(params);
        this.updateHandlePositions();
    }

}
