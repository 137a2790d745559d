/*
 * Date arithmetic and comparisons against the current clock, done by wrapping each java.util.Date
 * in a Joda DateTime in the default time zone and converting back where a Date is returned. Every
 * "now" is read fresh on each call, so results depend on when the method runs.
 */
package com.thoughtworks.midas.core.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DateHelper {

    public static Date monthsLater(Date effectDate, int months) {
        return new DateTime(effectDate).plusMonths(months).toDate();
    }

    public static Date monthsBefore(Date date, int months) {
        return new DateTime(date).minusMonths(months).toDate();
    }

    public static int overdueDays(Date settlementDate) {
        // Counts whole days from the settlement date up to now, dropping any partial day: a date
        // 36 hours ago gives 1, and a future date gives zero or a negative count.
        return Days.daysBetween(new DateTime(settlementDate), DateTime.now()).getDays();
    }

    public static boolean isBeforeNow(Date settlementDate) {
        return new DateTime(settlementDate).isBeforeNow();
    }

    public static Date now() {
        return DateTime.now().toDate();
    }

    public static int daysBetween(Date journaledAt, Date effectedDate) {
        // Argument order sets the sign: the result is positive when effectedDate is later than
        // journaledAt, e.g. the 1st to the 4th gives 3.
        return Days.daysBetween(new DateTime(journaledAt), new DateTime(effectedDate)).getDays();
    }

    public static boolean isBeforeOrEqualNow(Date effectedDate) {
        // The current instant is read once so the before and equal checks compare against the same
        // moment.
        DateTime now = DateTime.now();
        return new DateTime(effectedDate).isBefore(now) ||
                new DateTime(effectedDate).isEqual(now);
    }

    public static boolean isAfterOrEqualNow(Date date) {
        DateTime now = DateTime.now();
        return new DateTime(date).isAfter(now) ||
                new DateTime(date).isEqual(now);
    }
}
