/*
 * Returns the current time in epoch milliseconds, read through a Date and copied into a Timestamp.
 */
package com.solvenor.android.library.util;

import java.sql.Timestamp;
import java.util.Date;

public final class TimeUtils {
    public static long currentTimeMillis(){
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        return timestamp.getTime();
    }
}
