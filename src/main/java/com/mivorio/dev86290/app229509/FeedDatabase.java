/*
 * A SQLite helper for a single table that holds the entries of every feed, each tagged with its
 * feed URL. Writers replace a whole feed at once through store, and readers get it back through
 * query in insertion order.
 */
package com.mivorio.dev86290.app229509;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The stored entries of the photo feeds, one table for all feeds; the "_id" column is what the
 * adapters and the photo pager need.
 */
final class FeedDatabase extends SQLiteOpenHelper {
    static final String TABLE = "entries";

    FeedDatabase(final Context context) {
        // At schema version 1 with an empty onUpgrade, any schema change here also needs a real
        // upgrade path, or existing installs keep the old table.
        super(context, "rss_feeds.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // An AUTOINCREMENT _id always grows, so ordering by it returns rows in the order they were
        // inserted.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RSSActivityBase.COLUMN_FEED + " TEXT NOT NULL, "
                + RSSActivityBase.COLUMN_TITLE + " TEXT, "
                + RSSActivityBase.COLUMN_LINK + " TEXT, "
                + RSSActivityBase.COLUMN_DESCRIPTION + " TEXT, "
                + RSSActivityBase.COLUMN_DATE + " INTEGER, "
                + RSSActivityBase.COLUMN_IMAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    // replaces the stored entries of one feed, in feed order
    static void store(final SQLiteDatabase db, final String feedUrl, final List<ContentValues> entries) {
        // The delete and all the inserts commit together; if any step throws, the old entries of
        // the feed remain.
        db.beginTransaction();
        try {
            db.delete(TABLE, RSSActivityBase.COLUMN_FEED + " = ?", new String[] { feedUrl });
            for (ContentValues values : entries) {
                // Writes the feed URL into each caller's ContentValues object itself, so the list
                // is modified.
                values.put(RSSActivityBase.COLUMN_FEED, feedUrl);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // the stored entries of one feed, in feed order
    static Cursor query(final SQLiteDatabase db, final String feedUrl) {
        // Sorting by _id reproduces the order in which store inserted the entries, which is the
        // feed order.
        return db.query(TABLE, null, RSSActivityBase.COLUMN_FEED + " = ?", new String[] { feedUrl },
                null, null, "_id");
    }
}
