/*
 * Signs in to Instagram through InstagramLoader, copies the fetched media and thumbnail URLs into
 * AppState.pendingItems and shows them in a three-column grid, then turns the chosen items into
 * FrameInfo records and hands off to SelectImageActivity. onCreate stores the date range and type
 * extras in AppState, starts loading an interstitial ad and calls connectInstagram, whose login
 * listener runs LoadPhotosTask. Tapping next shows the ad when one is ready and runs
 * openSelectImage after it closes, or runs it at once otherwise. AppState.pendingItems,
 * AppState.selectedImages and the PreferenceManager frame counter are the state shared with the
 * adapter and the next screen.
 */
package com.zallalix.moviemaker.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.IOException;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import unnamed.AppState;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.ImageSelectAdapter;
import unnamed.InstagramLoader;
import unnamed.InterstitialAdManager;
import unnamed.MediaDbHelper;
import unnamed.PendingItem;

public class InstaMovieMakerActivity extends Activity {
	// You should have your own callback URL where Instagram is going to
	// redirect the browser
	// after authentication. E.g.: http://yourcallback.com/
	public static String callbackUrl = "http://yourcallback.com/";

	/**
	 * Built in connectInstagram; LoadPhotosTask later reads its mediaUrls, thumbnailUrls and total
	 * count, so it must exist before the login callback fires.
	 */
	private InstagramLoader instagramLoader;
	
	ImageLoader imageLoader;
	
	RecyclerView recyclerView; 
	RevealBackgroundView revealView;
	
	CustomTextView titleView;
	
	ImageButton backButton, nextButton;
	
	/**
	 * Created only on the saved-token path in connectInstagram; on the authorize path it stays
	 * null, which is why LoadPhotosTask checks it before dismissing.
	 */
	ProgressDialog progressDialog = null;
	
	ImageSelectAdapter adapter;
	
	private InterstitialAdManager adManager;
	
	Context context;
	
	/**
	 * A successful login fills the grid through LoadPhotosTask; a failed one ignores the message
	 * and closes the screen, so no empty grid is left open.
	 */
	InstagramLoader.Listener instagramListener = new InstagramLoader.Listener() {
		
		@Override
		public void onLoginSuccess() {
			new LoadPhotosTask().execute();
		}
		
		@Override
		public void onLoginFailed(String message) {
			finish();
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// adManager is set by loadAd in onCreate before this listener can fire. When an ad is
			// loaded, openSelectImage is moved into the close callback so the next screen opens
			// only after the ad is dismissed.
			if(adManager.isLoaded()){
				// Show the ad (interstitial ad is ready).
				adManager.setAdListener(new AdCloseListener() {
					@Override
					public void onAdClosed() {
						openSelectImage();
					}
				});
				adManager.show();
			} else {
				// Ad wasn't ready. Continue with your app logic.
				openSelectImage();
			}
		}
	};

	/**
	 * The load starts in onCreate so the ad may be ready by the time next is tapped; if it is not,
	 * nextClickListener simply skips it.
	 */
	private void loadAd(){
		adManager = new InterstitialAdManager(this);

		adManager.setAdUnitId(getString(R.string.interstitial_ad_unit_id_small));
		AdRequest adRequest = new AdRequest.Builder().build();
		adManager.loadAd(adRequest);
	}
	
	private void connectInstagram(){

		// AppState.type must be non-null here, which onCreate ensures by reading the "type" extra
		// first. The value "all" builds a loader with zero dates and the last flag false; any
		// other value passes AppState.startDate and endDate with the flag true.
		if(AppState.type.equals("all"))
		{
			instagramLoader = new InstagramLoader(
					this, 
					"YOUR_CLIENT_ID", 
					"YOUR_CLIENT_SECRET", 
					callbackUrl, 
					false, 0, 0, false);
		}
		else
		{
			instagramLoader = new InstagramLoader(
					this, 
					"YOUR_CLIENT_ID", 
					"YOUR_CLIENT_SECRET", 
					callbackUrl, 
					false, AppState.startDate, AppState.endDate, true);
		}
		
		// The listener is attached before fetchMedia or authorize is called so their results reach
		// instagramListener.
		instagramLoader.setListener(instagramListener);
		
		// With a stored token the media fetch starts directly behind a non-cancelable dialog;
		// without one, authorize runs first and no dialog is shown.
		if (instagramLoader.hasAccessToken()) {
			progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Connecting to Instagram...");
			progressDialog.show();
			instagramLoader.fetchMedia();
		} else {
			instagramLoader.authorize();
		}
		
		
	}
	
	/**
	 * Copies the fetched Instagram URLs into AppState.pendingItems and then fills the grid.
	 */
	class LoadPhotosTask extends AsyncTask<Void, Void, Boolean> {
        
        /**
         * Runs off the UI thread. thumbnailUrls must hold at least as many entries as mediaUrls,
         * since both are read at the same index. With 20 URLs, items 0 to 15 get index 1 to 16 and
         * items 16 to 19 get -1; with 5 URLs they get 1 to 5.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Loading Photos
        	int size = instagramLoader.mediaUrls.size();
            for (int i = 0; i < size; i++) 
            {          
            	PendingItem pendingItem = new PendingItem();
            	pendingItem.value = instagramLoader.mediaUrls.get(i);
            	pendingItem.key = instagramLoader.thumbnailUrls.get(i);
            	if(i <= 15)
            	{
            		pendingItem.index = i+1;
            	} 
            	else 
            	{
            		pendingItem.index = -1;
            	}
            	AppState.pendingItems.add(pendingItem);
            }
            return true;
        }
        
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the list is emptied before the loop
            // appends and a second login does not duplicate items.
            super.onPreExecute();
        	if(AppState.pendingItems.size() > 0)
        	{
        		AppState.pendingItems.clear();
        	}
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) 
        	{
                progressDialog.dismiss();
            }
            
            // The number of items given a positive order in doInBackground, at most 16.
            PreferenceManager.setSelectedCount(Math.min(16, AppState.pendingItems.size()));
            // Worked case for the count saved above: 20 fetched URLs give 16, 5 URLs give 5. The
            // adapter is built only here, after pendingItems is complete.
            adapter = new ImageSelectAdapter(InstaMovieMakerActivity.this, imageLoader);
            recyclerView.setAdapter(adapter);
            PreferenceManager.setTotalCount(instagramLoader.getTotalCount());
            
        }
    }
	
	
	/**
	 * Uses context for the layout manager, so onCreate assigns context before calling this.
	 */
	private void setupRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.pictures_grid);
		recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
	}
	
	/**
	 * Builds AppState.selectedImages from the selected items (order >= 0). Each frame takes the next
	 * frameId from the frame counter in PreferenceManager, which is advanced by one per frame. If at
	 * least one frame exists, SelectImageActivity opens in a cleared task so this screen is not
	 * returned to. Otherwise a toast asks for a selection.
	 */
	private void openSelectImage(){
		// This local dialog shadows the field, so the connecting dialog is untouched; it is
		// non-cancelable while frames are built.
		ProgressDialog progressDialog = new ProgressDialog(context, R.style.ProgressDialogTheme);
		progressDialog.setMessage("Preparing...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		MediaDbHelper mediaDbHelper = null;
		try
		{
			// If opening the database throws IOException, the catch below builds the frame list
			// itself and, when something is selected, leaves for SelectImageActivity and returns.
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
        	int length = AppState.pendingItems.size();
            for(int i=0; i<length; i++) 
            {
            	int fIdx = AppState.pendingItems.get(i).index;
            	if(fIdx >= 0)
            	{
            		FrameInfo info = new FrameInfo();      
            		info.frameId = PreferenceManager.getFrameCounter();
            		PreferenceManager.setFrameCounter(info.frameId + 1);
                	// Remote frames carry no gallery position or index: path is the media URL from
                	// PendingItem.value and number is the item's order.
                	info.position = -1;
                	info.path = AppState.pendingItems.get(i).value.toString();
                	info.index = -1;
                	info.remote = true;
                	info.number = fIdx;
                	info.localFile = false;
                	// Without a helper the frames are kept in memory only.
                	if(mediaDbHelper != null) mediaDbHelper.insertFrame(info);
                	AppState.selectedImages.add(info);
            	}
            }

            if(AppState.selectedImages.size() > 0)
            {
            	if(AppState.pendingItems.size() > 0)
        		{
            		AppState.pendingItems.clear();
        		}
            	progressDialog.dismiss();
        		Intent intent = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
        		intent.putExtra("instaidx", 2);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		startActivity(intent);
        		// The return keeps the database path below from building the list a second time.
        		finish();
        		return;
            } else {
            	progressDialog.dismiss();
            	Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
		}
		
		// selectedImages is cleared first, so repeated taps on next rebuild the list instead of
		// appending to it.
		try
		{
			if(AppState.selectedImages.size() > 0)
			{
				AppState.selectedImages.clear();
			}
        	int length = AppState.pendingItems.size();
            for(int i=0; i<length; i++) 
            {
            	int fIdx = AppState.pendingItems.get(i).index;
            	if(fIdx >= 0)
            	{
            		FrameInfo info = new FrameInfo();      
            		// Frame ids come from a persisted counter: with the counter at 7 and three
            		// selected items, the frames get ids 7, 8 and 9 and the counter is left at 10.
            		info.frameId = PreferenceManager.getFrameCounter();
            		PreferenceManager.setFrameCounter(info.frameId + 1);
                	info.position = -1;
                	info.path = AppState.pendingItems.get(i).value.toString();
                	info.index = -1;
                	info.remote = true;
                	info.number = fIdx;
                	info.localFile = false;
                	// On this path the helper opened, so each selected frame is written to the
                	// database as well as kept in selectedImages.
                	mediaDbHelper.insertFrame(info);
                	AppState.selectedImages.add(info);
            	}
            }
		}
		catch(ArrayIndexOutOfBoundsException ex)
		{
			
		}
		// The database is closed before the toast or navigation below, so it is not left open when
		// the activity finishes.
		if(mediaDbHelper != null) mediaDbHelper.close();

        // pendingItems is emptied before leaving, so a later visit starts from a fresh fetch.
        if(AppState.selectedImages.size() > 0)
        {
        	if(AppState.pendingItems.size() > 0)
    		{
        		AppState.pendingItems.clear();
    		}
        	// The dialog may already be gone, so it is dismissed only while still showing.
        	if(progressDialog != null && progressDialog.isShowing())
        	{
        		progressDialog.dismiss();
        	}
    		Intent intent = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
    		intent.putExtra("instaidx", 2);
    		// NEW_TASK with CLEAR_TASK replaces the current task, and finish() ends this instance
    		// as well.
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
	}

	/**
	 * Configures the ImageLoader singleton with a weak memory cache plus disk caching, RGB_565
	 * bitmaps (two bytes per pixel, no alpha) and a 400 ms fade-in; LoadPhotosTask hands this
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while photos load and the user picks; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		// The "sdate" and "edate" extras must be numeric strings, since Long.parseLong throws on
		// null or other text. They and "type" go into AppState before connectInstagram reads them.
		AppState.startDate = Long.parseLong(getIntent().getStringExtra("sdate"));
		AppState.endDate = Long.parseLong(getIntent().getStringExtra("edate"));
		AppState.type = getIntent().getStringExtra("type");
		setContentView(R.layout.activity_movie_maker);
		// loadAd runs before the next button is wired, since nextClickListener reads adManager.
		loadAd();
		context = InstaMovieMakerActivity.this;
		// The loader is initialised before connectInstagram, whose task later passes it to the
		// adapter.
		initImageLoader();
		
		revealView = (RevealBackgroundView) findViewById(R.id.revealBackgroundView);
		// The reveal animation view from the shared layout is hidden on this screen.
		revealView.setVisibility(View.GONE);
		
		titleView = (CustomTextView) findViewById(R.id.activity_title);
		titleView.setText("Instagram Photos");
		
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(backClickListener);
		
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(nextClickListener);
		
		setupRecyclerView();
		connectInstagram();
	}
	
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
