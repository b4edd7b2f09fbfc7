/*
 * Collects images added to the device in the last seven days from MediaStore, puts them into one
 * folder in AppState.galleryAlbums and shows them in a three-column grid through ImageGridAdapter.
 * onCreate sets up the views and calls loadWeekPhotos; tapping next runs openSelectImage, which
 * turns each selected item into a FrameInfo, stores it through MediaDbHelper when the database
 * opens, and starts SelectImageActivity in a cleared task. AppState.galleryAlbums and
 * AppState.selectedImages are shared with the adapter and the next screen, and frame ids come from
 * the PreferenceManager counter.
 */
package com.zallalix.moviemaker.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;
import com.zallalix.moviemaker.tovideo.view.RevealBackgroundView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.AppState;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import unnamed.ImageGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.MediaDbHelper;
import unnamed.VideoFolder;
import unnamed.VideoItem;

public class WeekMovieActivity extends Activity {
	
	ImageLoader imageLoader;
	
	RecyclerView recyclerView; 
	RevealBackgroundView revealView;
	
	CustomTextView titleView;
	
	ImageButton backButton, nextButton;
	
	ImageGridAdapter adapter;
	
	Context context;
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	/**
	 * Next goes straight to openSelectImage; this screen loads no ad.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openSelectImage();
		}
	};
	
	/**
	 * Uses context for the layout manager, so onCreate assigns context before calling this.
	 */
	private void setupRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.pictures_grid);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
	}
	
	/**
	 * Rebuilds AppState.galleryAlbums from MediaStore on each call. The earlier contents are cleared
	 * so folders do not pile up.
	 */
	private void loadWeekPhotos() {
		
		if(AppState.galleryAlbums.size() > 0)
		{
			AppState.galleryAlbums.clear();
		}
		
		// MediaStore DATE_ADDED is kept in seconds, so both bounds are converted from
		// milliseconds; the window is normally 7 × 86,400 = 604,800 seconds wide.
		long nowSeconds = System.currentTimeMillis() / 1000;
        long weekAgoSeconds = getOneWeekAgoMillis() / 1000;
        String nowArg = null;
        String weekAgoArg = null;
        nowArg = String.valueOf(nowSeconds);
        weekAgoArg = String.valueOf(weekAgoSeconds);
        Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // DATA gives the file path checked below, and WIDTH and HEIGHT fill the item size.
        String[] imgColumns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
		
        // Both bounds are inclusive and go in as selection arguments, so the SQL text stays fixed.
        String selection = MediaStore.Images.Media.DATE_ADDED + ">=? and " + MediaStore.Images.Media.DATE_ADDED + "<=?";
        String[] selectionArgs = {weekAgoArg, nowArg};
        // Rows come newest capture time first, so the grid starts with the most recent shot.
        String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        
        Cursor imageCursor = getContentResolver().query(imgUri, imgColumns, selection, selectionArgs, order);
        // The folder and adapter are created only when the query returned at least one row; an
        // empty result leaves galleryAlbums empty, which openSelectImage reports as "No
        // Images...".
        if(imageCursor.getCount() >= 0 && imageCursor.moveToFirst()) {
        	VideoFolder mediaFolder = null;
            int idIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
            List<VideoItem> mediaData = new ArrayList<VideoItem>();
            do {
            	VideoItem item = new VideoItem();
				int id = imageCursor.getInt(idIndex);
				// The item keeps a content Uri built from _ID rather than the file path;
				// openSelectImage stores this Uri string as the frame path.
				Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                int dataIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String path = imageCursor.getString(dataIndex);
                File file = new File(path);
                // Rows whose file no longer exists are skipped, so a folder can still be added
                // with no items when every file is missing; openSelectImage then asks for a
                // selection.
                if(file.exists()){
                	// If WIDTH cannot be parsed the item keeps width 0 and height 1; if only
                	// HEIGHT fails, the parsed width is kept with height 1.
                	int bitmapWidth = 0;
                    int bitmapHeight = 1;
                    // the height is only read when the width could be parsed
    				try {
    					bitmapWidth = Integer.parseInt(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));
        				try {
        					bitmapHeight = Integer.parseInt(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)));
                        } catch (Exception e) {
    					}
                    } catch (Exception e) {
					}

    				item.uri = contentUri;
					// position holds the MediaStore _ID, which openSelectImage copies into
					// FrameInfo.position.
					item.position = id;
					// Order -1 leaves every loaded image unselected until it is tapped;
					// openSelectImage takes only the selected ones (order >= 0).
					item.selected = -1;
					item.width = bitmapWidth;
					item.height = bitmapHeight;
                    mediaData.add(item);
                }
            } while(imageCursor.moveToNext());
            // All images go into a single folder with bucket id "0". openSelectImage reads only
            // galleryAlbums index 0.
            mediaFolder = new VideoFolder();
            mediaFolder.bucketId = "0";
			mediaFolder.videos = new ArrayList<VideoItem>();
			mediaFolder.videos.addAll(mediaData);
			AppState.galleryAlbums.add(mediaFolder);

            // The adapter is built only after the folder is in galleryAlbums.
            adapter = new ImageGridAdapter(context, imageLoader);
    		recyclerView.setAdapter(adapter);
        }
        // Reached whether or not the query had rows, so the cursor is released on both paths.
        imageCursor.close();
	}
	
	/**
	 * Subtracting seven from DAY_OF_YEAR lets Calendar roll back across month and year boundaries,
	 * so a day early in January lands in late December of the previous year. Returns epoch
	 * milliseconds for loadWeekPhotos.
	 */
	private long getOneWeekAgoMillis(){
        final Calendar now = GregorianCalendar.getInstance();
        now.setTime(new Date());
        now.add(GregorianCalendar.DAY_OF_YEAR, -7);
        return now.getTime().getTime();
    }
	
	/**
	 * Clears AppState.selectedImages and rebuilds it from items in galleryAlbums index 0 whose
	 * selected value is zero or more, giving each a fresh frame id from the PreferenceManager
	 * counter. When the database opens, each frame is also saved through MediaDbHelper; on
	 * IOException the catch builds the same list in memory only and returns. With frames present,
	 * galleryAlbums is cleared and SelectImageActivity opens in a cleared task; otherwise a toast
	 * asks for a selection, or reports no images when galleryAlbums is empty.
	 */
	private void openSelectImage(){
		// Non-cancelable while frames are built; each branch that ends in a toast or navigation
		// dismisses it first.
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
		progressDialog.setMessage("Preparing...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		MediaDbHelper mediaDbHelper = null;
		try
		{
			mediaDbHelper = new MediaDbHelper(getApplicationContext());
			mediaDbHelper.openDatabase();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			if(AppState.selectedImages.size() > 0)
			{
				AppState.selectedImages.clear();
			}
			if(AppState.galleryAlbums.size() <= 0)
			{
				progressDialog.dismiss();
				Toast.makeText(context, "No Images...", Toast.LENGTH_SHORT).show();
				return;
			}
        	int length = AppState.galleryAlbums.get(0).videos.size();
            for(int i=0; i<length; i++) 
            {
            	int fIdx = AppState.galleryAlbums.get(0).videos.get(i).selected;
            	if(fIdx >= 0)
            	{
            		FrameInfo info = new FrameInfo();      
            		info.frameId = PreferenceManager.getFrameCounter();
            		PreferenceManager.setFrameCounter(info.frameId + 1);
            		// Local frames keep the MediaStore id as position and the content Uri as path,
            		// with remote set to false.
            		info.position = AppState.galleryAlbums.get(0).videos.get(i).position;
                	info.path = AppState.galleryAlbums.get(0).videos.get(i).uri.toString();
                	info.index = -1;
                	info.remote = false;
                	info.number = fIdx;
                	info.localFile = false;
                	// Without a helper the frames are kept in memory only.
                	if(mediaDbHelper != null) mediaDbHelper.insertFrame(info);
                	AppState.selectedImages.add(info);
            	}
            }

            if(AppState.selectedImages.size() <= 0)
            {
        		progressDialog.dismiss();
        		Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            } else {
            	if(AppState.galleryAlbums.size() > 0)
        		{
            		// galleryAlbums is emptied before leaving, so a later visit reloads from
            		// MediaStore.
            		AppState.galleryAlbums.clear();
        		}
        		progressDialog.dismiss();
        		Intent intent = new Intent(WeekMovieActivity.this, SelectImageActivity.class);
        		// NEW_TASK with CLEAR_TASK replaces the current task, so back from
        		// SelectImageActivity does not come here; finish() ends this instance as well.
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		startActivity(intent);
        		finish();
            }
			// The return keeps the database path below from building the list a second time.
			return;
		}
		
		try
		{
			// selectedImages is cleared first, so repeated taps on next rebuild it instead of
			// appending.
			if(AppState.selectedImages.size() > 0)
			{
				AppState.selectedImages.clear();
			}
			// An empty galleryAlbums means the query found nothing this week, so only a toast is
			// shown.
			if(AppState.galleryAlbums.size() > 0)
        	{
        		int length = AppState.galleryAlbums.get(0).videos.size();
        		for(int i=0; i<length; i++)
        		{
        			int fIdx = AppState.galleryAlbums.get(0).videos.get(i).selected;
        			if(fIdx >= 0)
        			{
        				FrameInfo info = new FrameInfo();      
                		// With the counter at 4 and two selected items, the frames get ids 4 and 5
                		// and the counter is left at 6.
                		info.frameId = PreferenceManager.getFrameCounter();
                		PreferenceManager.setFrameCounter(info.frameId + 1);
                		info.position = AppState.galleryAlbums.get(0).videos.get(i).position;
                    	info.path = AppState.galleryAlbums.get(0).videos.get(i).uri.toString();
                    	info.index = -1;
                    	info.remote = false;
                    	info.number = fIdx;
                    	info.localFile = false;
                    	// Here the helper opened, so each selected frame is written to the
                    	// database as well as kept in selectedImages.
                    	mediaDbHelper.insertFrame(info);
                    	AppState.selectedImages.add(info);
        			}
        		}

        		if(AppState.selectedImages.size() > 0)
        		{
        			// galleryAlbums is emptied before leaving, so a later visit reloads from
        			// MediaStore.
        			if(AppState.galleryAlbums.size() > 0)
            		{
                		AppState.galleryAlbums.clear();
            		}
            		if(progressDialog != null && progressDialog.isShowing())
                	{
                		progressDialog.dismiss();
                	}
            		Intent intent = new Intent(WeekMovieActivity.this, SelectImageActivity.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            		startActivity(intent);
            		finish();
        		} else {
        			if(progressDialog != null && progressDialog.isShowing())
                	{
                		progressDialog.dismiss();
                	}
            		Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
        		}

        	} else {
        		if(progressDialog != null && progressDialog.isShowing())
            	{
            		progressDialog.dismiss();
            	}
        		Toast.makeText(context, "No Images...", Toast.LENGTH_SHORT).show();
        	}
		}
		catch(ArrayIndexOutOfBoundsException ex)
		{
			
		}
		// Closed after the main path whatever its outcome.
		if(mediaDbHelper != null) mediaDbHelper.close();
	}


	/**
	 * Configures the ImageLoader singleton with a weak memory cache plus disk caching, RGB_565
	 * bitmaps (two bytes per pixel, no alpha) and a 400 ms fade-in; loadWeekPhotos hands this
	 * instance to the grid adapter.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
		  .memoryCache(new WeakMemoryCache())
		  .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
		    .cacheInMemory(true)
		    .cacheOnDisk(true)
		    .bitmapConfig(Bitmap.Config.RGB_565)
		    .displayer(new FadeInBitmapDisplayer(400))
		    .build()
		)
		  .build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the user picks photos; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_movie_maker);
		context = WeekMovieActivity.this;
		// The loader is initialised before loadWeekPhotos builds the adapter that uses it.
		initImageLoader();
		
		revealView = (RevealBackgroundView) findViewById(R.id.revealBackgroundView);
		// The reveal animation view from the shared layout is hidden on this screen.
		revealView.setVisibility(View.GONE);
		
		titleView = (CustomTextView) findViewById(R.id.activity_title);
		titleView.setText("Weekend Photos");
		
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(backClickListener);
		
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(nextClickListener);
		
		setupRecyclerView();
		// Runs after setupRecyclerView, since it sets the adapter on recyclerView.
		loadWeekPhotos();
	}
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
