/*
 * Room type converters that store a Date as its epoch milliseconds in a Long column and read it
 * back, with null kept as null in both directions.
 */
package com.widget.android.todowigdetapp.database;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimeStamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
