/*
 * Schedules a roughly daily wake-up alarm whose broadcast comes back to this receiver, which hands
 * the work to SchedulingService under a wake lock. scheduleAlarm also enables SBootReceiver and
 * cancelAlarm disables it, keeping that component's state in step with the alarm.
 */
package com.zallalix.moviemaker.tovideo.schedular;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

import android.support.v4.content.WakefulBroadcastReceiver;

public class SAlarmReceiver extends WakefulBroadcastReceiver {
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    public void scheduleAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SAlarmReceiver.class);
        // Request code 0 with no flags, so scheduling again with the same intent yields a matching
        // PendingIntent and replaces the earlier alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is 17:01 today, with seconds kept from the current time; inexact
        // repeating alarms may be batched, so each later firing is only roughly a day apart.
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.set(Calendar.MINUTE, 1);
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                alarmIntent
        );
        ComponentName receiver = new ComponentName(context, SBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    public void cancelAlarm(Context context) {
        // alarmManager is set only by scheduleAlarm on this same instance, so on a fresh instance
        // only the boot receiver is disabled.
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
        ComponentName receiver = new ComponentName(context, SBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, SchedulingService.class);
        startWakefulService(context, service);
    }
}
