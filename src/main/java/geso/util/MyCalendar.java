/*
 * Formats the current date and time with SimpleDateFormat in the default locale and time zone. The
 * no-argument getToday returns dd-MM-yyyy, and the int helpers parse the zero-padded parts, so
 * "07" becomes 7.
 */
package geso.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCalendar
{
    public static String getToday(final String s) {
        return new SimpleDateFormat(s).format(new Date());
    }

    public static String getToday() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    public static String getTodayDay() {
        return getToday("dd");
    }

    public static String getTodayMonth() {
        return getToday("MM");
    }

    public static String getTodayYear() {
        return getToday("yyyy");
    }

    public static int getTodayDayInt() {
        return Integer.parseInt(getTodayDay());
    }

    public static int getTodayMonthInt() {
        return Integer.parseInt(getTodayMonth());
    }

    public static int getTodayYearInt() {
        return Integer.parseInt(getTodayYear());
    }
}
