/*
 * Adapter for the favourites list: getView fills a row layout with the song's title and artist,
 * reusing a recycled row when one is given, in a font loaded once from the assets.
 */
package com.player.musicwithoutdown.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.entity.SongEntity;

import java.util.List;

/**
 * Favourites adapter: each row shows the song's title and artist.
 */
public class FavsArrayAdapter extends ArrayAdapter<SongEntity> {

    private int layoutResourceId;
    private Typeface customFont;

    public FavsArrayAdapter(Context context, int layoutResourceId, List<SongEntity> songs) {
        super(context, layoutResourceId, songs);
        this.layoutResourceId = layoutResourceId;
        // Loaded once per adapter rather than once per row.
        customFont = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given, and it is not
        // attached to parent.
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        SongEntity songEntity = getItem(position);

        TextView tvTitle = v.findViewById(R.id.tvTituloFilaResultado);
        tvTitle.setTypeface(customFont);
        tvTitle.setText(songEntity.getSongTitle());

        TextView tvArtist = v.findViewById(R.id.tvArtista);
        tvArtist.setTypeface(customFont);
        tvArtist.setText(songEntity.getSongArtist());
        return v;
    }
}
