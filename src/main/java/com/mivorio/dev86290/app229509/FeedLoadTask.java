/*
 * An AsyncTask that loads one feed. In the background it fetches the URL, parses the RSS items
 * into row values, replaces that feed's stored rows and queries them back. It then passes the
 * cursor, along with whether the fetch succeeded, to the owner on the main thread. Network or XML
 * failures skip only the store step, so the owner still gets the previously stored rows.
 */
package com.mivorio.dev86290.app229509;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches an RSS 2.0 feed off the main thread, stores its items and hands the stored entries to
 * the screen. A feed that cannot be fetched or read leaves the stored entries as they were.
 */
final class FeedLoadTask extends AsyncTask<String, Void, Cursor> {
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    private static final String DC_NS = "http://purl.org/dc/elements/1.1/";
    /**
     * Captures the quoted src value of the first img tag, matching case-insensitively and with
     * either quote style.
     */
    private static final Pattern IMG_SRC =
            Pattern.compile("<img\\s[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    final RSSActivityBase owner;
    final FeedDatabase database;
    /**
     * Set only after a successful store, and read in onPostExecute to tell the owner whether fresh
     * data arrived.
     */
    boolean loaded = false;

    FeedLoadTask(final RSSActivityBase owner, final FeedDatabase database) {
        this.owner = owner;
        this.database = database;
    }

    /**
     * Opens a GET of url; an answer other than 200 OK is an IOException. Shared with PhotoSaveTask.
     */
    static HttpURLConnection connect(final String url) throws IOException {
        // Timeouts are set before getResponseCode opens the connection; on any failure the
        // connection is disconnected before the exception is rethrown, so callers only ever
        // receive an open 200 connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            return connection;
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }

    @Override
    protected Cursor doInBackground(final String... urls) {
        // Only the first URL passed to execute is loaded.
        String url = urls[0];
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            try {
                List<ContentValues> entries;
                HttpURLConnection connection = connect(url);
                try {
                    InputStream in = connection.getInputStream();
                    try {
                        entries = parse(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                // The store happens only after the whole document has parsed, so a read or parse
                // error leaves the old rows in place.
                FeedDatabase.store(db, url, entries);
                loaded = true;
            } catch (IOException e) {
                // not loaded: the stored entries stay
            } catch (XmlPullParserException e) {
                // not loaded: the stored entries stay
            }
            // The query runs whether or not the load succeeded, so after a failure the owner still
            // sees the cached entries of that feed.
            cursor = FeedDatabase.query(db, url);
            // fills the cursor here rather than on the main thread
            cursor.getCount();
        } catch (SQLiteException e) {
            // If the database cannot be opened or queried, the owner receives a null cursor.
            cursor = null;
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(final Cursor cursor) {
        owner.onFeedLoaded(cursor, loaded);
    }

    /**
     * The items of an RSS 2.0 document, in document order: title, link, description, date (ms,
     * 0 when missing or unreadable) and image URL (media:content, else an image enclosure, else
     * the description's first img; null when none).
     */
    static List<ContentValues> parse(final InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, media:content and dc:date are matched by their namespace
        // URI, whatever prefix the feed uses.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser detect the encoding from the XML declaration.
        parser.setInput(in, null);

        List<ContentValues> entries = new ArrayList<ContentValues>();
        ContentValues entry = null;
        String mediaUrl = null;
        String enclosureUrl = null;
        String pubDate = null;
        String dcDate = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // Under namespace processing, an element with no namespace reports the empty string,
            // which marks it as a plain RSS element.
            boolean plain = "".equals(parser.getNamespace());
            if (event == XmlPullParser.START_TAG) {
                // Outside an item, only an item start tag matters, so the channel's own title,
                // link and description are never stored.
                if (entry == null) {
                    if (plain && "item".equals(name)) {
                        entry = new ContentValues();
                        // Clears the per-item image and date candidates so that nothing carries
                        // over from the previous item.
                        mediaUrl = enclosureUrl = pubDate = dcDate = null;
                    }
                } else if (MEDIA_NS.equals(parser.getNamespace()) && "content".equals(name)) {
                    // The first media:content in an item wins.
                    if (mediaUrl == null) {
                        mediaUrl = parser.getAttributeValue(null, "url");
                    }
                } else if (DC_NS.equals(parser.getNamespace()) && "date".equals(name)) {
                    dcDate = parser.nextText();
                } else if (plain && "enclosure".equals(name)) {
                    String type = parser.getAttributeValue(null, "type");
                    if (enclosureUrl == null && (type == null || type.startsWith("image/"))) {
                        enclosureUrl = parser.getAttributeValue(null, "url");
                    }
                } else if (plain && "pubDate".equals(name)) {
                    pubDate = parser.nextText();
                } else if (plain && ("title".equals(name) || "link".equals(name) || "description".equals(name))) {
                    // The element name itself is used as the key, so these values reach their
                    // columns only while the title, link and description column names equal the
                    // element names.
                    entry.put(name, parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && entry != null && plain && "item".equals(name)) {
                // Image priority is media:content, then an image enclosure, then the first img
                // inside the description.
                String image = mediaUrl != null ? mediaUrl : enclosureUrl;
                if (image == null) {
                    image = imageInHtml(entry.getAsString(RSSActivityBase.COLUMN_DESCRIPTION));
                }
                entry.put(RSSActivityBase.COLUMN_IMAGE, image);
                // pubDate is preferred over dc:date; if neither yields a readable date, 0 is
                // stored.
                String rawDate = pubDate != null ? pubDate : dcDate;
                Date date = rawDate != null ? DateParser.parse(rawDate) : null;
                entry.put(RSSActivityBase.COLUMN_DATE, date != null ? date.getTime() : 0L);
                entries.add(entry);
                entry = null;
            }
        }
        return entries;
    }

    // the src of the first img tag, or null
    static String imageInHtml(final String html) {
        if (html == null) {
            return null;
        }
        Matcher m = IMG_SRC.matcher(html);
        // Unescapes &amp; in the URL, e.g. "a.jpg?w=1&amp;h=2" becomes "a.jpg?w=1&h=2".
        return m.find() ? m.group(1).replace("&amp;", "&") : null;
    }
}
