/*
 * Checks the daily reminder alarm, the boot receiver and the day rules of SchedulingService on a
 * clock the tests set. Each alarm round calls SAlarmReceiver, runs the service it starts, and
 * reads each posted notification's "msg" extra from its content intent. setUp resets the last
 * notified time to 0, so no earlier round suppresses reminders. Because the clock only moves
 * forward, each test sets its dates in increasing order. The tests expect the following: Sunday
 * from 17:00 gives "weekend", the 1st gives "instamovie", the 5th gives "fbmovie", and a second
 * round on the same day posts nothing.
 */
package com.zallalix.moviemaker.tovideo.schedular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily alarm, the boot receiver and the day rules of SchedulingService, on fixed dates. */
@RunWith(RobolectricTestRunner.class)
// Instrumenting the package sends its System.currentTimeMillis() calls to Robolectric's settable clock.
@Config(instrumentedPackages = "com.zallalix.moviemaker.tovideo.schedular")
public class ReminderTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this reset, a notification sent in an earlier test would count as already sent
        // today.
        PreferenceManager.setLastNotifiedTime(0);
    }

    /** Sets the wall clock (System.currentTimeMillis in app code); it only moves forward. */
    private static void setClock(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0; for example, (2025,
        // MARCH, 3, 9) is 09:00:00.000.
        c.clear();
        c.set(year, month, day, hour, 0);
        // The assertion fails if a test sets a time earlier than the current clock.
        assertTrue(SystemClock.setCurrentTimeMillis(c.getTimeInMillis()));
    }

    /** The alarm broadcast as the system delivers it: receiver, then the service it starts. */
    private List<String> alarmRound() {
        // Removes earlier notifications so that only this round's are returned.
        notifications.cancelAll();
        new SAlarmReceiver().onReceive(app, new Intent(app, SAlarmReceiver.class));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        // Calls onHandleIntent directly on the test thread, so the notifications are posted before
        // the method returns.
        Robolectric.buildService(SchedulingService.class, service).create().get().onHandleIntent(service);
        List<String> posted = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // The saved intent is the one wrapped in the notification's PendingIntent; its "msg"
            // names the reminder.
            posted.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("msg"));
        }
        return posted;
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Fails unless exactly one alarm is scheduled.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    @Test
    public void schedulingSetsDailyAlarmAt1701AndEnablesBootReceiver() {
        setClock(2025, Calendar.MARCH, 3, 9);
        new SAlarmReceiver().scheduleAlarm(app);
        // Scheduling twice must still leave one alarm, which onlyAlarm checks: the second call
        // replaces the first rather than adding another.
        new SAlarmReceiver().scheduleAlarm(app);

        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        // With the clock at 09:00 on the 3rd, the first trigger is 17:01 on the same day,
        // repeating daily.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(3, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, at.get(Calendar.MINUTE));
        assertEquals(SAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Scheduling also enables SBootReceiver, so the alarm can be set again after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SBootReceiver.class)));
    }

    @Test
    public void bootBroadcastSchedulesTheAlarmAgain() {
        // Only the daily interval is checked here; the trigger time depends on the current clock.
        new SBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AlarmManager.INTERVAL_DAY, onlyAlarm().getIntervalMs());
    }

    @Test
    public void sundayTheFifthPostsWeekendAndFacebookIdeasOnce() {
        setClock(2025, Calendar.JANUARY, 5, 18);
        List<String> posted = alarmRound();
        assertEquals(2, posted.size());
        assertTrue(posted.contains("weekend") && posted.contains("fbmovie"));
        // The Facebook reminder is the notification posted with id 1.
        Notification fb = shadowOf(notifications).getNotification(1);
        // January's previous month is December of the year before.
        assertEquals("Enjoy Video Story from facebook photos of December !",
                fb.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Three hours later on the same day: the stored last notified time keeps both reminders
        // from being posted again.
        setClock(2025, Calendar.JANUARY, 5, 21);
        assertEquals(0, alarmRound().size());
    }

    @Test
    public void dayRules() {
        setClock(2025, Calendar.FEBRUARY, 1, 17);   // Saturday the 1st
        assertEquals(List.of("instamovie"), alarmRound());
        setClock(2025, Calendar.FEBRUARY, 5, 23);   // Wednesday the 5th
        assertEquals(List.of("fbmovie"), alarmRound());
        setClock(2025, Calendar.FEBRUARY, 9, 16);   // Sunday, before 17:00
        assertEquals(List.of(), alarmRound());
        setClock(2025, Calendar.FEBRUARY, 9, 17);   // the same Sunday from 17:00
        assertEquals(List.of("weekend"), alarmRound());
        setClock(2025, Calendar.JUNE, 1, 20);       // Sunday the 1st
        List<String> posted = alarmRound();
        // The posting order is not fixed by the test, so only the two reminders' presence is
        // checked.
        assertEquals(2, posted.size());
        assertTrue(posted.contains("weekend") && posted.contains("instamovie"));
        setClock(2025, Calendar.JUNE, 10, 18);      // Tuesday the 10th
        assertEquals(List.of(), alarmRound());
    }
}
