/*
 * Holds a podcast's fixed details and a copied list of AudioItems, plus the current index and
 * playback state that the player changes. It travels between components as a Parcelable: written
 * and read field by field in one fixed order, and rebuilt through PlaylistCreator. isSame compares
 * ids, while isEquivalent also accepts another playlist with the same item URIs in the same order.
 */
package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A podcast's list of items with its player state. The player sets the current index and the
 * playback state on the instance it holds, and screens adopt that instance.
 */
public final class Playlist implements Parcelable {

    /**
     * Parcel finds this field by the name CREATOR; PlaylistCreator makes the instances.
     */
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private final String id;
    private final String name;
    private final String source;
    private final String title;
    private final String description;
    private final String tags;
    private final List<AudioItem> items;
    private final String ownerClassName;
    private final String ownerName;
    /**
     * Volatile, because the player writes it while other threads read it without locking.
     */
    private volatile int currentIndex = -1;
    private volatile PlaybackState playbackState = PlaybackState.Stopped;

    /**
     * The owner is the context that made the playlist: its class name, and as its short name the
     * simple class name up to the first '_' ("Podcast3384" for Podcast3384_PlaylistManager). With
     * no context the short name is the playlist id, or its name.
     */
    public Playlist(final PlaylistFile file, final Context context) {
        this.id = file.id;
        this.name = file.name;
        this.source = file.source;
        this.title = file.title;
        this.description = file.description;
        this.tags = file.tags;
        // A copy, so later changes to the file's list leave this playlist untouched.
        this.items = new ArrayList<AudioItem>(file.items);
        if (context != null) {
            this.ownerClassName = context.getClass().getName();
            String simple = context.getClass().getSimpleName();
            // The end > 0 test keeps a name that starts with '_', or has no '_', whole: "_Foo"
            // stays "_Foo".
            int end = simple.indexOf('_');
            this.ownerName = end > 0 ? simple.substring(0, end) : simple;
        } else {
            this.ownerClassName = "";
            // Falls back from id to name to the literal "Playlist" when both are empty.
            this.ownerName = id.length() > 0 ? id : (name.length() > 0 ? name : "Playlist");
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change must be made in both.
     */
    Playlist(final Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.source = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.tags = in.readString();
        this.ownerClassName = in.readString();
        this.ownerName = in.readString();
        this.currentIndex = in.readInt();
        // The state comes back from the enum name that writeToParcel stores.
        this.playbackState = PlaybackState.valueOf(in.readString());
        int count = in.readInt();
        this.items = new ArrayList<AudioItem>(count);
        for (int i = 0; i < count; i++) {
            this.items.add(new AudioItem(in, (byte) 0));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    /** The item at index, null when out of range (-1 included). */
    public AudioItem getItem(final int index) {
        return hasItem(index) ? items.get(index) : null;
    }

    public boolean hasItem(final int index) {
        return index >= 0 && index < items.size();
    }

    public int size() {
        return items.size();
    }

    /** -1 when no item is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(final int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(final PlaybackState state) {
        playbackState = state;
    }

    public String getOwnerClassName() {
        return ownerClassName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /** The same playlist: the same id. */
    public boolean isSame(final Playlist other) {
        // Equal ids match even when the items differ.
        return other != null && id.equals(other.id);
    }

    /** The same playlist, or another one with the same items (by URI) in the same order. */
    public boolean isEquivalent(final Playlist other) {
        if (other == null) {
            return false;
        }
        if (isSame(other)) {
            return true;
        }
        // Lists of different length never match, and two empty lists with different ids are not
        // equivalent.
        if (other.size() != size() || size() == 0) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Only the URIs are compared, with equals; titles and descriptions are not looked at.
            if (!items.get(i).getUri().equals(other.items.get(i).getUri())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live list, not a copy, so changes show in the playlist.
     */
    List<AudioItem> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(source);
        out.writeString(title);
        out.writeString(description);
        out.writeString(tags);
        out.writeString(ownerClassName);
        out.writeString(ownerName);
        // The index and state are written as they are at this moment, so the reader gets a
        // snapshot.
        out.writeInt(currentIndex);
        out.writeString(playbackState.name());
        out.writeInt(items.size());
        // The count written just before tells the reading constructor how many items to read back.
        for (AudioItem item : items) {
            item.writeToParcel(out, flags);
        }
    }
}
