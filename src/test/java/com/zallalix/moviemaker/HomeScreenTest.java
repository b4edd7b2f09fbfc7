/*
 * Drives the home activity through Robolectric and checks what a user meets. It covers the first
 * start preparing the app folder and daily schedule, the list of saved videos, each row's play,
 * share and delete buttons, and the toolbar buttons. Each test resets shared state through
 * reset(), seeds files with saveVideo when it needs videos, then builds the activity with start().
 * Activities launched by clicks are read back one at a time from the activity shadow's queue of
 * started intents. The static fields and helpers are also used by the start-rules test, so they
 * keep no state that one test leaves for the next.
 */
package com.zallalix.moviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalix.moviemaker.tovideo.activity.DraftActivity;
import com.zallalix.moviemaker.tovideo.activity.SettingsActivity;
import com.zallalix.moviemaker.tovideo.activity.TabMainActivity;
import com.zallalix.moviemaker.tovideo.activity.VideoViewActivity;
import com.zallalix.moviemaker.tovideo.imagealbumselection.MainActivity;
import com.zallalix.moviemaker.tovideo.schedular.SAlarmReceiver;
import com.zallalix.moviemaker.tovideo.schedular.SBootReceiver;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import java.io.File;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, as a user meets them: start, the list of saved videos, and each button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * Application of the current test. It is refreshed in reset() because Robolectric gives each
     * test a new application, so a value kept from an earlier test would point at an old context.
     */
    static Context app;
    /**
     * App folder named MovieMaker on external storage. Tests create seed files here, and the
     * assertions check what the home screen did to it.
     */
    static File appDir;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Shared with other test classes so their setup matches this one. It re-reads the application,
     * registers the media-store provider with it, and recomputes the folder from the current
     * external storage directory.
     */
    static void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any saveVideo call, because saveVideo adds its file through this same
        // provider.
        MediaStoreProvider.register();
        appDir = new File(Environment.getExternalStorageDirectory(), "MovieMaker");
    }

    @After
    public void tearDown() {
        // the loader is a process-wide singleton: drop its caches and context with the test's application
        ImageLoader.getInstance().destroy();
    }

    /**
     * Builds the home activity through create, start, resume and visible. It then idles the main
     * looper so runnables posted during setup have run before the caller asserts.
     */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Saves a short one-colour MP4 in the app folder (or elsewhere) and registers it as the media scanner would. */
    static Uri saveVideo(File file, int rgb, long time) throws Exception {
        file.getParentFile().mkdirs();
        // The encoder is set to 5 frames per second, and only one frame is encoded below.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
        // 64x48 RGB picture. Plane 0 holds interleaved R, G, B bytes, three per pixel, which the
        // loop fills.
        Picture picture = Picture.create(64, 48, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < data.length; i += 3) {
            // Each 0–255 channel is shifted down by 128 into the signed byte range. For 0xE04020,
            // red is 0xE0 = 224, stored as 96.
            data[i] = (byte) ((rgb >> 16 & 255) - 128);
            data[i + 1] = (byte) ((rgb >> 8 & 255) - 128);
            data[i + 2] = (byte) ((rgb & 255) - 128);
        }
        encoder.encodeNativeFrame(picture);
        encoder.finish();
        // Set after finish() so the encoder's writes cannot change the time again. The
        // newest-first assertions rely on these values.
        file.setLastModified(time);
        return MediaStoreProvider.addVideo(app, file);
    }

    /**
     * Removes the oldest unread started intent from the shadow's queue and returns its class name,
     * so consecutive calls read successive launches.
     */
    static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startPreparesAppFolder() throws Exception {
        File jpg = new File(appDir, "old.jpg");
        File png = new File(appDir, "old.png");
        // A leftover temp folder inside the app folder and one at the storage root. Start is
        // expected to remove both, along with the loose jpg and png files.
        File tmp = new File(appDir, "QyzxcTmp");
        File temp = new File(Environment.getExternalStorageDirectory(), "temp");
        tmp.mkdirs();
        temp.mkdirs();
        for (File f : new File[] {jpg, png, new File(tmp, "a.jpg"), new File(temp, "b.jpg")}) f.createNewFile();

        start();
        File theme = new File(appDir, "Themes/p_beach_1.png");
        // Polls up to 100 × 50 ms (about 5 s) until the theme file is non-empty. The loop only
        // waits; the assertion below reports if the file never fills.
        for (int i = 0; i < 100 && theme.length() == 0; i++) Thread.sleep(50);

        assertFalse(jpg.exists() || png.exists() || tmp.exists() || temp.exists());
        assertTrue(new File(appDir, "music/tone.mp3").length() > 0);
        assertTrue(theme.length() > 0);
        assertTrue(PreferenceManager.getPortraitHeight() > 0 && PreferenceManager.getPortraitWidth() > 0);
        // After a start with no stored version code, the stored code is 1.
        assertEquals(1, PreferenceManager.getVersionCode());
        // Reads the alarm that start scheduled; it must repeat daily and its pending intent must
        // target SAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(SAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Start also enables the boot receiver component explicitly.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SBootReceiver.class)));
    }

    @Test
    public void listsSavedVideosNewestFirstWithThumbnails() throws Exception {
        // Three videos with times of 1,000,000, 2,000,000 and 3,000,000 ms. The newest lies
        // outside the app folder, so only the two older ones are listed, with Birthday above Beach
        // day.
        saveVideo(new File(appDir, "Beach day.mp4"), 0xE04020, 1000000L);
        saveVideo(new File(appDir, "Birthday.mp4"), 0x2060E0, 2000000L);
        saveVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/Other.mp4"), 0x20E020, 3000000L);
        MainActivity main = start();

        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Titles are the file names without the .mp4 extension.
        assertEquals("Birthday", ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
        assertEquals("Beach day", ((TextView) list.getChildAt(1).findViewById(R.id.video_title)).getText().toString());

        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imageView1);
        // Sleeps and drains the looper up to 200 times (about 10 s) until the first row's
        // ImageView holds a BitmapDrawable.
        for (int i = 0; i < 200 && !(thumbnail.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = thumbnail.getDrawable();
        assertTrue("no thumbnail: " + drawable, drawable instanceof BitmapDrawable);
        Bitmap frame = ((BitmapDrawable) drawable).getBitmap();
        // Samples the frame's centre. The first row is Birthday, encoded as 0x2060E0, so blue must
        // be above 0xA0 and red below 0x60, which leaves room for colour drift through encoding
        // and decoding.
        int pixel = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), (pixel & 0xFF) > 0xA0 && (pixel >> 16 & 0xFF) < 0x60);
    }

    @Test
    public void tappingVideoPlaysIt() throws Exception {
        File video = new File(appDir, "Trip.mp4");
        saveVideo(video, 0xFFFFFF, 1000L);
        MainActivity main = start();

        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.imageView1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the plain file path in the videourl extra.
        assertEquals(video.getPath(), play.getStringExtra("videourl"));
    }

    @Test
    public void shareButtonOffersVideoToFacebookAndApps() throws Exception {
        File video = new File(appDir, "Trip.mp4");
        saveVideo(video, 0xFFFFFF, 1000L);
        ResolveInfo mail = new ResolveInfo();
        mail.nonLocalizedLabel = "Mail";
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.name = "org.mail.Send";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "org.mail";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), mail);
        MainActivity main = start();

        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.button2).performClick();
        // The share sheet is a dialog holding a grid of MenuItem entries.
        GridView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        assertEquals("Facebook", ((MenuItem) sheet.getAdapter().getItem(0)).getTitle());
        assertEquals("Mail", ((MenuItem) sheet.getAdapter().getItem(1)).getTitle());
        // Taps entry 1, the mail app. The resulting send intent names that app's component
        // directly and carries the video as a file URI.
        FacebookTest.tapSheetEntry(1);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new ComponentName("org.mail", "org.mail.Send"), send.getComponent());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesVideoAndShowsEmptyState() throws Exception {
        File video = new File(appDir, "Trip.mp4");
        saveVideo(video, 0xFFFFFF, 1000L);
        MainActivity main = start();

        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.button1).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // 8 dp of the 320 px wide screen
        assertEquals(8f / 320, ask.getWindow().getAttributes().horizontalMargin, 1e-6f);
        // Confirms the deletion; idling afterwards lets any follow-up work posted to the main
        // looper run before the checks.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(video.exists());
        // The media store must have lost the entry as well as the file system. Try-with-resources
        // closes the cursor.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerview).getVisibility());
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    /** The system re-creates the home screen (a language change, or a return after the app was killed): the list stays. */
    @Test
    public void recreatedHomeStillListsVideos() throws Exception {
        saveVideo(new File(appDir, "Trip.mp4"), 0xFFFFFF, 1000L);
        // recreate() destroys the activity and builds a new instance from its saved state, the
        // path a configuration change takes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, main.findViewById(R.id.empty_view).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void emptyStateShowsAndLeadsToCreator() {
        MainActivity main = start();
        View empty = main.findViewById(R.id.empty_view);
        // With no videos saved, the empty view is shown, and it is clickable itself.
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.performClick();
        assertEquals(TabMainActivity.class.getName(), started(main));
    }

    @Test
    public void createOpensPhotoSources() {
        MainActivity main = start();
        main.findViewById(R.id.create).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), intent.getComponent().getClassName());
        // The creator screen receives reveal_start_location as an array of exactly two ints.
        assertEquals(2, intent.getIntArrayExtra("reveal_start_location").length);
    }

    @Test
    public void createMoreExtraGoesStraightToCreator() {
        // With createmore set to 1, the home screen forwards to the creator during setup, without
        // any click.
        Intent intent = new Intent(app, MainActivity.class).putExtra("createmore", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(TabMainActivity.class.getName(), started(main));
    }

    @Test
    public void draftsAndSettingsOpenTheirScreens() {
        MainActivity main = start();
        main.findViewById(R.id.drafts).performClick();
        // Each started() call consumes one launch, so the second check sees only the settings
        // launch.
        assertEquals(DraftActivity.class.getName(), started(main));
        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(main));
    }

    @Test
    public void shareOffersTheApp() {
        MainActivity main = start();
        main.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the store details query for the app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zallalix.moviemaker"));
    }

    @Test
    public void rateOpensStore() {
        MainActivity main = start();
        main.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.zallalix.moviemaker"), store.getData());
    }

    @Test
    public void backEndsTheApp() {
        MainActivity main = start();
        // Back finishes the home screen and starts ExitActivity, which finishes itself as soon as
        // it is set up.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).setup().get().isFinishing());
    }
}
