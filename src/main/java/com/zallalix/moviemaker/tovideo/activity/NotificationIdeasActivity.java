/*
 * Routes a notification tap to one of three screens and closes itself at once. Any msg other than
 * "weekend" or "fbmovie", null included, goes to the Instagram screen with last month's range.
 */
package com.zallalix.moviemaker.tovideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zallalix.moviemaker.tovideo.ideas.FbMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.ideas.InstaMovieMakerActivity;
import com.zallalix.moviemaker.tovideo.ideas.WeekMovieActivity;

import java.util.Calendar;

/**
 * Opened from a reminder notification (extra "msg"): "weekend" leads to this week's photos, "fbmovie"
 * and "instamovie" to last month's Facebook or Instagram photos, as the notification text says.
 */
public class NotificationIdeasActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        Intent intent;
        if ("weekend".equals(msg)) {
            intent = new Intent(this, WeekMovieActivity.class);
        } else {
            intent = new Intent(this, "fbmovie".equals(msg) ? FbMovieMakerActivity.class : InstaMovieMakerActivity.class);
            // The range is the whole previous calendar month: on 15 March, start is 1 February
            // 00:00:00.000, end is 1 March, and edate is end minus 1 ms. Calendar.add carries
            // January back to December of the year before.
            Calendar start = Calendar.getInstance();
            start.add(Calendar.MONTH, -1);
            start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1, 0, 0, 0);
            start.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
            intent.putExtra("type", "month");
            // Both bounds are passed as millisecond strings, not longs.
            intent.putExtra("sdate", "" + start.getTimeInMillis());
            intent.putExtra("edate", "" + (end.getTimeInMillis() - 1));
        }
        startActivity(intent);
        finish();
    }
}
