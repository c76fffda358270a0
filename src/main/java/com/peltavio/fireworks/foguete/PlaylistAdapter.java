/*
 * Feeds a list view one row per playlist item, showing the item's title and tinting the current
 * track's row; setPlaylist swaps the list and asks the view to redraw.
 */
package com.peltavio.fireworks.foguete;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows one row per playlist item with its title; the current track's row is highlighted.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private Playlist playlist;

	PlaylistAdapter(final Context context, final Playlist playlist) {
		this.context = context;
		this.playlist = playlist;
	}

	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list rather than failing.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public Object getItem(final int position) {
		return (playlist == null) ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled row is reused, so both the title and the background are set on every call;
		// otherwise a row once highlighted would keep its color.
		final View view = (convertView != null) ? convertView :
				LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
		final TextView title = (TextView)view.findViewById(R.id.playlist_item_title);
		title.setText(playlist.getItem(position).getTitle());
		view.setBackgroundColor(playlist.isCurrentIndex(position) ?
				context.getResources().getColor(R.color.playlist_current_track) :
					Color.TRANSPARENT);
		return view;
	}
}
