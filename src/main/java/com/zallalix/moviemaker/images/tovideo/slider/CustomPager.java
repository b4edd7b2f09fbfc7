/*
 * A ViewPager that pages vertically. Touch events have their x and y swapped, so a vertical drag
 * drives the horizontal paging logic. The page transformer cancels the horizontal slide, shifts
 * each page vertically instead, and scales it down toward the edges.
 */
package com.zallalix.moviemaker.images.tovideo.slider;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomPager extends ViewPager {
    /**
     * The smallest scale a page reaches, at one full page from the centre (position ±1).
     */
    private static float minScale = 0.75f;


    public CustomPager(Context context) {
        super(context);
        initPager();
    }

    public CustomPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        this.setPageTransformer(true, new ScaleTransformer());
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    class ScaleTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // This page is way off-screen to the left.
                view.setAlpha(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);
                view.setTranslationX(-position*pageWidth);
                view.setTranslationY(position*pageHeight);
                float scaleFactor = minScale
                        + (1 - minScale) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            }  else { // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swapping the coordinates turns a vertical swipe into the horizontal one ViewPager acts
        // on.
        event.setLocation(event.getY(), event.getX());

        return super.onTouchEvent(event);
    }
}
