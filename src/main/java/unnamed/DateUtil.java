package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Date formatting and parsing with the patterns the callers pass, and the times lists show. */
public class DateUtil {

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * The time a list shows: "HH:mm" today, "Yesterday HH:mm", "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd". A value below 10^11 is taken as seconds (some lists keep seconds).
     */
    public static String formatTime(Context context, long time) {
        long millis = time < 100000000000L ? time * 1000L : time;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, now)) {
            return format(millis, "HH:mm");
        }
        if (sameDay(then, yesterday)) {
            return DateUtils.getRelativeTimeSpanString(millis, now.getTimeInMillis(), DateUtils.DAY_IN_MILLIS)
                    + " " + format(millis, "HH:mm");
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return format(millis, "MM-dd HH:mm");
        }
        return format(millis, "yyyy-MM-dd");
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Milliseconds of the text in the pattern, or 0 when it does not parse. A time-of-day pattern
     * ("HH:mm") gives the time since midnight.
     */
    public static long parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!pattern.contains("d")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTime(String text, String pattern) {
        return parse(text, pattern);
    }

    public static long parseMillis(String text, String pattern) {
        return parse(text, pattern);
    }

    /** "00" to "23". */
    public static List<String> getHourList() {
        return numbers(24, 1);
    }

    /** "00" to "55" in steps of five minutes. */
    public static List<String> getMinuteList() {
        return numbers(60, 5);
    }

    public static List<String> getHourLabels() {
        return getHourList();
    }

    public static List<String> getMinuteLabels() {
        return getMinuteList();
    }

    private static List<String> numbers(int end, int step) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < end; i += step) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
