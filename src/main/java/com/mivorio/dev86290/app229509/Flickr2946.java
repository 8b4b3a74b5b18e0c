/*
 * Shows an RSS photo feed in a four-column grid by overriding the hooks of RSSActivityBase, which
 * supply the feed URL, entry layout, adapter and detail activity class. onCreate sets the layout
 * and wires the grid's click, long-click and global-layout listeners before calling the base
 * onCreate. Adapters handed in through onAdapterChanged are kept, but they are attached to the
 * grid only once laidOut is true. Every adapter shares one Volley request queue and ImageLoader,
 * which createAdapter builds on first use and onDestroy stops. Taps are passed to openItem and
 * long presses to onItemLongPressed.
 */
package com.mivorio.dev86290.app229509;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr2946 extends RSSActivityBase implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Applied to the grid in onCreate; the grid always shows this many columns.
     */
    private final int columnCount = 4;
    private final boolean showTitle = true;
    private final boolean showDownload = true;
    private final boolean showWallpaper = true;

    private GridView gridView = null;
    /**
     * Gate for onAdapterChanged: while it is false, a new adapter is stored but not attached.
     * onCreate resets it to false before registering the layout listener.
     */
    boolean laidOut = false;

    private boolean mbLayedOut = true;
    private boolean showRssContent = false;
    FeedAdapter adapter = null;
    private boolean useTextLayout = false;

    private int scrollPosition = 0;
    private int firstVisible = 0;

    int selectedIndex = 0;
    int lastIndex = 0;
    private ImageLoader imageLoader = null;
    private RequestQueue queue = null;

    @Override
    protected final ContentMode getContentMode() {
        return ContentMode.SHOW_RSS_CONTENT;
    }

    @Override
    protected final FeedAdapter createAdapter(final Cursor c) {
        // One ImageLoader and request queue is created per activity and reused by every adapter
        // made afterwards; the queue stops when the activity is destroyed.
        if (imageLoader == null) {
            queue = Volley.newRequestQueue(this);
            imageLoader = new ImageLoader(queue, BitmapLruCache.getInstance());
        }

        PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, c, getLayoutResId());
        // Called through the class rather than the instance, so the shared loader is set again on
        // PhotoFeedAdapter each time an adapter is made.
        PhotoFeedAdapter.setImageLoader(imageLoader);

        return adapter;
    }

    @Override
    protected final void addPhotoExtras(final Intent intent) {
        if (intent != null) {
            // All three flags are constant true, so the detail activity always receives true for
            // wallpaper, download and title.
            intent.putExtra("PHOTO_WALLPAPER", showWallpaper);
            intent.putExtra("PHOTO_DOWNLOAD", showDownload);
            intent.putExtra("PHOTO_TEXT", showTitle);
        }
    }

    @Override
    protected final void onAdapterChanged(final FeedAdapter adapter) {
        this.adapter = adapter;

        // the adapter is only set once the grid has been laid out
        if (gridView != null && laidOut) {
            gridView.setAdapter(this.adapter);
        }
    }

    @Override
    protected final boolean isGridMode() {
        return true;
    }

    @Override
    protected final boolean isRssContentShown() {
        return showRssContent;
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr2946_rss_feed_url);
    }

    @Override
    protected final int getLayoutResId() {
        // useTextLayout is never assigned in this class, so photo_feed_entry is the layout used.
        return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
    }

    @Override
    protected final ListView getListView() {
        // There is no ListView here; entries live in the GridView, and isGridMode reports true.
        return null;
    }

    @Override
    protected final String getFeedTitle() {
        return "RSS Photo Feed";
    }

    @Override
    protected final void onPreLoad() {
    }

    @Override
    protected final void onPostLoad() {
    }

    @Override
    protected final Class getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The grid is found and configured before super.onCreate, so gridView is already non-null
        // if the base class reports an adapter during its own onCreate.
        setContentView(R.layout.photo_feed_grid);

        laidOut = false;
        gridView = (GridView) findViewById(R.id.gridview);

        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
            gridView.setNumColumns(columnCount);
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener(this));
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(final AdapterView parent, final View view, final int position, final long id) {
        onItemLongPressed(position);
        // Returning true consumes the long press, so no click is also delivered for it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is null if createAdapter never ran, for example when the activity closes
        // before any adapter is built.
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
