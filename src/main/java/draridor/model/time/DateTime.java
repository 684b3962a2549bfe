/*
 * Holds a global clock in which times are whole minutes since startDate, and all conversions share
 * static fields. setStartDate must run before any conversion. setEndDate sets endTime, which
 * otherwise stays at 30 days. convertDateToTimeCkDate also records the earliest and latest dates
 * it has parsed in minDate and maxDate.
 */
package draridor.model.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static int timePerDay = 24*60, startTime, endTime = timePerDay*30;
    public static Date startDate, endDate;
    public static Date minDate = null, maxDate = null;


    public static int convertDateToTime(Date date) {
        // The division truncates toward zero: 90 seconds after startDate gives 1, 30 seconds
        // before it gives 0, and earlier dates give negative values.
        return (int) ((date.getTime() - startDate.getTime()) / (1000 * 60));
    }

    public static Integer convertDateToTime(String dateString) throws ParseException {
        if (dateString == null) return null;
        Date date = dateFormat.parse(dateString);
        return convertDateToTime(date);
    }

    public static Integer convertDateToTimeCkDate(String dateString) throws ParseException {
        if (dateString == null) return null;
        Date date = dateFormat.parse(dateString);
        // The first parsed date sets both bounds.
        if (minDate == null) {
            minDate = date;
        } else {
            if (minDate.after(date))
                minDate = date;
        }
        if (maxDate == null) {
            maxDate = date;
        } else {
            if (maxDate.before(date))
                maxDate = date;
        }
        return convertDateToTime(date);
    }

    public static Date convertTimeToDate(int time) {
        // The long factor keeps the product from overflowing int, since 30 days (43200 minutes) is
        // 2,592,000,000 ms.
        return new Date(startDate.getTime() + (time * 1000L * 60));
    }

    public static String toString(Date date) {
        return dateFormat.format(date);
    }

    public static String toString(int time) {
        return toString(convertTimeToDate(time));
    }

    public Date getCurrentTime() {
        return DateTime.startDate;
    }

    public static void setStartDate(String currentTimeString) throws ParseException {
        DateTime.startDate = dateFormat.parse(currentTimeString);
        startTime = 0;
    }

    public Date getLastTime() {
        return DateTime.endDate;
    }

    public static void setEndDate(String lastTimeString) throws ParseException {
        DateTime.endDate = dateFormat.parse(lastTimeString);
        endTime = convertDateToTime(endDate);
    }
}
