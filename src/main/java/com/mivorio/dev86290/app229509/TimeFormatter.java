/*
 * Stateless static helpers that turn times and byte counts into text; formatMillis builds on
 * formatSeconds and formatProgress on formatSize.
 */
package com.mivorio.dev86290.app229509;

/**
 * Text for play times and download sizes.
 */
public final class TimeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private TimeFormatter() {
    }

    /** "m:ss", or "h:mm:ss" from an hour on: 61 gives "1:01", 3661 "1:01:01". Below 0 "0:00". */
    public static String formatSeconds(final int seconds) {
        int s = seconds > 0 ? seconds : 0;
        // Hours are not wrapped into days, so 90000 gives "25:00:00".
        int hours = s / 3600;
        int minutes = (s / 60) % 60;
        int secs = s % 60;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
        }
        return minutes + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /** formatSeconds of whole seconds: 61000 gives "1:01". */
    public static String formatMillis(final int millis) {
        // Integer division drops the leftover milliseconds: 1999 gives "0:01".
        return formatSeconds(millis / 1000);
    }

    /** fmt takes the value (a double) and its unit: "%.1f %s" gives "1.5 KB" for 1536. */
    public static String formatSize(final long bytes, final String fmt) {
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 5000000 bytes become
        // about 4.77 MB, and sizes past 1024 TB stay in TB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // String.format uses the default locale here, so the decimal separator can be a comma.
        return String.format(fmt, value, UNITS[unit]);
    }

    /** fmt takes the two sizes as text, done first ("%1$s of %2$s"). */
    public static String formatProgress(final long done, final long total, final String fmt) {
        return String.format(fmt, formatSize(done, "%.1f %s"), formatSize(total, "%.1f %s"));
    }

    /** Kilobytes, the same scale for done and total, so a ProgressBar's int holds large files. */
    public static int toProgressUnits(final long bytes) {
        // Truncates, so fewer than 1024 bytes give 0; the int result covers counts up to about 2
        // TB.
        return (int) (bytes / 1024);
    }
}
