/*
 * Shows nine remote images in a full-screen vertical pager. onCreate lifts StrictMode limits for
 * the main thread, sets up the singleton Universal Image Loader, builds the URL list and restores
 * the saved page index. It then attaches an adapter whose pages each start an asynchronous load,
 * with a progress spinner and a toast on failure. The current page is saved under STATE_POSITION
 * and read back on recreation, and onDestroy empties the loader's memory cache and stops it.
 */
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

import com.zallalix.moviemaker.R;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.support.v4.view.PagerAdapter;
import unnamed.SlideUrls;

public class ImagePagerActivity extends Activity
{
    DisplayImageOptions displayOptions;
    CustomPager pager;

    /**
     * Both screen size fields hold fallback values until onCreate overwrites them with the display
     * metrics.
     */
    int screenHeight = 960;
    @SuppressLint("NewApi")
    static StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    ImageLoader imageLoader;
    String defaultImageName = "default.jpg";
    int screenWidth = 640;

    /**
     * Configures the singleton loader with a weak-reference memory cache and with defaults of
     * memory and disk caching, RGB_565 bitmaps and a 400 ms fade-in. The per-page options passed
     * to displayImage take precedence over these defaults for the pager.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        // Set before the loader and pager start work, so StrictMode raises nothing for disk or
        // network access made on the main thread.
        StrictMode.setThreadPolicy(threadPolicy);
        initImageLoader();

        // Index 0 uses the SlideUrls prefix and the others use the fixed gallery URL; each name
        // ends in a space, the one-based index and .jpg, so index 8 ends in " 9.jpg".
        String[] imageUrls = new String[9];
        for(int i=0;i<9;i++)
        {
            if( i == 0)
            {
                imageUrls[i] = SlideUrls.firstSlidePrefix + " "+ (i+1)+".jpg";
            }
            else
            {
                imageUrls[i] = "http://images.example/gallery/ "+ (i+1)+".jpg";
            }
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // Starts at the first page unless a saved position exists.
        int pagerPosition = 0;
        if (savedInstanceState != null)
        {
            pagerPosition = savedInstanceState.getInt("STATE_POSITION");
        }
        // With these options an empty URI or a failed load shows the launcher icon, and the view
        // is cleared before each load. Images are decoded down to exactly the target view's size
        // and fade in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The layout must declare this view as a CustomPager, or the cast fails.
        pager = (CustomPager) findViewById(R.id.image_pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        pager.setCurrentItem(pagerPosition);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This transformer replaces the scaling one CustomPager installs, so pages here move at
        // full size. -position × width cancels ViewPager's horizontal slide and position × height
        // shifts the page vertically, so at position 0.5 a page sits half its height below.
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

        // Clears the singleton loader's memory cache and stops its pending tasks.
        if(imageLoader != null)
        {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreate so a recreated activity reopens the same page.
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }


    /**
     * Builds one page view per URL on demand. The inflated layout itself is the key ViewPager
     * tracks, which is why isViewFromObject compares the two directly and destroyItem simply
     * removes it.
     */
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
            // Inflated without attaching; it is inserted into the pager below and returned as the
            // page's key.
            View imageLayout = inflater.inflate(R.layout.item_image_pager, view, false);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

            // The load runs asynchronously; the listener shows the spinner when it starts and
            // hides it on success or failure.
            imageLoader.displayImage(imageUrls[position], imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    String message = null;
                    // Each listed failure type maps to a short toast message.
                    switch (failReason.getType())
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
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own across saves.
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
        event.setLocation(event.getY(), event.getX());

        // The same coordinate swap as in CustomPager, applied to touches that reach the activity
        // without being handled by a view.
        return super.onTouchEvent(event);
    }
}
