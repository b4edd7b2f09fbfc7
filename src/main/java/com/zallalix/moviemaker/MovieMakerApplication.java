package com.zallalix.moviemaker;

import android.app.Application;

import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

/** The app's start: gives the settings their Context before any screen reads them. */
public class MovieMakerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so settings are ready.
        PreferenceManager.init(this);
    }
}
