/*
 * Checks the rules behind the home screen's start, using HomeScreenTest's reset and start helpers.
 * These are what a stored version code changes, that layout sizes are computed only while none are
 * stored, that a missing asset file is written again, and that leftover selection state is
 * cleared. Each test seeds PreferenceManager, AppState or the app folder, starts the home activity
 * and inspects the result.
 */
package com.zallalix.moviemaker;

import static com.zallalix.moviemaker.HomeScreenTest.appDir;
import static com.zallalix.moviemaker.HomeScreenTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppState;

/** The rules the home screen's start rests on: the version-code step, the one-time layout sizes, the asset refill. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartRulesTest {

    @Before
    public void setUp() throws Exception {
        HomeScreenTest.reset();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    /**
     * Returns null when start scheduled no alarm. Only null-ness is checked, hence the Object
     * type.
     */
    private Object alarm() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
    }

    /**
     * An empty file in the themes folder that the app did not write. It shows whether start wipes
     * the folder.
     */
    private File customTheme() throws Exception {
        File custom = new File(appDir, "Themes/custom.png");
        custom.getParentFile().mkdirs();
        custom.createNewFile();
        return custom;
    }

    /**
     * Waits up to 100 × 50 ms (about 5 s) for a file that is filled after start returns, and stops
     * as soon as the file has any bytes.
     */
    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && file.length() == 0; i++) Thread.sleep(50);
    }

    @Test
    public void sameVersionCodeSchedulesNothingAndKeepsThemes() throws Exception {
        // The stored code equals the 1 that a fresh start writes, so no alarm is scheduled and the
        // themes are left alone.
        PreferenceManager.setVersionCode(1);
        File custom = customTheme();
        start();
        assertNull(alarm());
        assertTrue(custom.exists());
    }

    @Test
    public void newVersionRenewsThemes() throws Exception {
        // A different stored code, 5, clears the themes folder, and the theme assets are written
        // again.
        PreferenceManager.setVersionCode(5);
        File custom = customTheme();
        start();
        File theme = new File(appDir, "Themes/n_beach_1.png");
        waitFor(theme);
        assertFalse(custom.exists());
        assertTrue(theme.length() > 0);
    }

    @Test
    public void newVersionAfter33KeepsThemes() throws Exception {
        // Stored code 33 also differs, yet the themes stay; the code is still set to 1 afterwards.
        PreferenceManager.setVersionCode(33);
        File custom = customTheme();
        start();
        assertTrue(custom.exists());
        assertEquals(1, PreferenceManager.getVersionCode());
    }

    @Test
    public void layoutSizesComputedOnceFromScreen() {
        start();
        // default screen 320x470 px at density 1: 470 - 2 * 56 (action bar) - 16 = 342; 342 * 320 / 470 = 232.8
        assertEquals(342, PreferenceManager.getPortraitHeight());
        assertEquals(232, PreferenceManager.getPortraitWidth());
        // The square size is the full screen width, 320.
        assertEquals(320, PreferenceManager.getSquareSize());

        // Once stored, the sizes are not recomputed: a second start keeps 500 and 300.
        PreferenceManager.setPortraitHeight(500);
        PreferenceManager.setPortraitWidth(300);
        start();
        assertEquals(500, PreferenceManager.getPortraitHeight());
        assertEquals(300, PreferenceManager.getPortraitWidth());
    }

    @Test
    public void musicRefilledWhenItsFileIsGone() throws Exception {
        File music = new File(appDir, "music");
        music.mkdirs();
        // The music folder exists but holds only .nomedia, so the refill depends on the tone file
        // itself, not on the folder.
        new File(music, ".nomedia").createNewFile();
        start();
        File tone = new File(music, "tone.mp3");
        waitFor(tone);
        assertTrue(tone.length() > 0);
    }

    @Test
    public void returningHomeClearsTheLastSelection() {
        // Leftovers of an earlier editing session in static state and preferences; starting home
        // resets all four.
        AppState.selectedPaths.add("/sdcard/DCIM/a.jpg");
        AppState.currentPosition = 4;
        PreferenceManager.setMusicPosition(3);
        PreferenceManager.setVideoSaved(true);
        start();
        assertTrue(AppState.selectedPaths.isEmpty());
        assertEquals(0, AppState.currentPosition);
        assertEquals(0, PreferenceManager.getMusicPosition());
        assertFalse(PreferenceManager.isVideoSaved());
    }
}
