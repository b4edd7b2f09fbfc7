/*
 * Shows the drafts screen. onCreate initializes the shared image loader, adds a FolderListFragment
 * built with this activity and that loader to the fragment container, centers a "My Drafts" title
 * in the toolbar, wires the back button to system back, and hides the toolbar's done button. The
 * loader must be initialized before the fragment is constructed, because the fragment receives the
 * loader instance directly.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import android.support.v7.app.AppCompatActivity;
import unnamed.FolderListFragment;
import android.support.v4.app.FragmentTransaction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DraftActivity extends AppCompatActivity {

    ImageLoader imageLoader;

    CustomTextView titleView;
    ImageButton backButton;
    ImageButton toolbarExtraButton;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private void initImageLoader() {
        // Uses a weak memory cache so bitmaps can be reclaimed, and RGB_565, which stores 2 bytes
        // per pixel instead of 4, with a 400 ms fade-in when images are shown.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400))
                        .build()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        initImageLoader();
        FolderListFragment folderListFragment = new FolderListFragment(this,imageLoader);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, folderListFragment);
        ft.commit();

        titleView = (CustomTextView) findViewById(R.id.toolbar_title_center);
        titleView.setText("My Drafts");

        // Casts to Toolbar.LayoutParams, which assumes the title view sits directly inside the
        // Toolbar; changing gravity to CENTER centers the title in the bar.
        Toolbar.LayoutParams layoutparams = (Toolbar.LayoutParams) titleView.getLayoutParams();
        layoutparams.gravity = Gravity.CENTER;
        titleView.setLayoutParams(layoutparams);

        backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(backClickListener);
        // The shared toolbar layout includes a done button, which is hidden here; nothing on this
        // screen sets a listener for it.
        toolbarExtraButton = (ImageButton) findViewById(R.id.doneBtn);
        toolbarExtraButton.setVisibility(View.GONE);
    }
}
