package com.mivorio.dev86290.app229509;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per playlist item: its title, the label of its cache state, and a mark while its
 * download is in the cache. Without a cache service the rows show titles only.
 */
final class PodcastListAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private AudioCacheService cacheService;

    PodcastListAdapter(Context context) {
        this.context = context;
    }

    final void setCacheService(AudioCacheService cacheService) {
        this.cacheService = cacheService;
        notifyDataSetChanged();
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.podcast_list_item, parent, false);
        }
        AudioItem item = (AudioItem) getItem(position);
        if (item != null) {
            String uri = item.getUri();
            ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
            String label = cacheService != null ? cacheService.getState(uri).getLabel(context) : "";
            ((TextView) row.findViewById(R.id.item_status)).setText(label);
            boolean downloaded = cacheService != null && cacheService.isReady(uri);
            row.findViewById(R.id.item_downloaded).setVisibility(downloaded ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
