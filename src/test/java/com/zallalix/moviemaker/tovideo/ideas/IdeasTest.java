/*
 * Walks each reminder from the notification screen to the photo screen it opens, and on to
 * SelectImageActivity. Each test taps a reminder through NotificationIdeasActivity and checks the
 * activity it starts and the extras it passes. It then builds that activity against local photos
 * and presses its next or done button. The Facebook and Instagram tests point a system property at
 * a temporary folder and clear it in finally, so later tests are not affected. The week test
 * registers images through MediaStoreProvider. The results are read from the static lists
 * AppState.pendingItems and AppState.selectedImages, which carry over between tests.
 */
package com.zallalix.moviemaker.tovideo.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zallalix.moviemaker.MediaStoreProvider;
import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.NotificationIdeasActivity;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.LayoutCalculator;

/** The screens a reminder notification leads to. */
@RunWith(RobolectricTestRunner.class)
public class IdeasTest {

    /**
     * One day in milliseconds, 86,400,000; the week test subtracts multiples of it from the
     * current time to date its photos.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps a reminder: NotificationIdeasActivity with its "msg", and the screen it starts. */
    private static Intent tap(String msg) {
        // setup() runs the activity through create, start and resume.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), NotificationIdeasActivity.class);
        Activity ideas = Robolectric.buildActivity(NotificationIdeasActivity.class,
                notification.putExtra("msg", msg)).setup().get();
        // Returns the intent the notification screen fired, or null if it started nothing.
        return shadowOf(ideas).getNextStartedActivity();
    }

    /**
     * Formats a time in the Graph style, for example 2025-02-01T00:00:00+0000. Locale.US keeps the
     * digits ASCII, and Z writes the zone offset.
     */
    private static String graphTime(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(c.getTime());
    }

    @Test
    public void facebookIdeaShowsLastMonthsPhotos() throws Exception {
        Intent fb = tap("fbmovie");
        assertEquals(FbMovieMakerActivity.class.getName(), fb.getComponent().getClassName());
        // Builds midnight on the 1st of the previous month; in January, add(MONTH, -1) rolls back
        // to December of the year before.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        // set(y, m, d, h, min, s) leaves the milliseconds as they were, so they are zeroed here.
        first.set(Calendar.MILLISECOND, 0);
        // next is midnight on the 1st of the current month. edate is one millisecond before it, so
        // the range runs from the first to the last millisecond of last month.
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        assertEquals("month", fb.getStringExtra("type"));
        assertEquals("" + first.getTimeInMillis(), fb.getStringExtra("sdate"));
        assertEquals("" + (next.getTimeInMillis() - 1), fb.getStringExtra("edate"));

        // The Facebook stand-in's account: one photo at each end of last month, one this month.
        File graph = tmp.newFolder("facebook");
        new File(graph, "me/photos").mkdirs();
        // lastDay is one second before next, the last second of last month, so it lies inside the
        // range, while photo b at next lies just outside.
        Calendar lastDay = (Calendar) next.clone();
        lastDay.add(Calendar.SECOND, -1);
        // The listing order is a, b, c; the expected result a, c keeps that order with b dropped.
        Files.writeString(new File(graph, "me/photos/uploaded.json").toPath(), "{\"data\": ["
                + "{\"source\": \"http://f/a.jpg\", \"picture\": \"http://f/a_s.jpg\", \"created_time\": \"" + graphTime(first) + "\"},"
                + "{\"source\": \"http://f/b.jpg\", \"picture\": \"http://f/b_s.jpg\", \"created_time\": \"" + graphTime(next) + "\"},"
                + "{\"source\": \"http://f/c.jpg\", \"picture\": \"http://f/c_s.jpg\", \"created_time\": \"" + graphTime(lastDay) + "\"}]}");
        // The screen reads me/photos/uploaded.json under this folder.
        System.setProperty("moviemaker.facebook.dir", graph.getPath());
        // Clears any token an earlier test left, so the screen starts with no signed-in user.
        AccessToken.setCurrentAccessToken(null);
        try {
            Activity screen = Robolectric.buildActivity(FbMovieMakerActivity.class, fb).setup().get();
            // Runs the tasks posted to the main thread so the loaded photos reach the adapter.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
            assertEquals("http://f/a.jpg", AppState.pendingItems.get(0).key);
            assertEquals("http://f/c.jpg", AppState.pendingItems.get(1).key);
            // Both are preselected, so done makes them the frames.
            screen.findViewById(R.id.doneBtn).performClick();
            assertEquals(SelectImageActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(2, AppState.selectedImages.size());
            // The selected frame keeps the "picture" URL, not the "source" URL used as the pending
            // key.
            assertEquals("http://f/a_s.jpg", AppState.selectedImages.get(0).path);
        } finally {
            System.clearProperty("moviemaker.facebook.dir");
        }
    }

    @Test
    public void instagramIdeaShowsLastMonthsPhotos() throws Exception {
        Intent insta = tap("instamovie");
        assertEquals(InstaMovieMakerActivity.class.getName(), insta.getComponent().getClassName());
        // sdate and edate arrive as millisecond counts written as strings.
        long sdate = Long.parseLong(insta.getStringExtra("sdate"));
        long edate = Long.parseLong(insta.getStringExtra("edate"));
        // The Instagram stand-in's account: photos at each end of that range and just after it.
        File account = tmp.newFolder("ann.insta");
        // sdate and edate lie inside the range and edate + 1 lies just outside it, so two of the
        // three files should be listed.
        long[] times = {sdate, edate, edate + 1};
        for (int i = 0; i < 3; i++) {
            new File(account, "i" + i + ".jpg").createNewFile();
            // The modification time is what places each file inside or outside the range.
            new File(account, "i" + i + ".jpg").setLastModified(times[i]);
        }
        System.setProperty("moviemaker.instagram.dir", account.getPath());
        try {
            Activity screen = Robolectric.buildActivity(InstaMovieMakerActivity.class, insta).setup().get();
            final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pictures_grid);
            // Polls for up to 200 × 50 ms = 10 s until an adapter is set, idling the main looper
            // each time so that a posted result can run.
            for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, grid.getAdapter().getItemCount());
            assertEquals("file://" + new File(account, "i1.jpg"), AppState.pendingItems.get(0).value);
            assertEquals("file://" + new File(account, "i0.jpg"), AppState.pendingItems.get(1).value);
            // Nothing was picked by hand, yet two images follow, so both photos start out
            // selected.
            screen.findViewById(R.id.btn_next).performClick();
            assertEquals(SelectImageActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals(2, AppState.selectedImages.size());
        } finally {
            System.clearProperty("moviemaker.instagram.dir");
        }
    }

    @Test
    public void weekMovieTakesThePhotosOfTheLastSevenDays() throws Exception {
        // Registers the provider so that media queries on the content resolver reach it.
        MediaStoreProvider.register();
        long now = System.currentTimeMillis();
        Uri[] uris = new Uri[3];
        // Ages of 1, 6 and 8 days: only the first two fall within the last seven days.
        long[] ages = {DAY, 6 * DAY, 8 * DAY};
        for (int i = 0; i < 3; i++) {
            File photo = tmp.newFile("p" + i + ".png");
            // Writes a real 64×48 PNG whose size matches the one given to addImage.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
            photo.setLastModified(now - ages[i]);
            uris[i] = MediaStoreProvider.addImage(RuntimeEnvironment.getApplication(), photo, 64, 48);
        }
        // selectedImages is static, so images left by another test are cleared first.
        AppState.selectedImages.clear();

        Intent weekend = tap("weekend");
        assertEquals(WeekMovieActivity.class.getName(), weekend.getComponent().getClassName());
        Activity week = Robolectric.buildActivity(WeekMovieActivity.class, weekend).setup().get();
        RecyclerView grid = (RecyclerView) week.findViewById(R.id.pictures_grid);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Nothing picked yet: next only asks for a selection.
        week.findViewById(R.id.btn_next).performClick();
        assertNull(shadowOf(week).getNextStartedActivity());
        for (int i = 0; i < 2; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.select_button).performClick();
        }
        // Runs what the select clicks posted before next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        week.findViewById(R.id.btn_next).performClick();

        Intent next = shadowOf(week).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, AppState.selectedImages.size());
        for (int i = 0; i < 2; i++) {
            // path is the content URI, and position is its numeric id taken from the last path
            // segment, in the order the photos were added.
            assertEquals(uris[i].toString(), AppState.selectedImages.get(i).path);
            assertEquals(Long.parseLong(uris[i].getLastPathSegment()), AppState.selectedImages.get(i).position);
        }
        LayoutCalculator.calculateLayout(56);   // frame size, as the launcher computes it on first start
        Activity select = Robolectric.buildActivity(SelectImageActivity.class, next).setup().get();
        assertEquals("Photos (2)", ((TextView) select.findViewById(R.id.count_label)).getText().toString());
    }
}
