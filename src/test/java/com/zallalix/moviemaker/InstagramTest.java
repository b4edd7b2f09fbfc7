/*
 * Exercises the Instagram screens against a local folder set through a system property. The folder
 * stands as the signed-in account, whose user name matches the folder's name, and its jpg files
 * are the account's photos. AsyncTasks run inline on the calling thread, so work started by a
 * click has finished when the click returns. The static selection state in AppState outlives
 * activities, so it is emptied before each test.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zallalix.moviemaker.FacebookTest.framePaths;
import static com.zallalix.moviemaker.FacebookTest.grid;
import static com.zallalix.moviemaker.FacebookTest.idle;
import static com.zallalix.moviemaker.FacebookTest.open;
import static com.zallalix.moviemaker.FacebookTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.activity.SettingsActivity;
import com.zallalix.moviemaker.tovideo.ideas.InstaMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.instagram.InstaMainActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppState;

/** Instagram: sign in and pick photos, a movie from the account's photos, the account in Settings. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so photos never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File account;

    @Before
    public void setUp() throws Exception {
        // Runs each AsyncTask's background work at once on the calling thread, so loading and
        // creating are complete when execute() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        account = tmp.newFolder("ann.insta");
        // The app reads the account folder from this property. It is cleared in tearDown so it
        // does not reach other test classes in the same JVM.
        System.setProperty("moviemaker.instagram.dir", account.getPath());
        AppState.pendingItems.clear();
        AppState.selectedImages.clear();
        AppState.selectedCount = 0;
    }

    @After
    public void tearDown() {
        System.clearProperty("moviemaker.instagram.dir");
    }

    /** Four photos, i1 the newest; returns their file:// URLs newest first. */
    private List<String> fourPhotos() throws Exception {
        List<String> urls = new ArrayList<>();
        // Each photo is a 16x16 JPEG whose modification time drops by 1 s per index: i1 is
        // 1,499,999,999,000 ms and i4 is 1,499,999,996,000 ms. That makes i1 the newest and index
        // 0 of the list.
        for (int i = 1; i <= 4; i++) {
            File photo = new File(account, "i" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            photo.setLastModified(1_500_000_000_000L - i * 1000L);
            urls.add("file://" + photo.getPath());
        }
        return urls;
    }

    private static Intent movie(String type, long from, long to) {
        // Dates travel as decimal strings. The tests pass type all with both dates 0, and all four
        // photos are listed.
        return new Intent().putExtra("type", type).putExtra("sdate", "" + from).putExtra("edate", "" + to);
    }

    @Test
    public void signInAndPickTwoPhotos() throws Exception {
        List<String> urls = fourPhotos();
        // Opened with instaidx set to 0. The grid lists all four photos, and the stored user name
        // becomes the folder's name.
        InstaMainActivity insta = open(InstaMainActivity.class, new Intent().putExtra("instaidx", 0));
        assertEquals(4, grid(insta, R.id.recyclerview_grid).getAdapter().getItemCount());
        assertEquals("ann.insta", PreferenceManager.getInstagramUserName());

        // Picks rows 2 then 0; the frames keep the tap order, not the list order.
        tap(insta, R.id.recyclerview_grid, 2, R.id.checkButton);
        tap(insta, R.id.recyclerview_grid, 0, R.id.checkButton);
        assertEquals("Photos (2)", ((TextView) insta.findViewById(R.id.insta_photoCount)).getText().toString());
        insta.findViewById(R.id.bt_create).performClick();
        idle();

        Intent next = shadowOf(insta).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // i3 then i1, in the order tapped.
        assertEquals(Arrays.asList(urls.get(2), urls.get(0)), framePaths());
    }

    /** All the account's photos come picked; the one unpicked stays out of the movie. */
    @Test
    public void movieFromAllTheAccountsPhotos() throws Exception {
        List<String> urls = fourPhotos();
        InstaMovieMakerActivity maker = open(InstaMovieMakerActivity.class, movie("all", 0, 0));
        assertEquals(4, grid(maker, R.id.pictures_grid).getAdapter().getItemCount());

        // Every photo starts picked, so tapping row 1 (i2) unpicks it. The other three go on in
        // list order: i1, i3, i4.
        tap(maker, R.id.pictures_grid, 1, R.id.select_button);
        maker.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(maker).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(urls.get(0), urls.get(2), urls.get(3)), framePaths());
    }

    @Test
    public void noPhotosAskForOneAndNoAccountCloses() throws Exception {
        // Opened without extras over an empty account folder, so the grid is empty and Create
        // shows a toast instead of starting anything.
        InstaMainActivity insta = open(InstaMainActivity.class, new Intent());
        assertEquals(0, grid(insta, R.id.recyclerview_grid).getAdapter().getItemCount());
        insta.findViewById(R.id.bt_create).performClick();
        idle();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(insta).getNextStartedActivity());

        // Clears the recorded toasts so the next check cannot pass on the earlier message.
        ShadowToast.reset();
        InstaMovieMakerActivity maker = open(InstaMovieMakerActivity.class, movie("all", 0, 0));
        maker.findViewById(R.id.btn_next).performClick();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(maker).getNextStartedActivity());

        // Points the property at a folder that does not exist; the movie maker then finishes as
        // soon as it opens.
        System.setProperty("moviemaker.instagram.dir", new File(account, "gone").getPath());
        assertTrue(open(InstaMovieMakerActivity.class, movie("all", 0, 0)).isFinishing());
    }

    /** Signing in from Settings shows the account signed in, not one shown before. */
    @Test
    public void settingsSignInShowsTheAccount() throws Exception {
        // A name stored beforehand is shown on opening. After the sign-in click, the field shows
        // the folder's account name instead.
        PreferenceManager.setInstagramUserName("old.account");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        TextView account = settings.findViewById(R.id.settings_text_insta_count);
        assertEquals("old.account", account.getText().toString());
        settings.findViewById(R.id.settings_layout_instagram).performClick();
        idle();
        assertEquals("ann.insta", account.getText().toString());
    }
}
