/*
 * Robolectric tests of SettingsActivity. They check that the colour choice is stored and read back
 * by a fresh instance, how the Instagram, Facebook and Dropbox rows show and switch accounts, and
 * that the help button opens a nine-page image slider. await() polls the main looper until a
 * condition holds, for results that arrive from other threads. The account test points two system
 * properties at temporary folders and writes a profile file into one of them to change what the
 * Facebook sign-in returns. Both properties are cleared in finally so later tests do not see them.
 */
package com.zallalix.moviemaker.tovideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.facebook.AccessToken;
import com.zallalix.moviemaker.images.tovideo.slider.ImagePagerActivity;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The settings screen: the kept video settings, the accounts and the help slider. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * JUnit deletes these folders after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until the condition holds (work done on other threads posts back). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 600 rounds, about 30 s; the closing assert fails if the
        // condition never held.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs what other threads have posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void colourChoiceIsKeptAfterReopening() {
        ActivityController<SettingsActivity> first = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Black is the default choice.
        assertTrue(((RadioButton) first.get().findViewById(R.id.radio_black)).isChecked());
        first.get().findViewById(R.id.radio_white).performClick();
        // The first instance is fully destroyed, so the second can only learn the choice from
        // stored preferences.
        first.pause().stop().destroy();

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.radio_white)).isChecked());
        assertEquals(Color.WHITE, PreferenceManager.getColor());
    }

    @Test
    public void accountsAreShownAndSwitched() throws Exception {
        // Stored values stand in for accounts signed in on an earlier run.
        PreferenceManager.setInstagramUserName("ann.insta");
        PreferenceManager.setFacebookName("Ann Lee");   // signed in on an earlier run
        File graph = tmp.newFolder("facebook");
        File dropbox = tmp.newFolder("AnnBox");
        System.setProperty("moviemaker.facebook.dir", graph.getPath());
        System.setProperty("moviemaker.dropbox.dir", dropbox.getPath());
        // With no current access token, the stored Facebook name has no live sign-in behind it.
        AccessToken.setCurrentAccessToken(null);
        try {
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity settings = controller.get();
            assertEquals("ann.insta", text(settings, R.id.settings_text_insta_count));

            // Facebook: the earlier run's sign-in is signed out; signing in with no answer for the
            // profile leaves the row signed out; then the row signs in and shows the account's name;
            // tapped again, it signs out.
            assertEquals("Ann Lee", text(settings, R.id.settings_text_facebook_name));
            settings.findViewById(R.id.settings_layout_facebook).performClick();
            // The first tap signs out and clears the shown name.
            assertEquals("", text(settings, R.id.settings_text_facebook_name));
            settings.findViewById(R.id.settings_layout_facebook).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Without a profile file, signing in stores no name.
            assertEquals("", PreferenceManager.getFacebookName());
            // Profile JSON with an id and a name, which the next sign-in reads.
            Files.writeString(new File(graph, "me.json").toPath(), "{\"id\": \"7\", \"name\": \"Ann Lee\"}");
            settings.findViewById(R.id.settings_layout_facebook).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Ann Lee", text(settings, R.id.settings_text_facebook_name));
            assertEquals("Ann Lee", PreferenceManager.getFacebookName());
            // A tap while signed in signs out again.
            settings.findViewById(R.id.settings_layout_facebook).performClick();
            assertEquals("", text(settings, R.id.settings_text_facebook_name));

            // Dropbox: the row links the account in AuthActivity; back in settings, its name is shown.
            settings.findViewById(R.id.settings_layout_dropbox).performClick();
            Intent link = shadowOf(settings).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), link.getComponent().getClassName());
            // Pause and resume stand for leaving settings for the link screen and coming back.
            controller.pause();
            Robolectric.buildActivity(AuthActivity.class, link).setup();
            controller.resume();
            // Once linked, the row shows the temporary folder's name; await polls because the name
            // is posted back from another thread.
            await(() -> "AnnBox".equals(text(settings, R.id.settings_text_dropbox_name)));
            assertTrue(PreferenceManager.isDropboxLoggedIn());
        } finally {
            System.clearProperty("moviemaker.facebook.dir");
            System.clearProperty("moviemaker.dropbox.dir");
        }
    }

    @Test
    public void helpSliderPagesThroughNineImages() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.internalimage_btn_extra).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), help.getComponent().getClassName());

        ImagePagerActivity slider = Robolectric.buildActivity(ImagePagerActivity.class, help).setup().get();
        ViewPager pager = (ViewPager) slider.findViewById(2131755237);
        // The slider's adapter has nine pages.
        assertEquals(9, pager.getAdapter().getCount());
        Set<ViewGroup> pages = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            // Jumps to the page without smooth scrolling, so it is current after one idle.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // The pager keeps nearby pages as children, so each visit checks every child it holds.
            for (int c = 0; c < pager.getChildCount(); c++) {
                final ImageView image = (ImageView) pager.getChildAt(c).findViewById(R.id.image);
                // No slide can be downloaded here, so each shows the loader's failure image.
                await(() -> image.getDrawable() != null);
                assertEquals(2130903040, shadowOf(image.getDrawable()).getCreatedFromResId());
                pages.add((ViewGroup) pager.getChildAt(c));
            }
        }
        // Nine distinct page views were seen across the visits, one per image.
        assertEquals(9, pages.size());
    }
}
