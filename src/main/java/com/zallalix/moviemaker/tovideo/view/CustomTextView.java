package com.zallalix.moviemaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view. Layouts inflate it by class name, so it has the three inflation
 * constructors; otherwise it is a plain TextView.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this constructor for XML, so removing it makes inflation fail.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
