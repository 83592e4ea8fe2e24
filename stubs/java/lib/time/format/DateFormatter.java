// Stand-in for lib.time.format.DateFormatter, a date formatting library named by the app's code
// (adapter/NotificationAdapter) and served by no registry: a small working replacement written from
// its caller. format(date) tells how long ago the date was, in the largest whole unit that fits:
// "moments ago" under a minute, else "1 minute ago", "5 hours ago", "2 days ago", "3 weeks ago",
// "4 months ago", "1 year ago"; a date after now reads "... from now".
package lib.time.format;

import java.util.Date;

public class DateFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    private static final long YEAR = 31556952000L; // 365.2425 days
    private static final long MONTH = YEAR / 12;

    private static final long[] UNITS = {YEAR, MONTH, WEEK, DAY, HOUR, MINUTE};
    private static final String[] NAMES = {"year", "month", "week", "day", "hour", "minute"};

    /** The date relative to now (the wall clock at the time of the call). */
    public String format(Date date) {
        long diff = new Date().getTime() - date.getTime();
        String suffix = diff >= 0 ? " ago" : " from now";
        long span = Math.abs(diff);
        for (int i = 0; i < UNITS.length; i++) {
            long count = span / UNITS[i];
            if (count >= 1) {
                return count + " " + NAMES[i] + (count == 1 ? "" : "s") + suffix;
            }
        }
        return "moments" + suffix;
    }
}
