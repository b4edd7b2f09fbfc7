package com.zallalix.moviemaker.tovideo.schedular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are cleared on reboot: schedules the daily reminder again. SAlarmReceiver enables this
 * receiver while the alarm is wanted.
 */
public class SBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored. Only a completed boot has cleared
        // the alarm that needs setting again.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new SAlarmReceiver().scheduleAlarm(context);
        }
    }
}
