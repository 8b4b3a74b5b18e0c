package com.mivorio.dev86290.app229509;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Pages through the stored entries of a feed, one photo a page, starting at the entry the feed
 * screen opened. PHOTO_TEXT shows each title, PHOTO_WALLPAPER and PHOTO_DOWNLOAD offer the
 * current photo as wallpaper and as a download.
 */
public class RSSPhotoContentActivity extends SherlockFragmentActivity {
    ImageLoader imageLoader = null;
    private RequestQueue queue = null;
    boolean showTitle = false;
    private boolean showWallpaper = false;
    private boolean showDownload = false;

    private FeedDatabase database = null;
    private Cursor cursor = null;
    private ViewPager pager = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_content);

        Intent intent = getIntent();
        showTitle = intent.getBooleanExtra("PHOTO_TEXT", false);
        showWallpaper = intent.getBooleanExtra("PHOTO_WALLPAPER", false);
        showDownload = intent.getBooleanExtra("PHOTO_DOWNLOAD", false);
        String feedUrl = intent.getStringExtra(RSSActivityBase.EXTRA_FEED_URL);

        queue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(queue, BitmapLruCache.getInstance());
        database = new FeedDatabase(this);
        cursor = FeedDatabase.query(database.getReadableDatabase(), feedUrl == null ? "" : feedUrl);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter(this, getSupportFragmentManager(), cursor));
        if (savedInstanceState == null) {
            pager.setCurrentItem(intent.getIntExtra(RSSActivityBase.EXTRA_POSITION, 0));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_photo_options_menu, menu);
        menu.findItem(R.id.photo_wallpaper).setVisible(showWallpaper);
        menu.findItem(R.id.photo_download).setVisible(showDownload);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.photo_wallpaper:
                savePhoto(true);
                break;
            case R.id.photo_download:
                savePhoto(false);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // sets the shown photo as wallpaper, or saves it as a file
    private void savePhoto(final boolean wallpaper) {
        if (cursor.moveToPosition(pager.getCurrentItem())) {
            String url = cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_IMAGE));
            if (url != null && url.length() > 0) {
                new PhotoSaveTask(getApplicationContext(), wallpaper).execute(url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
        cursor.close();
        database.close();
    }
}
