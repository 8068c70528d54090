/*
 * Turns Joda-Time DateTime values into display strings, taking month names and format patterns
 * from string resources. The ranking and feed formatters get their month text from getMonthString
 * and pass it, with other date fields, into a String.format pattern.
 */
package com.fennenor.app.util;

import android.content.Context;

import com.fennenor.app.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateUtil {

    public static String getMonthString(Context ctx, DateTime date, boolean large) {
        // Joda months run 1 to 12. January shares the default branch, so any other value also
        // yields January. large picks the full name resource, otherwise the short one.
        switch (date.getMonthOfYear()) {
            case 2:
                return ctx.getString(large ? R.string.february : R.string.february_small);
            case 3:
                return ctx.getString(large ? R.string.march : R.string.march_small);
            case 4:
                return ctx.getString(large ? R.string.april : R.string.april_small);
            case 5:
                return ctx.getString(large ? R.string.may : R.string.may_small);
            case 6:
                return ctx.getString(large ? R.string.june : R.string.june_small);
            case 7:
                return ctx.getString(large ? R.string.july : R.string.july_small);
            case 8:
                return ctx.getString(large ? R.string.august : R.string.august_small);
            case 9:
                return ctx.getString(large ? R.string.september : R.string.september_small);
            case 10:
                return ctx.getString(large ? R.string.october : R.string.october_small);
            case 11:
                return ctx.getString(large ? R.string.november : R.string.november_small);
            case 12:
                return ctx.getString(large ? R.string.december : R.string.december_small);
            case 1:
            default:
                return ctx.getString(large ? R.string.january : R.string.january_small);
        }
    }

    public static String format(DateTime date) {
        // Joda's medium date-time style for the default locale, printed in the DateTime's own time
        // zone.
        return DateTimeFormat.mediumDateTime().print(date);
    }

    public static String getRankingMonthDate(Context ctx, DateTime dateTime, boolean large) {
        // The chosen pattern resource must take the month string first and the year as an integer
        // second.
        return String.format(ctx.getString(large? R.string.ranking_date_format_large : R.string.ranking_date_format_small),
                getMonthString(ctx, dateTime, large), dateTime.getYear());
    }

    public static String getFeedItemTimestampDate(Context ctx, DateTime dateTime) {
        // The arguments are day of month, short month name and year, in that order; the feed
        // pattern resource must match.
        return String.format(ctx.getString(R.string.feed_item_date_format),
                dateTime.getDayOfMonth(), getMonthString(ctx, dateTime, false), dateTime.getYear());
    }
}
