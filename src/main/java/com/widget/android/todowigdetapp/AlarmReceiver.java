/*
 * Keeps a once-a-day refresh of the to-do widgets running. startAlarm schedules a broadcast of
 * UPDATE_WIDGET back to this receiver at the coming midnight. When that broadcast arrives,
 * onReceive makes every widget reload its list and then schedules the next midnight, so each
 * delivery sets up the following one. A BOOT_COMPLETED broadcast only restarts the chain, since
 * alarms set with AlarmManager do not survive a reboot.
 */
package com.widget.android.todowigdetapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.widget.android.todowigdetapp.widget.MyAppWidgetProvider;

import java.util.Calendar;
import java.util.Objects;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String UPDATE_WIDGET = "com.widget.android.todo_widget_key.APPWIDGET_UPDATE";
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Objects.equals(intent.getAction(), UPDATE_WIDGET)) {
            updateWidget(context);
            startAlarm(true, context);

        } else if (Objects.equals(intent.getAction(), ACTION_BOOT_COMPLETED)) {
            startAlarm(true, context);
        }
    }


    private void updateWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, MyAppWidgetProvider.class));

        // Asks each placed widget of MyAppWidgetProvider to reload the data behind
        // widget_list_view.
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetIds, R.id.widget_list_view);
    }

    public static void startAlarm(Boolean switchOn, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A lenient Calendar rolls hour 24 over to 00:00 of the next day, so with the lines below
        // the target is 00:00:00.001 tomorrow; for example, 23:59 today gives 00:00:00.001 a
        // minute later.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);

        if (Calendar.getInstance().after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        intent1.setAction(UPDATE_WIDGET);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The same component, action and request code 2 give the same PendingIntent, so a new
            // call replaces the pending alarm and cancel finds it; from Android 12 on a mutability
            // flag such as FLAG_IMMUTABLE is required.
            pendingIntent = PendingIntent.getBroadcast(context, 2, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // switchOn is unboxed here, so passing null throws NullPointerException.
        if (switchOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setAndAllowWhileIdle lets the alarm fire during Doze, and RTC_WAKEUP wakes the
                // device at that wall-clock time.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }
}
