/*
 * Reads tags from an asset file descriptor on a background thread and hands the resulting
 * TrackMetadata to a callback on the UI thread. doInBackground passes the descriptors to
 * extractMetadata. onPostExecute delivers the result unless the task was cancelled. onCancelled
 * clears the listener so the callback is never reached.
 */
package com.mivorio.dev86290.app229509;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataExtractTask extends AsyncTask implements CancellableTask {
	
	private MetadataCallback listener;
	
	public MetadataExtractTask(final MetadataCallback listener) {
		this.listener = listener;
	}
	
	@Override
	protected final void onCancelled() {
		listener = null;
	}
	
	@Override
	protected final Object doInBackground(final Object[] s) {
		// The array must be an AssetFileDescriptor[] at runtime, otherwise this cast throws
		// ClassCastException.
		return extractMetadata((AssetFileDescriptor[]) s);
	}
	
	@Override
    protected final void onPostExecute(final Object o) {
		TrackMetadata metadata = (TrackMetadata) o;
		if (!isCancelled() && listener != null) {
			listener.onMetadataReady(metadata);
		}
	}
	
	/**
	 * Reads title, artist, album, year, duration and genre from the first descriptor.
	 * @param args the descriptors; only the first is read.
	 * @return the metadata, or the empty metadata when nothing could be read.
	 */
	private static TrackMetadata extractMetadata(final AssetFileDescriptor... args) {
		AssetFileDescriptor assetData = null;

		// Only the first element is read. An empty array throws ArrayIndexOutOfBoundsException
		// here, and a null first element gives the empty metadata.
		if (args[0] != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				assetData = args[0];
				// Passing the offset and length limits reading to the asset's own slice of the
				// file behind the descriptor.
				retriever.setDataSource(assetData.getFileDescriptor(), assetData.getStartOffset(), 
						assetData.getLength());
				// The artist falls back to the album-artist tag when the artist tag is missing.
				// Every value is passed on as the raw string the retriever returns, which is null
				// for an absent tag.
				return new TrackMetadataBuilder().title(
						retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(
								retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
										: retriever
												.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.album(
								retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(
								retriever
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(
								retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(
								retriever
										.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
						.build();
			} catch (IllegalArgumentException e) {
				// Failures are printed, the retriever is released in finally, and the method then
				// falls through to the empty metadata.
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {					
				try {
					retriever.release();
				} catch (IOException e) {
					// release throws IOException from API 29 on
					e.printStackTrace();
				}
			}
		}
		// Reached when the first descriptor is null or a failure was caught. MetadataListener
		// checks for this shared empty value by identity.
		return TrackMetadata.empty();
	}
	
}
