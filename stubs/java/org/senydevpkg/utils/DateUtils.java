/*
 * Stand-in for the senydevpkg utility library (not served by any registry): date formatting,
 * "M月d日" (e.g. 12月16日) and "yyyy-MM-dd".
 */
package org.senydevpkg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatMonthDate(long time) {
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
