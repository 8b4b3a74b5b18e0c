/*
 * Turns feed date text into a Date by trying a fixed list of patterns in order. The first
 * non-lenient pattern that consumes the whole string wins, and anything else yields null.
 */
package com.mivorio.dev86290.app229509;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of feeds: RSS (RFC 822, "Tue, 10 Jun 2003 04:00:00 GMT") and ISO 8601
 * ("2003-06-10T04:00:00Z", "2003-06-10").
 */
public final class DateParser {

    // the day name is dropped before parsing, since feeds often give a wrong one
    private static final String[] RFC822 = {
            "d MMM yy HH:mm:ss z", "d MMM yy HH:mm z"
    };
    // an ISO zone is rewritten to +hhmm and fractions of a second are dropped before parsing
    private static final String[] ISO = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"
    };

    private DateParser() {
    }

    /** The date, or null when the text is no date these formats read. Never throws. */
    public static Date parse(final String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        // Text starting with a digit and having its first '-' at index 4 is treated as ISO, as in
        // "2003-06-10…"; everything else goes down the RFC 822 path.
        if (s.length() > 0 && Character.isDigit(s.charAt(0)) && s.indexOf('-') == 4) {
            // Normalises the ISO text for SimpleDateFormat, e.g. "2003-06-10T04:00:00.123+02:00"
            // becomes "2003-06-10T04:00:00+0200", and a trailing Z becomes "+0000".
            s = s.replaceFirst("(:\\d\\d)[.,]\\d+", "$1")
                    .replaceFirst("[zZ]$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            return parse(s, ISO);
        }
        // Removes a leading day name and turns a trailing " UT" into " GMT", e.g. "Tue, 10 Jun
        // 2003 04:00:00 UT" becomes "10 Jun 2003 04:00:00 GMT".
        s = s.replaceFirst("^[A-Za-z]+,?\\s*", "").replaceFirst(" UT$", " GMT");
        return parse(s, RFC822);
    }

    private static Date parse(final String s, final String[] patterns) {
        for (String pattern : patterns) {
            // A new format is built on every attempt because SimpleDateFormat keeps mutable state
            // and cannot be shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            try {
                Date date = format.parse(s, position);
                // The whole string must be consumed, so "2003-06-10T04:00" is rejected by the
                // "yyyy-MM-dd" prefix match and is only accepted by "yyyy-MM-dd'T'HH:mm".
                if (date != null && position.getIndex() == s.length()) {
                    return date;
                }
            } catch (RuntimeException e) {
                // not this pattern
            }
        }
        return null;
    }
}
