/*
 * Defines a WorkManager worker whose doWork reports success at once. Two private helpers go with
 * it: one enqueues a one-time request for this worker, tagged and keyed by a parent id and delayed
 * by a day, and one computes the milliseconds left until local midnight.
 */
package com.widget.android.todowigdetapp.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class UpdateWidgetWorker extends Worker {


    public UpdateWidgetWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }

    private void restartSchedule(int parentId) {
        String pi = Integer.toString(parentId);
        // The data key and the tag both carry the id as text, so parentId 7 gives key
        // "parentIdInt7" and tag "7".
        Data widData = new Data.Builder().putInt("parentIdInt" + pi, parentId).build();
        OneTimeWorkRequest updateWidgetWorkRequest =
                new OneTimeWorkRequest.Builder(UpdateWidgetWorker.class)
                        .setInputData(widData)
                        .addTag(pi)
                        .setInitialDelay(24, TimeUnit.HOURS)
                        .build();
        WorkManager
                .getInstance(getApplicationContext())
                .enqueue(updateWidgetWorkRequest);

    }

    private static long calculateDelayUntilMidnight() {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 the next day; at 22:30
        // the result is 5,400,000 ms.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long currTime = System.currentTimeMillis();
        long timeUntilMidnight = calendar.getTimeInMillis() - currTime;

        if (timeUntilMidnight < 0) {
            // A negative difference has one day added, so the returned delay is never negative.
            timeUntilMidnight += TimeUnit.DAYS.toMillis(1);
        }
        return timeUntilMidnight;
    }



}
