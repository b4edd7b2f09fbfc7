package com.zallalix.moviemaker;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the user backs out of the home screen. Its only content would be an exit ad, and the
 * ad stand-in never loads one, so it closes at once and the app ends.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing in onCreate closes the activity before anything is drawn.
        finish();
    }
}
