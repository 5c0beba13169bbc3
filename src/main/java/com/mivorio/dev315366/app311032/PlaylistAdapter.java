package com.mivorio.dev315366.app311032;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists a playlist's tracks in a station's row layout: each row shows the track's title, and the
 * current row shows whether it is playing or paused.
 */
class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Without a playlist the list shows no rows.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        // Null for a position outside the playlist.
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a track's id changes when tracks move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old content, so the title and icon are set on every call.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        ((TextView) row.findViewById(R.id.row_title)).setText(getItem(position).getTitle());

        ImageView stateView = (ImageView) row.findViewById(R.id.row_state);
        PlayerState state = playlist.getPlayerState();
        // Only the current row shows an icon, and only while playing or paused. Other rows use
        // INVISIBLE so the space stays.
        if (playlist.isCurrentIndex(position) && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            stateView.setImageResource(state == PlayerState.Playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
