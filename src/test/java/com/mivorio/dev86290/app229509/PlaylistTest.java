/*
 * Robolectric tests for Playlist, AudioItem and PlaylistExpander, each playlist built through the
 * expander's fluent setters with three files, titles, descriptions and types. One test writes a
 * playlist and an item into an Intent, sends it through a Parcel and checks that the index, state
 * and item kinds come back. The others check that lookups outside 0..2 give null, how isSame,
 * isEquivalent and matches compare, and that build() gives null on a bad type, a short type array
 * or after cancel.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Paired by index with the types "URI", "stream" and "FILE" in playlist(), so per the asserts
     * item 1 is a remote live stream and item 2 a local file.
     */
    private static final String[] FILES = {"http://h/1.mp3", "http://h/live", "/sdcard/3.mp3"};

    private static PlaylistExpander expander(String id, String[] files, String... types) {
        return new PlaylistExpander(id, "name").setSource("src").withTitle("title").withTags("tags")
                .withResources(files, new String[] {"one", "two", "three"}, new String[] {"d1", null, "d3"}, types);
    }

    private static Playlist playlist(String id, String[] files) {
        return expander(id, files, "URI", "stream", "FILE").build();
    }

    @Test
    public void playlistTravelsWholeAsAnIntentExtra() {
        Playlist playlist = playlist("p", FILES);
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent to a Parcel and reading it back exercises both the Playlist and
        // the AudioItem Parcelable paths.
        new Intent().putExtra("PLAYLIST", playlist).putExtra("ITEM", playlist.getItem(2)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Without the app's class loader the extras Bundle could not unmarshal the app's
        // Parcelable classes.
        intent.setExtrasClassLoader(Playlist.class.getClassLoader());
        Playlist back = intent.getParcelableExtra("PLAYLIST");
        AudioItem item = intent.getParcelableExtra("ITEM");
        parcel.recycle();

        assertEquals(1, back.getCurrentIndex());
        assertEquals(PlaybackState.Paused, back.getPlaybackState());
        assertEquals("two", back.getCurrentItem().getTitle());
        AudioItem current = back.getCurrentItem();
        assertTrue(current.isLiveStream() && current.isRemote() && current.getDescription() == null);
        assertTrue(item.isLocalFile() && item.getMediaSource().isLocal() && !item.isDownloadable());
    }

    @Test
    public void itemsOutOfRangeAreNullSameIsTheIdEquivalentAlsoTheItems() {
        Playlist a = playlist("a", FILES);
        assertNull(a.getItem(-1));
        assertNull(a.getItem(3));
        // Nothing here sets the current index, so a fresh playlist has no current item.
        assertNull(a.getCurrentItem());
        Playlist otherItems = playlist("a", new String[] {"x", "y", "z"});
        Playlist otherId = playlist("b", FILES);
        // Read together, these asserts show isSame needs the same id, while isEquivalent holds
        // when the id or the list of files matches. It fails only for otherItems against otherId,
        // where both differ.
        assertTrue(a.isSame(otherItems) && a.isEquivalent(otherItems));
        assertFalse(a.isSame(otherId));
        assertTrue(a.isEquivalent(otherId));
        assertFalse(otherItems.isEquivalent(otherId));
        assertFalse(a.isSame(null) || a.isEquivalent(null));
    }

    @Test
    public void itemsMatchByIdOrUriButNeverEmpty() {
        AudioItem item = playlist("p", FILES).getItem(1);
        AudioItemBuilder resolved = new AudioItemBuilder(item);
        // Only the url changes, so the match must come from the item's id and not its URI.
        resolved.url = "http://h/resolved";
        assertTrue(item.matches(resolved.build()));
        assertTrue(item.matches(playlist("q", FILES).getItem(1)));
        assertFalse(item.matches(playlist("p", FILES).getItem(0)));
        assertFalse(item.matches(null) || item.matches(AudioItem.empty()) || AudioItem.empty().matches(AudioItem.empty()));
    }

    @Test
    public void expansionFailsOnBadTypesShortArraysAndCancel() {
        assertNull(expander("p", FILES, "URI", "PODCAST", "FILE").build());
        // Three files but only two types, so the expander refuses to build.
        assertNull(expander("p", FILES, "URI", "URI").build());
        PlaylistExpander cancelled = expander("p", FILES, "URI", "URI", "URI");
        // Cancelling before build() leaves the expander cancelled and not running, and build()
        // gives null.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled() && !cancelled.isRunning());
    }
}
