package com.mivorio.dev86290.app229509;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, not a test (surefire's default run leaves it out by its name): starts the
 * launcher as Android does, with ServiceHost playing Android's part for the services, lets the
 * playlist load and prints what the screen shows. Run: mvn -B test -Dtest=PodcastStart
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastStart {
    @Test
    public void start() {
        ServiceHost.offer("com.mivorio.dev86290.app229509.AudioCache.action.START");
        ServiceHost.offer("com.mivorio.dev86290.app229509.audio.action.START");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Podcast3384 screen = Robolectric.buildActivity(Podcast3384.class, launch).setup().get();
        ServiceHost.waitFor(() -> screen.getListAdapter().getCount() > 0, 10000);
        ListView list = screen.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        System.out.println("== Podcast3384 (launcher)");
        System.out.println("bar title: " + screen.getSupportActionBar().getTitle());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
            TextView status = (TextView) list.getChildAt(i).findViewById(R.id.item_status);
            System.out.println("row " + (i + 1) + ": " + title.getText() + "  [" + status.getText() + "]");
        }
        if (list.getCount() == 0) {
            System.out.println("no rows: " + ((TextView) screen.findViewById(android.R.id.empty)).getText());
        }
    }
}
