/*
 * Saves a playlist's header and audio items to a binary stream and reads them back from a private
 * app file, field by field in one fixed order. The Playlist constructor snapshots a playlist with
 * the current time, write emits it, and load fills an instance from a file written that way. Each
 * string carries a presence flag so null survives the round trip, and the volatile state lets
 * another thread stop a running load.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as stored in a private file of the app. load reads what write writes; the main
 * thread may set state to CANCELLED while a load runs on a worker, and the load then stops.
 */
public final class PlaylistFile {

    /**
     * Written first by write and compared first by load; any other leading int makes load reject
     * the file before reading anything else.
     */
    private static final int FORMAT = 0x504c0001;

    /**
     * Volatile, so a CANCELLED set on the main thread is seen by the worker running load.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** ms when the playlist was written */
    long timestamp;

    String id = "";
    String name = "";
    String source = "";
    String title = "";
    String description;
    String tags = "";
    final List<AudioItem> items = new ArrayList<AudioItem>();

    public PlaylistFile() {
    }

    /** The playlist's content, to be written now. */
    public PlaylistFile(final Playlist playlist) {
        this.timestamp = System.currentTimeMillis();
        this.id = playlist.getId();
        this.name = playlist.getName();
        this.source = playlist.getSource();
        this.title = playlist.getTitle();
        this.description = playlist.getDescription();
        this.tags = playlist.getTags();
        this.items.addAll(playlist.getItems());
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Reads the private file name. A missing file throws FileNotFoundException, content that is
     * not a playlist IOException.
     */
    public void load(final Context context, final String name) throws IOException {
        // A load cancelled before it starts reads nothing and leaves state as CANCELLED.
        if (isCancelled()) {
            return;
        }
        state = TaskState.RUNNING;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(context.openFileInput(name)));
            if (in.readInt() != FORMAT) {
                throw new IOException("not a playlist file: " + name);
            }
            // Read in exactly the order write emits; one field out of order shifts every later
            // value.
            timestamp = in.readLong();
            id = readString(in);
            this.name = readString(in);
            source = readString(in);
            title = readString(in);
            description = readString(in);
            tags = readString(in);
            int count = in.readInt();
            // Only a corrupt file gives a negative count; zero is valid and leaves items empty.
            if (count < 0) {
                throw new IOException("bad item count " + count + ": " + name);
            }
            // Cleared only once the header has been read, so a file failing on its format or count
            // leaves the earlier items in place.
            items.clear();
            for (int i = 0; i < count; i++) {
                // Checked per item so a long playlist stops soon after a cancel; items then holds
                // only what was read so far and state stays CANCELLED.
                if (isCancelled()) {
                    return;
                }
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = readString(in);
                builder.url = readString(in);
                builder.name = readString(in);
                builder.type = readKind(in);
                builder.artist = readString(in);
                builder.album = readString(in);
                builder.artworkUrl = readString(in);
                builder.duration = in.readInt();
                AudioItem item = builder.build();
                // The builder does not take description and date, so they are set on the built
                // item, still in stream order.
                item.description = readString(in);
                item.date = readString(in);
                items.add(item);
            }
            // A cancel arriving after the last item keeps CANCELLED rather than being overwritten
            // by DONE.
            if (!isCancelled()) {
                state = TaskState.DONE;
            }
        } catch (IOException e) {
            // Any read failure, a missing file or an EOFException from a truncated one included,
            // marks ERROR before the exception reaches the caller; finally still closes the
            // stream.
            state = TaskState.ERROR;
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /** Writes the playlist, timestamp included, for load to read back. */
    public void write(final DataOutputStream out) throws IOException {
        out.writeInt(FORMAT);
        out.writeLong(timestamp);
        writeString(out, id);
        writeString(out, name);
        writeString(out, source);
        writeString(out, title);
        writeString(out, description);
        writeString(out, tags);
        // The count comes first so load knows how many ten-field records follow.
        out.writeInt(items.size());
        for (AudioItem item : items) {
            writeString(out, item.id);
            writeString(out, item.url);
            writeString(out, item.name);
            writeString(out, item.type.name());
            writeString(out, item.artist);
            writeString(out, item.album);
            writeString(out, item.artworkUrl);
            out.writeInt(item.duration);
            writeString(out, item.description);
            writeString(out, item.date);
        }
    }

    // a null string is written as absent
    private static void writeString(final DataOutputStream out, final String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            // writeUTF stores modified UTF-8 after a two-byte length, so a string encoding to more
            // than 65535 bytes fails with UTFDataFormatException.
            out.writeUTF(s);
        }
    }

    private static String readString(final DataInputStream in) throws IOException {
        // A false flag yields null and consumes no further bytes.
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static SourceKind readKind(final DataInputStream in) throws IOException {
        String kind = readString(in);
        try {
            // A stored null or a name not in SourceKind makes valueOf throw; either way load sees
            // an IOException naming the kind.
            return SourceKind.valueOf(kind);
        } catch (RuntimeException e) {
            throw new IOException("bad source kind " + kind);
        }
    }
}
