package com.jallavex.app.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of RSS (RFC 822), Atom and JSON feeds (ISO 8601 / RFC 3339, WordPress "yyyy-MM-dd
 * HH:mm:ss"). A date without a zone is read in the device's zone.
 */
public class DateParser {

    private static final String[] PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ssZ",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    /**
     * Epoch milliseconds of the date; for an empty or unreadable date 0, or the current time when
     * fallbackToNow is set.
     */
    public static long parseToMillis(String date, boolean fallbackToNow) {
        long fallback = fallbackToNow ? System.currentTimeMillis() : 0;
        if (TextUtils.isEmpty(date)) {
            return fallback;
        }
        // ISO zones "Z" and "+01:00" become "+0000" and "+0100"; fractions of a second are dropped.
        String text = date.trim()
                .replaceFirst("(\\d\\d:\\d\\d)\\.\\d+", "$1")
                .replaceFirst("(\\d\\d:\\d\\d)Z$", "$1+0000")
                .replaceFirst("(\\d\\d:\\d\\d)([+-]\\d\\d):(\\d\\d)$", "$1$2$3");
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(text, position);
            if (parsed != null && position.getIndex() == text.length()) {
                return parsed.getTime();
            }
        }
        return fallback;
    }

    /**
     * Text shown for a date the feed parsers could not turn into milliseconds: the date in the
     * device's format when it can be read now, else the text as given ("" for null).
     */
    public static String formatDate(String date) {
        long millis = parseToMillis(date, false);
        if (millis != 0) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
        }
        return date == null ? "" : date.trim();
    }
}
