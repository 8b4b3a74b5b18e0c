package com.mivorio.dev86290.app229509;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * A screen over one RSS feed: loads the feed off the main thread into the feed database, then
 * hands a cursor over its stored entries to the adapter the subclass makes. The subclass sets its
 * content view before calling onCreate here.
 */
public abstract class RSSActivityBase extends SherlockActivity {
    static final String COLUMN_FEED = "feed";
    static final String COLUMN_TITLE = "title";
    static final String COLUMN_LINK = "link";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_DATE = "date";
    static final String COLUMN_IMAGE = "image";

    // extras of the detail screen: which feed and which of its stored entries
    static final String EXTRA_FEED_URL = "FEED_URL";
    static final String EXTRA_POSITION = "POSITION";

    private FeedDatabase database = null;
    private FeedLoadTask loadTask = null;
    private Cursor cursor = null;
    private boolean destroyed = false;

    protected abstract ContentMode getContentMode();

    protected abstract FeedAdapter createAdapter(Cursor c);

    protected abstract void addPhotoExtras(Intent intent);

    protected abstract void onAdapterChanged(FeedAdapter adapter);

    protected abstract boolean isGridMode();

    protected abstract boolean isRssContentShown();

    protected abstract String getFeedUrl();

    protected abstract int getLayoutResId();

    protected abstract ListView getListView();

    protected abstract String getFeedTitle();

    protected abstract void onPreLoad();

    protected abstract void onPostLoad();

    protected abstract Class getDetailActivityClass();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.initialize(this);

        ActionBar bar = getSupportActionBar();
        int index = NavigationHelper.indexOfCurrentActivity(this);
        if (bar != null && index >= 0) {
            NavigationHelper.configureHomeButton(bar, false);
            NavigationHelper.setupActivitySpinner(bar, index);
            NavigationHelper.selectNavigationItem(bar, index);
        }

        ActivityTracker.create(this);

        database = new FeedDatabase(this);
        onPreLoad();
        loadFeed();
    }

    // the screen lifecycle is tracked as on the app's other screens
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.start();
        Analytics.trackPageView(this, getFeedTitle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.suspend();
        ActivityTracker.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.stop();
        Analytics.stopSession(this);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.handleBack(this);
        finish();
    }

    // starts a load unless one is running
    final void loadFeed() {
        if (loadTask == null) {
            showStatus(getString(R.string.feed_loading));
            loadTask = new FeedLoadTask(this, database);
            loadTask.execute(getFeedUrl());
        }
    }

    // called on the main thread when a load ends; a null cursor means the database failed
    final void onFeedLoaded(final Cursor c, final boolean loaded) {
        loadTask = null;
        if (destroyed) {
            if (c != null) {
                c.close();
            }
            database.close();
            return;
        }
        if (c != null) {
            Cursor old = cursor;
            cursor = c;
            onAdapterChanged(createAdapter(c));
            if (old != null) {
                old.close();
            }
        }
        if (!loaded || c == null) {
            showStatus(getString(R.string.feed_load_error));
        } else if (c.getCount() == 0) {
            showStatus(getString(R.string.feed_empty));
        } else {
            showStatus(null);
        }
        onPostLoad();
    }

    // the feed_status text of the layout, hidden for null
    private void showStatus(final String text) {
        TextView status = (TextView) findViewById(R.id.feed_status);
        if (status != null) {
            status.setText(text);
            status.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    // opens the detail screen on the stored entry at this position
    protected void openItem(final int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            Intent intent = new Intent(this, getDetailActivityClass());
            intent.putExtra(EXTRA_FEED_URL, getFeedUrl());
            intent.putExtra(EXTRA_POSITION, position);
            addPhotoExtras(intent);
            startActivity(intent);
        }
    }

    // opens the link of the stored entry at this position
    protected void onItemLongPressed(final int position) {
        if (cursor != null && cursor.moveToPosition(position)) {
            String link = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LINK));
            if (link != null && link.length() > 0) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    // nothing can show the link
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        NavigationHelper.inflateOptionsMenu(getSupportMenuInflater(), menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.refresh) {
            loadFeed();
        } else if (!NavigationHelper.onOptionsItemSelected(this, item)) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        return id == 0 ? AboutDialogHelper.createAboutDialog(this) : super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // a running load closes the database when it ends
        if (loadTask == null) {
            database.close();
        }
    }
}
