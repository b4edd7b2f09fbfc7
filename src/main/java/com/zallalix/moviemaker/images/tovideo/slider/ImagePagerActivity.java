package com.zallalix.moviemaker.images.tovideo.slider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import me.zhanghai.android.materialprogressbar.R;

import unnamed.BitmapSizeLimiter;
import unnamed.DisplayOptions;
import unnamed.FailReason;
import unnamed.ImageLoadListener;
import unnamed.ImageLoader;
import unnamed.ImageLoaderConfig;
import unnamed.ImageMemoryCache;
import unnamed.ImageScaleType;
import unnamed.PagerAdapter;
import unnamed.SignatureVerifier;

public class ImagePagerActivity extends Activity
{
    DisplayOptions displayOptions;
    CustomPager pager;

    int screenHeight = 960;
    @SuppressLint("NewApi")
    static StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    ImageLoader imageLoader;
    String defaultImageName = "default.jpg";
    int screenWidth = 640;

    private void initImageLoader() {
        DisplayOptions defaultOptions = new DisplayOptions.Builder()
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a(new BitmapSizeLimiter(400))
                .a();
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(getApplicationContext()).a(new ImageMemoryCache()).a(defaultOptions).a();
        imageLoader = ImageLoader.a();
        imageLoader.a(config);
    }
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2130968604);

        // Permit-all policy lets the loader or layout do disk or network work on the main thread
        // without StrictMode penalties.
        StrictMode.setThreadPolicy(threadPolicy);
        initImageLoader();

        // Nine fixed slots; the first entry is built from a different prefix than the gallery
        // entries.
        String[] imageUrls = new String[9];
        for(int i=0;i<9;i++)
        {
            if( i == 0)
            {
                imageUrls[i] = SignatureVerifier.debugSignatureHash + " "+ (i+1)+".jpg";
            }
            else
            {
                // The space before the page number is part of the URL as written.
                imageUrls[i] = "http://images.example/gallery/ "+ (i+1)+".jpg";
            }
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Restores the page index saved by onSaveInstanceState, or starts at page 0 on a fresh
        // launch.
        int pagerPosition = 0;
        if (savedInstanceState != null)
        {
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }
        // Per-page options used by instantiateItem; they replace the defaults set in
        // initImageLoader for these requests.
        displayOptions = new DisplayOptions.Builder()
                .b(2130903040)
                .c(2130903040)
                .a(true).b(true)
                .a(ImageScaleType.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a(new BitmapSizeLimiter(300))
                .a();
        pager = (CustomPager) findViewById(2131755237);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        pager.setCurrentItem(pagerPosition);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Replaces the scaling transformer that CustomPager installs, so pages here slide
        // vertically without shrinking.
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {

                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) { // This page is way off-screen to the left.
                    view.setAlpha(0);

                } else if (position <= 1) { // [-1,1]
                    view.setAlpha(1);

                    // Counteract the default slide transition
                    view.setTranslationX(-position * pageWidth);
                    // set Y position to swipe in from top
                    view.setTranslationY(position * pageHeight);

                } else { // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The loader is only created in onCreate, so this check covers a destroy that comes before
        // initialisation.
        if(imageLoader != null)
        {
            imageLoader.c();
            imageLoader.b();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // super is not called, so only the pager position is kept across recreation.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }


    class ImagePagerAdapter extends PagerAdapter {

        private String[] imageUrls;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] imageUrls)
        {
            this.imageUrls = imageUrls;
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position)
        {
            View imageLayout = inflater.inflate(2130968689, view, false);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(2131755470);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            // The progress bar is captured per page, so each callback updates the spinner of its
            // own page.
            imageLoader.a(imageUrls[position], imageView, displayOptions, new ImageLoadListener() {
                @Override
                public void a(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void a(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void a(String imageUri, View view, FailReason failReason)
                {
                    // If the fail reason matches none of the cases, the toast is shown with a null
                    // message.
                    String message = null;
                    switch (failReason.a())
                    {
                        case IO_ERROR:
                            message = "Download Error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(ImagePagerActivity.this, message, Toast.LENGTH_SHORT).show();

                    progressBar.setVisibility(View.GONE);
                }
            });

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are identified by the inflated layout itself, which instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own; the position is restored
            // by the activity instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {}
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same axis swap as CustomPager, applied to touches that reach the activity.
        event.setLocation(event.getY(), event.getX());

        return super.onTouchEvent(event);
    }
}
