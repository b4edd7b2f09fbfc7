/*
 * Decides, each time the daily alarm fires, whether to post reminder notifications that open
 * NotificationIdeasActivity. onHandleIntent reads the current time, compares a per-day marker
 * stored through PreferenceManager and picks one branch by weekday, day of month and hour. A
 * matching branch stores the marker and posts one or two notifications. showNotification and
 * postIdeaNotification build the same kind of notification, with the text chosen by type and the
 * id given by the caller.
 */
package com.zallalix.moviemaker.tovideo.schedular;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zallalix.moviemaker.tovideo.R;
import com.zallalix.moviemaker.tovideo.activity.NotificationIdeasActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.util.Calendar;

import android.support.v4.app.NotificationCompat;

public class SchedulingService extends IntentService {

    private NotificationManager notificationManager;
    SAlarmReceiver alarmReceiver = new SAlarmReceiver();

    public SchedulingService() {
        super("SchedulingService");
    }

    /**
     * msgId is both the PendingIntent request code and the notification id, so posts with
     * different ids stay separate, while a repeated id replaces the earlier notification and,
     * through FLAG_UPDATE_CURRENT, its "msg" extra.
     */
    private void showNotification(String type, int msgId) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nIntent = new Intent(this, NotificationIdeasActivity.class);
        nIntent.putExtra("msg", type);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(this, msgId, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String msg = "";
        // Any type other than "weekend" and "fbmovie", "instamovie" included, gets the Instagram
        // text.
        if (type.equals("weekend")) {
            msg = "Tell this week video story to the world  !";
        } else if (type.equals("fbmovie")) {
            String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            Calendar prevMonth = Calendar.getInstance();
            prevMonth.setTimeInMillis(System.currentTimeMillis());
            // Counting back one month from today: run in March, MONTH becomes 1 and the text names
            // February; run in January, the calendar rolls back to December (11) of the previous
            // year.
            prevMonth.add(Calendar.MONTH, -1);
            msg = "Enjoy Video Story from facebook photos of " + months[prevMonth.get(Calendar.MONTH)] + " !";
        } else {
            String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            Calendar prevMonth = Calendar.getInstance();
            prevMonth.setTimeInMillis(System.currentTimeMillis());
            prevMonth.add(Calendar.MONTH, -1);
            msg = "Enjoy Video Story from instagram photos of " + months[prevMonth.get(Calendar.MONTH)] + " !";
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Video Maker")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(notifyIntent);
        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(msgId, mBuilder.build());
    }

    /**
     * Same steps as showNotification; onHandleIntent uses it with id 1 for the second notice, so
     * it does not replace the one posted with id 0.
     */
    private void postIdeaNotification(String type, int id) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent nIntent = new Intent(this, NotificationIdeasActivity.class);
        nIntent.putExtra("msg", type);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(this, id, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String msg = "";
        if (type.equals("weekend")) {
            msg = "Tell this week video story to the world  !";
        } else if (type.equals("fbmovie")) {
            String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            Calendar prevMonth = Calendar.getInstance();
            prevMonth.setTimeInMillis(System.currentTimeMillis());
            prevMonth.add(Calendar.MONTH, -1);
            msg = "Enjoy Video Story from facebook photos of " + months[prevMonth.get(Calendar.MONTH)] + " !";
        } else {
            String months[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
            Calendar prevMonth = Calendar.getInstance();
            prevMonth.setTimeInMillis(System.currentTimeMillis());
            prevMonth.add(Calendar.MONTH, -1);
            msg = "Enjoy Video Story from instagram photos of " + months[prevMonth.get(Calendar.MONTH)] + " !";
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Video Maker")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);
        mBuilder.setContentIntent(notifyIntent);
        Notification notification = mBuilder.getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Releases the wake lock taken by startWakefulService in SAlarmReceiver.onReceive, before
        // any checks run.
        SAlarmReceiver.completeWakefulIntent(intent);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar todayMarker = Calendar.getInstance();
        // clear() drops every time field, so todayMarker is 23:59:00.000 of today whatever the
        // current time is, giving each day one fixed value to compare with the stored one.
        todayMarker.clear();
        todayMarker.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        todayMarker.set(Calendar.HOUR_OF_DAY, 23);
        todayMarker.set(Calendar.MINUTE, 59);

        // At most one round of notifications per day, between 17:00 and 23:59
        if (PreferenceManager.getLastNotifiedTime() != todayMarker.getTimeInMillis()) {

            // Only the first matching branch posts: a Sunday that is the 5th gets the weekend and
            // Facebook notices, a Sunday that is the 1st gets weekend and Instagram, any other
            // Sunday only weekend, and on other days the 5th or the 1st posts Facebook or
            // Instagram alone.
            if ((Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK) && calendar.get(Calendar.DAY_OF_MONTH) == 5 && (calendar.get(Calendar.HOUR_OF_DAY) >= 17 && calendar.get(Calendar.HOUR_OF_DAY) <= 23))) {
                // The marker is stored before posting and only when a branch matches; for example,
                // after a post at 17:01 on a Sunday, a later run at 20:00 that day finds the same
                // marker and posts nothing.
                PreferenceManager.setLastNotifiedTime(todayMarker.getTimeInMillis());
                showNotification("weekend", 0);
                postIdeaNotification("fbmovie", 1);
            }else if ((Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK) && calendar.get(Calendar.DAY_OF_MONTH) == 1 && (calendar.get(Calendar.HOUR_OF_DAY) >= 17 && calendar.get(Calendar.HOUR_OF_DAY) <= 23))) {
                PreferenceManager.setLastNotifiedTime(todayMarker.getTimeInMillis());
                showNotification("weekend", 0);
                postIdeaNotification("instamovie", 1);
            } else if ((Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK) && (calendar.get(Calendar.HOUR_OF_DAY) >= 17 && calendar.get(Calendar.HOUR_OF_DAY) <= 23))) {
                PreferenceManager.setLastNotifiedTime(todayMarker.getTimeInMillis());
                showNotification("weekend", 0);
            } else if (calendar.get(Calendar.DAY_OF_MONTH) == 5 && (calendar.get(Calendar.HOUR_OF_DAY) >= 17 && calendar.get(Calendar.HOUR_OF_DAY) <= 23)) {
                PreferenceManager.setLastNotifiedTime(todayMarker.getTimeInMillis());
                showNotification("fbmovie", 0);
            } else if (calendar.get(Calendar.DAY_OF_MONTH) == 1 && (calendar.get(Calendar.HOUR_OF_DAY) >= 17 && calendar.get(Calendar.HOUR_OF_DAY) <= 23)) {
                PreferenceManager.setLastNotifiedTime(todayMarker.getTimeInMillis());
                showNotification("instamovie", 0);
            }
        }
    }
}
