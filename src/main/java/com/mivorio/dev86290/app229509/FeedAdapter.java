/*
 * Binds each row of a feed-entry cursor to a view inflated from the given layout resource. When
 * the layout contains an R.id.title TextView, the row's title column is filled into it; otherwise
 * the row is left as inflated.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * One view a stored feed entry, inflated from the given layout; a "title" TextView in the layout
 * shows the entry's title.
 */
public class FeedAdapter extends CursorAdapter {
    private final int layoutResId;

    public FeedAdapter(final Context context, final Cursor c, final int layoutResId) {
        // Flags 0 means the adapter neither requeries automatically nor registers a content
        // observer, so new data only arrives when a new cursor is swapped in.
        super(context, c, 0);
        this.layoutResId = layoutResId;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // attachToRoot is false because the AdapterView attaches the row itself, while the parent
        // still supplies the layout params.
        return LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.title);
        // Layouts without a title view are allowed and are simply left unfilled.
        if (title != null) {
            // Throws if the cursor has no title column.
            title.setText(cursor.getString(cursor.getColumnIndexOrThrow(RSSActivityBase.COLUMN_TITLE)));
        }
    }
}
