/*
 * Runs the album photo picker. onCreate reads the album position ("bucketid") and a pass-through
 * index ("instaidx"), slides the panel in, builds a two-tab pager whose first label follows the
 * saved aspect ratio, and shows a first-run tutorial. Back stores the album's selected count and
 * returns RESULT_OK. Done may first show a loaded interstitial, then runs CollectImagesTask to
 * turn selections from gallery albums, fbAlbums, pendingItems and dropboxImages into stored
 * frames, and then SortImagesTask to order them and open SelectImageActivity in a fresh task.
 * startPending blocks another collection after the first Done tap until an empty result resets it.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AdCloseListener;
import unnamed.AdRequest;
import android.support.v7.app.AppCompatActivity;
import unnamed.AppState;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FrameInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import unnamed.InterstitialAdManager;
import unnamed.MediaDbHelper;
import unnamed.TabPagerAdapter;

/**
 * Lets the user pick photos from one album (albumIndex, its place in AppState.galleryAlbums) in
 * two tabs, then collects every selected image across all albums into AppState.selectedImages
 * before opening SelectImageActivity.
 */
public class DisplayAlbumActivity extends AppCompatActivity {

	Context context;
	LinearLayout panelLayout;
	/**
	 * This is static so updateTitle can be called without an instance; it holds the view of the
	 * most recently bound activity, until that activity is destroyed.
	 */
	static CustomTextView titleView;

	/**
	 * Passed to TabPagerAdapter; it matches the two tab views and the positions 0 and 1 handled by
	 * the page listener.
	 */
	int tabCount = 2;
	TextView orientationTab;
	TextView allTab;
	View orientationIndicator;
	View allIndicator;
	ViewPager viewPager;

	TabPagerAdapter albumPagerAdapter;

	int albumIndex;

	ImageButton backButton;
	ImageButton doneButton;

	private InterstitialAdManager adManager;

    /**
     * Read from the intent and forwarded unchanged to SelectImageActivity once the images are
     * sorted.
     */
    int instaIndex = 0;
    /**
     * True while no collection has started. It becomes false when CollectImagesTask is launched
     * and returns to true only when that task finds no selected image.
     */
    Boolean startPending = true;

    ImageLoader imageLoader;

	/**
	 * The ad is requested at creation so it may be ready by the time Done is tapped; if it is not
	 * loaded then, Done goes straight to collection.
	 */
	private void initAds() {
		adManager = new InterstitialAdManager(this);
		adManager.setAdUnitId(getString(R.string.admob_interstitial_album));
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		adManager.loadAd(adRequest);
	}

	private void bindViews() {
		titleView = (CustomTextView)findViewById(R.id.toolbar_title_center);
		// updateTitle reads the static titleView, so the view must be assigned before the call.
		updateTitle();
		backButton = (ImageButton) findViewById(R.id.backBtn);
		doneButton = (ImageButton) findViewById(R.id.doneBtn);
		orientationTab = (TextView) findViewById(R.id.tab_orientation);
		allTab = (TextView) findViewById(R.id.tab_all);
		orientationIndicator = findViewById(R.id.tab_orientation_indicator);
		allIndicator = findViewById(R.id.tab_all_indicator);

		backButton.setOnClickListener(backClickListener);
		doneButton.setOnClickListener(doneClickListener);
		orientationTab.setOnClickListener(orientationTabClickListener);
		allTab.setOnClickListener(allTabClickListener);
	}

	/**
	 * Puts both tabs in the unselected look; callers then highlight one, which keeps exactly one
	 * tab highlighted.
	 */
	private void resetTabColors() {
		orientationTab.setTextColor(getResources().getColor(R.color.tab_left_txt_color));
		orientationIndicator.setVisibility(View.INVISIBLE);
		allTab.setTextColor(getResources().getColor(R.color.tab_left_txt_color));
		allIndicator.setVisibility(View.INVISIBLE);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The back button behaves like system back, so both paths save the album's count and
			// return RESULT_OK.
			commitSelection();
		}
	};

	View.OnClickListener orientationTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			resetTabColors();
			orientationTab.setTextColor(getResources().getColor(R.color.main_purple));
			orientationIndicator.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
		}
	};

	View.OnClickListener doneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// When an ad is loaded, collection waits until the ad is closed; otherwise it starts
			// at once. Both paths run the same block behind the startPending guard.
			if (adManager.isLoaded()) {
				adManager.setAdListener(new AdCloseListener() {
					@Override
					public void onAdClosed() {
					    // The guard stops a second Done tap from launching another
					    // CollectImagesTask while one is already running.
					    if(startPending) {
                            progressDialog = new ProgressDialog(context, R.style.AppDialog);
                            progressDialog.setMessage("Preparing...");
                            progressDialog.setCancelable(false);
                            // The dialog cannot be cancelled. It is dismissed only by
                            // SortImagesTask on success or by the empty-selection branch of
                            // CollectImagesTask.
                            progressDialog.show();

                            new CollectImagesTask().execute();

                            startPending = false;
                        }
					}
				});
				adManager.show();
			} else {
                if(startPending) {
                    progressDialog = new ProgressDialog(context, R.style.AppDialog);
                    progressDialog.setMessage("Preparing...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    new CollectImagesTask().execute();

                    startPending = false;
                }
			}
		}
	};

	View.OnClickListener allTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			resetTabColors();
			allTab.setTextColor(getResources().getColor(R.color.main_purple));
			allIndicator.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(1);
		}
	};

	/**
	 * Shared by the Done listener and both tasks, so whichever task finishes the flow can dismiss
	 * it.
	 */
	ProgressDialog progressDialog = null;

	private void setupViewPager() {
		viewPager = (ViewPager)findViewById(R.id.pager);
		albumPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),tabCount,this, imageLoader, albumIndex);
		viewPager.setAdapter(albumPagerAdapter);
		viewPager.setCurrentItem(0);
		// Keeps the tab highlight in step when the user swipes instead of tapping a tab. Any
		// position other than 0 or 1 would leave both tabs unselected.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetTabColors();
				if (position == 0) {
					orientationTab.setTextColor(getResources().getColor(R.color.main_purple));
					orientationIndicator.setVisibility(View.VISIBLE);
					albumPagerAdapter.notifyDataSetChanged();
				} else if (position == 1) {
					allTab.setTextColor(getResources().getColor(R.color.main_purple));
					allIndicator.setVisibility(View.VISIBLE);
					albumPagerAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Static so fragments can refresh the count without an activity reference; for example,
	 * selectedCount 3 shows "Photos (3)". It needs titleView to be non-null, and titleView is
	 * cleared when the bound activity is destroyed.
	 */
	public static void updateTitle() {
		titleView.setText("Photos ("+ AppState.selectedCount +")");
	}

	/**
	 * Counts this album's items whose selected value is 0 or more, since negative values mark
	 * unselected items. For example, values -1, 0 and 2 give a count of 2. It also marks the
	 * tutorial as seen, stops the image loader, and finishes with RESULT_OK.
	 */
	private void commitSelection() {
		int size,selectedCount = 0;
		// Leaving the album counts as having seen the tutorial, so it is not shown again.
		if (PreferenceManager.getTutorialState() == 0) {
			PreferenceManager.setTutorialState(1);
		}
		size = AppState.galleryAlbums.get(albumIndex).videos.size();
		for (int i=0;i<size;i++) {
			if (AppState.galleryAlbums.get(albumIndex).videos.get(i).selected >= 0) {
				selectedCount++;
			}
		}
		AppState.galleryAlbums.get(albumIndex).count = selectedCount;

		if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
        }

		setResult(RESULT_OK);
		finish();
	}

	private void animatePanelIn() {
		int size = AppState.getScreenWidth();
		// Starts the panel one screen width to the left, for example -1080 on a 1080-pixel screen,
		// then slides it to 0 over 300 ms after a 300 ms delay.
		panelLayout.setTranslationX(-size);
		panelLayout.animate().translationX(0).setDuration(300).setStartDelay(300);
	}

	private void initImageLoader() {
		// Uses a weak memory cache so bitmaps can be reclaimed under memory pressure, and RGB_565,
		// which stores 2 bytes per pixel instead of 4.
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
	public void onBackPressed() {
		commitSelection();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams
				.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_display_album);
		initAds();
		context = this;

		Intent intent = getIntent();
		// Despite the key name, the value is used as a position in AppState.galleryAlbums and
		// defaults to 0.
		albumIndex = intent.getIntExtra("bucketid", 0);
        instaIndex = intent.getIntExtra("instaidx",0);

		panelLayout = (LinearLayout) findViewById(R.id.album_panel);
		animatePanelIn();
		bindViews();
		initImageLoader();
		// Any ratio other than "square" or "portrait", including an unset one, labels the first
		// tab "ONLY LANDSCAPE".
		if(PreferenceManager.getAspectRatio().equals("square")) {
			orientationTab.setText("ONLY SQUARE");
		} else if(PreferenceManager.getAspectRatio().equals("portrait")) {
			orientationTab.setText("ONLY PORTRAIT");
		} else {
			orientationTab.setText("ONLY LANDSCAPE");
		}
		allTab.setText("ALL");
		setupViewPager();
		// Tutorial state 0 means not yet seen; tapping "Got it" or leaving the album sets it to 1.
		if (PreferenceManager.getTutorialState() == 0) {
			ViewStub stub = (ViewStub) findViewById(R.id.tutorial_stub);
			stub.inflate();
			ImageView secondCard = (ImageView) findViewById(R.id.tutorial_card_second);
			ImageView thirdCard = (ImageView) findViewById(R.id.tutorial_card_third);
			ImageView firstCard = (ImageView) findViewById(R.id.tutorial_card_first);
			final Animation firstCardAnim = AnimationUtils.loadAnimation(this, R.anim.tutorial_card_scale);
			// Scales X from 0 to full width while Y stays at 1, pivoting on the card's left edge
			// and vertical middle, so the card grows rightward; the second card pivots at 70% of
			// its width instead.
			final ScaleAnimation thirdCardAnim = new ScaleAnimation(0.0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			thirdCardAnim.setDuration(2000);
			firstCard.setAnimation(firstCardAnim);
			thirdCard.setAnimation(thirdCardAnim);
			final ScaleAnimation secondCardAnim = new ScaleAnimation(0.0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.5f);
			secondCardAnim.setDuration(2000);
			secondCardAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the second card's animation ends, all three cards restart with a 2000
					// ms start offset. Because this listener fires again at each end, the cards
					// keep looping for as long as the animations run.
					secondCardAnim.setStartOffset(2000);
					firstCardAnim.setStartOffset(2000);
					thirdCardAnim.setStartOffset(2000);
					secondCard.startAnimation(secondCardAnim);
					firstCard.startAnimation(firstCardAnim);
					thirdCard.startAnimation(thirdCardAnim);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			secondCard.setAnimation(secondCardAnim);
			ImageButton gotitbutton = (ImageButton) findViewById(R.id.tutorial_btn_gotit);
			gotitbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					findViewById(R.id.tutorial_layer).setVisibility(View.GONE);
					PreferenceManager.setTutorialState(1);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams
				.FLAG_KEEP_SCREEN_ON);
		if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.stop();
            imageLoader = null;
        }
		// Clears the static reference only if it still points at this activity's view, so a newer
		// instance that has already rebound titleView keeps its own reference.
		if (titleView == findViewById(R.id.toolbar_title_center)) {
			titleView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        try {
            // Fails when the album list is gone, which sends the user back to the album list
            String bucketId = AppState.galleryAlbums.get(albumIndex).bucketId;
            // Rebuilds the loader if it has been released.
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {
            Intent intent = new Intent(context, AlbumListActivity.class);
            // Restarts the album list as the root of a fresh task, removing this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class SortImagesTask extends AsyncTask<Void, Void, String> {
		protected String sortInBackground(Void... params) {
			// Sorts selectedImages by number in ascending order, for example 3, 0, 1 becomes 0, 1,
			// 3. Integer.compareTo avoids the overflow that subtraction could hit, and
			// Collections.sort is stable, so equal numbers keep their collection order.
			Collections.sort(AppState.selectedImages, new Comparator<FrameInfo>() {
				public int compareByIndex(FrameInfo o1, FrameInfo o2) {
					return (Integer.valueOf(o1.getNumber())).compareTo(o2.getNumber());
				}

				@Override
				public int compare(FrameInfo o1, FrameInfo o2) {
					return compareByIndex(o1, o2);
				}
			});
			return null;
		}

		@Override
		protected String doInBackground(Void... params) {
			return sortInBackground(params);
		}

		protected void onSorted(String result) {
			// onPostExecute delegates here, so the superclass hook is called from this method
			// instead.
			super.onPostExecute(result);

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


			Intent intent = new Intent(DisplayAlbumActivity.this, SelectImageActivity.class);
			intent.putExtra("instaidx",instaIndex);
            // SelectImageActivity starts as the root of a new task with the old stack cleared, so
            // going back from it cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onPostExecute(String result) {
			onSorted(result);
		}
	}

	class CollectImagesTask extends AsyncTask<Void, Void, String> {
		/**
		 * Opened in onPreExecute on the UI thread, used in the background, and closed in
		 * onCollected on both the success and the empty branch.
		 */
		MediaDbHelper dbhelper = null;

		private CollectImagesTask() {}

		/**
		 * Converts every image with number >= 0 from all four sources into a FrameInfo and stores
		 * it both in the database and in selectedFrames. Each frame takes the next value of the
		 * persistent image counter as its frameId, so frame ids keep increasing across runs.
		 */
		protected String collectInBackground(Void... params) {
			try {
				FrameInfo frameInfo;
				int noOfAlbums, noOfAlbumImages;
				int noOfAlbums1, noOfAlbumImages1;

				noOfAlbums1 = AppState.galleryAlbums.size();
				// Gallery items keep their position and use their uri as the path; they are marked
				// neither remote nor a local file.
				for (int k = 0; k < noOfAlbums1; k++) {
					noOfAlbumImages1 = AppState.galleryAlbums.get(k).videos.size();
					for(int l = 0; l < noOfAlbumImages1;l++) {
						int number = AppState.galleryAlbums.get(k).videos.get(l).selected;
						if (number >= 0) {
							frameInfo = new FrameInfo();
							// The counter is read and then written once per frame; for example, a
							// counter at 10 with three selections gives frame ids 10, 11 and 12
							// and leaves the counter at 13.
							frameInfo.frameId = PreferenceManager.getFrameCounter();

							PreferenceManager.setFrameCounter(frameInfo.frameId+1);
							frameInfo.position = AppState.galleryAlbums.get(k).videos
									.get(l).position;

							frameInfo.path = AppState.galleryAlbums.get(k).videos
									.get(l).uri.toString();
							frameInfo.index = -1;
							frameInfo.remote = false;
							frameInfo.number = number;
							frameInfo.localFile = false;
							dbhelper.insertFrame(frameInfo);
							AppState.selectedImages.add(frameInfo);
						}
					}
				}

				// fbAlbums photos become remote frames with position -1. Each collected photo's
				// selectionIndex is reset to -1 and its album count set to 0, because fbAlbums is
				// not cleared afterwards.
				noOfAlbums = AppState.fbAlbums.size();

				for (int i = 0; i < noOfAlbums; i++) {

					noOfAlbumImages = AppState.fbAlbums.get(i).photos.size();

					for (int j = 0; j < noOfAlbumImages; j++) {
						int number = AppState.fbAlbums.get(i).photos.get(j).selectionIndex;
						if (number >= 0) {
							frameInfo = new FrameInfo();
							frameInfo.frameId = PreferenceManager.getFrameCounter();

							PreferenceManager.setFrameCounter(frameInfo.frameId+1);
							frameInfo.position = -1;
							frameInfo.path = AppState.fbAlbums.get(i).photos.get(j).path.toString();
							frameInfo.index = -1;
							frameInfo.remote = true;
							frameInfo.number = number;
							frameInfo.localFile = false;
							dbhelper.insertFrame(frameInfo);
							AppState.selectedImages.add(frameInfo);
							AppState.fbAlbums.get(i).photos.get(j).selectionIndex = -1;
							AppState.fbAlbums.get(i).count = 0;
						}
					}
				}
				// pendingItems use their value as the path and are marked remote. Their index is
				// reset to -1 because this list is not cleared afterwards.
				int noOfAlbumImages2 = AppState.pendingItems.size();
				for (int j = 0; j < noOfAlbumImages2; j++) {
					int number = AppState.pendingItems.get(j).index;
					if (number >= 0) {
						frameInfo = new FrameInfo();
						frameInfo.frameId = PreferenceManager.getFrameCounter();

						PreferenceManager.setFrameCounter(frameInfo.frameId+1);
						frameInfo.position = -1;
						frameInfo.path = AppState.pendingItems.get(j).value;
						frameInfo.index = -1;
						frameInfo.remote = true;
						frameInfo.number = number;
						frameInfo.localFile = false;
						AppState.pendingItems.get(j).index = -1;
						dbhelper.insertFrame(frameInfo);
						AppState.selectedImages.add(frameInfo);
					}
				}
				// dropboxImages become frames marked as local files, with their order used as the
				// number; the list itself is cleared in onCollected when anything was collected.
				int noOfAlbumImages3 = AppState.dropboxImages.size();
				for (int j = 0; j < noOfAlbumImages3; j++) {
					int number = AppState.dropboxImages.get(j).order;
					if (number >= 0) {
						frameInfo = new FrameInfo();
						frameInfo.frameId = PreferenceManager.getFrameCounter();

						PreferenceManager.setFrameCounter(frameInfo.frameId+1);
						frameInfo.position = -1;
						frameInfo.path = AppState.dropboxImages.get(j).filePath;
						frameInfo.index = -1;
						frameInfo.remote = false;
						frameInfo.number = number;
						frameInfo.localFile = true;
						dbhelper.insertFrame(frameInfo);
						AppState.selectedImages.add(frameInfo);
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {

			}
			return null;
		}

		protected void onCollected(String result) {
			// On success, clears galleryAlbums, dropboxImages, imageList and pendingFolders, which
			// drops those selections now that they exist as frames.
			if (AppState.selectedImages.size() > 0) {
				if (AppState.galleryAlbums.size() > 0) {
					AppState.galleryAlbums.clear();
				}
				if (AppState.dropboxImages.size() > 0) {
					AppState.dropboxImages.clear();
				}
				if (AppState.imageList.size() > 0) {
					AppState.imageList.clear();
				}
				if (AppState.pendingFolders.size() > 0) {
					AppState.pendingFolders.clear();
				}

				if (dbhelper != null) {
					dbhelper.close();
				}

				// Sorting runs as a second task, and the progress dialog stays up until that task
				// finishes.
				new SortImagesTask().execute();
			} else {
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
				if (dbhelper != null) {
					dbhelper.close();
				}
				// Nothing was collected: the dialog is dismissed, the user is told, and
				// startPending is reset so Done can be tried again.
				Toast.makeText(context, "Select At Least One Image", Toast.LENGTH_SHORT).show();
				startPending = true;
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return collectInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCollected(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				dbhelper = new MediaDbHelper(context);
				dbhelper.openDatabase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
