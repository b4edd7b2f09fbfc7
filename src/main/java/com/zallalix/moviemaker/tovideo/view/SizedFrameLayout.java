package com.zallalix.moviemaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The photo editor's canvas: a FrameLayout that the editor sizes to the output frame and draws
 * into a bitmap of that size.
 */
public class SizedFrameLayout extends FrameLayout {

    public SizedFrameLayout(Context context) {
        super(context);
    }

    /**
     * Used when inflated from XML. This class sets no size of its own; the editor sizes it
     * afterwards.
     */
    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
