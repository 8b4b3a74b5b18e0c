/*
 * Pins down small helpers: TimeFormatter for clock times, byte sizes and progress values,
 * DateParser for feed and ISO dates, and NetworkState for connection type and external storage,
 * with Robolectric shadows setting the active network and the storage state.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {
    @Test
    public void timesAreMinutesSecondsAndHoursPastAnHour() {
        // 61000 ms is 1:01, a negative time gives 0:00, and an hours field appears from 3600
        // seconds on.
        assertEquals("1:01", TimeFormatter.formatMillis(61000));
        assertEquals("0:00", TimeFormatter.formatMillis(-1));
        assertEquals("1:00:00", TimeFormatter.formatSeconds(3600));
    }

    @Test
    public void sizesTakeTheLargestUnitAndProgressFitsAnInt() {
        // 1023 stays in bytes, 1536 / 1024 gives 1.5 KB and 5 << 30 gives 5.0 GB; the format
        // string supplies the number and unit layout.
        assertEquals("1023.0 B", TimeFormatter.formatSize(1023, "%.1f %s"));
        assertEquals("1.5 KB", TimeFormatter.formatSize(1536, "%.1f %s"));
        assertEquals("5.0 GB", TimeFormatter.formatSize(5L << 30, "%.1f %s"));
        // 5 << 19 bytes is 2.5 MB, and each side is sized on its own before going into the
        // two-argument format.
        assertEquals("1.0 MB of 2.5 MB", TimeFormatter.formatProgress(1 << 20, 5 << 19, "%1$s of %2$s"));
        // 5 GB in bytes does not fit an int, yet the progress units still tell apart two sizes
        // only 2048 bytes apart at that size.
        assertTrue(TimeFormatter.toProgressUnits(5L << 30) > TimeFormatter.toProgressUnits((5L << 30) - 2048));
    }

    @Test
    public void datesOfFeedsAndIsoAreReadAndOthersAreNull() {
        long t = 1055217600000L; // 2003-06-10 04:00:00 UTC
        assertEquals(t, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
        // The +0200 offset is subtracted, so 06:00 there is 04:00 UTC; a two-digit year and a time
        // without seconds are accepted too.
        assertEquals(t, DateParser.parse("Wed, 10 Jun 2003 06:00:00 +0200").getTime());
        assertEquals(t, DateParser.parse("10 Jun 03 04:00 GMT").getTime());
        assertEquals(t, DateParser.parse("2003-06-10T04:00:00Z").getTime());
        // Fractional seconds and an offset with a colon are read in the ISO form.
        assertEquals(t, DateParser.parse("2003-06-10T06:00:00.250+02:00").getTime());
        assertNotNull(DateParser.parse("2003-06-10"));
        // Free words, an impossible day such as 31 Feb, and null all give null, so parsing is not
        // lenient.
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse("Tue, 31 Feb 2003 04:00:00 GMT"));
        assertNull(DateParser.parse(null));
    }

    private static NetworkInfo network(int type) {
        // A connected NetworkInfo of the given type, used as the shadowed active network.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void networkIsFastOnWifiOnlyAndStorageNeedsMounted() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertTrue(NetworkState.isConnected(context));
        // A connected mobile network counts as connected but not as fast; only Wi-Fi counts as
        // fast.
        assertFalse(NetworkState.isFastConnection(context));
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertTrue(NetworkState.isFastConnection(context));
        // With no active network, both checks are false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkState.isConnected(context) || NetworkState.isFastConnection(context));
        // Storage mounted read-only does not count as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(NetworkState.isExternalStorageAvailable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(NetworkState.isExternalStorageAvailable());
    }
}
