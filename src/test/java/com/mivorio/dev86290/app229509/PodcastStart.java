/*
 * Offers the cache and audio services, then builds the list screen from a MAIN/LAUNCHER intent. It
 * waits up to ten seconds for rows and prints the action bar title and each row's title and
 * status, or the empty view's text when no rows came.
 */
package com.mivorio.dev86290.app229509;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (its name keeps it out of the test run): starts the launcher with
 * ServiceHost playing Android's part, lets the playlist load, prints what the screen shows.
 * Run: mvn -B test -Dtest=PodcastStart
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastStart {
    /**
     * It asserts nothing, and the result of waitFor is ignored, so a timeout still prints what the
     * screen shows.
     */
    @Test
    public void start() {
        // Offered before the activity is built, or its binds would not connect.
        ServiceHost.offer("com.mivorio.dev86290.app229509.AudioCache.action.START");
        ServiceHost.offer("com.mivorio.dev86290.app229509.audio.action.START");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Podcast3384 screen = Robolectric.buildActivity(Podcast3384.class, launch).setup().get();
        ServiceHost.waitFor(() -> screen.getListAdapter().getCount() > 0, 10000);
        ListView list = screen.getListView();
        System.out.println("bar title: " + screen.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // No convertView is passed, so each index gets a freshly built row.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.item_title)).getText()
                    + "  [" + ((TextView) row.findViewById(R.id.item_status)).getText() + "]");
        }
        // With no rows after the wait, the empty view's text tells why.
        if (list.getCount() == 0) {
            System.out.println("no rows: " + ((TextView) screen.findViewById(android.R.id.empty)).getText());
        }
    }
}
