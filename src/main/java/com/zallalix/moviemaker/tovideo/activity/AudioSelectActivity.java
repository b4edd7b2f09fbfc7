/*
 * Hosts a one-page pager of audio choices whose content the adapter picks from the "mindex" intent
 * extra, and shows a search menu in the toolbar only when that extra is non-zero. Each change to
 * the search text is rebroadcast locally as a "searchmusic" intent carrying the text in "message",
 * so a receiver registered for that action can filter its list. The activity itself never reads
 * search results. Leaving through the back button or system back reports RESULT_CANCELED.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import com.zallalix.moviemaker.R;

import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.ModePagerAdapter;

public class AudioSelectActivity extends AppCompatActivity {

	Context context;
	/**
	 * Passed to ModePagerAdapter as its page count, so the pager is built with one page.
	 */
	int pageCount = 1;
	Toolbar toolbar;
	ImageButton backButton;
	ViewPager viewPager;

	ModePagerAdapter adapter;

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	private void setupViewPager(int mindex) {
		viewPager = (ViewPager)findViewById(R.id.pager);
		// The adapter receives the context field, which onCreate assigns before calling this
		// method; calling it earlier would hand the adapter null.
		adapter = new ModePagerAdapter(getSupportFragmentManager(),pageCount,context,mindex);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
	}

	private void setupBackButton() {
		backButton = (ImageButton) findViewById(R.id.backBtn);
		backButton.setOnClickListener(backClickListener);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams
				.FLAG_KEEP_SCREEN_ON);
		// Only the exact value "landscape" forces landscape orientation; any other saved ratio
		// leaves the orientation to the system.
		if (PreferenceManager.getAspectRatio().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		setContentView(R.layout.activity_audio_select);
		context = this;
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.action_search:
						// The search view is styled and given its listener each time the search
						// item is clicked, not when the menu is inflated.
						SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
						SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
						searchAutoComplete.setHintTextColor(Color.WHITE);
						searchAutoComplete.setTextColor(Color.WHITE);
						View searchplate = mSearchView.findViewById(R.id.search_plate);
						searchplate.setBackgroundColor(getResources().getColor(R.color.main_purple));
						mSearchView.setQueryHint("Search Music");
						mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
							@Override
							public boolean onQueryTextSubmit(String query) {
								// Returning false leaves submit handling to SearchView's default
								// behaviour.
								return false;
							}
							@Override
							public boolean onQueryTextChange(String newText) {
								// Every keystroke, including clearing the box to an empty string,
								// sends one broadcast with the current text.
								LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("searchmusic").putExtra("message", newText));
								return false;
							}
						});

						break;
					default:
						break;
				}
				// Returns true for every item id, so all toolbar item clicks count as handled
				// here.
				return true;
			}
		});

		setupBackButton();

		// A missing extra defaults to 0, which means no search menu and an adapter built with
		// index 0.
		int mindex = getIntent().getIntExtra("mindex",0);

		// The menu is cleared in both branches so no stale items remain; for example, mindex 2
		// inflates the search menu, while mindex 0 leaves the toolbar menu empty.
		if (mindex != 0) {
			if (toolbar.getMenu() != null) {
				toolbar.getMenu().clear();
			}
			toolbar.inflateMenu(R.menu.menu_audio_search);
		} else {
			if (toolbar.getMenu() != null) {
				toolbar.getMenu().clear();
			}
		}
		setupViewPager(mindex);
	}

	@Override
	protected void onDestroy() {
		getWindow().addFlags(WindowManager.LayoutParams
				.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
