package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * Parses date with pattern (such as "yyyy-MM-dd", "2024-10-31") in the default time zone and
     * returns its seconds since the epoch; 0 when the date does not match the pattern.
     */
    public static long parseSeconds(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime() / 1000L;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
