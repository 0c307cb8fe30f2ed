/*
 * Backs a list of search results built from SongEntity items. getView inflates a row, fills a
 * ViewHolder with title, uploader and playback count in the custom font, and tags the row with
 * that holder. It then starts a DownloadAsyncTask that fetches the cover bitmap on a worker thread
 * and sets it on the UI thread, keeping the default drawable when the fetch yields nothing. The
 * static map descargados marks each position that has been built. It is shared by all instances,
 * but each new adapter replaces it.
 */
package com.player.musicwithoutdown.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.entity.SongEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search result adapter. It inflates a row for a position unless the list hands back the row built
 * for it, and loads the row's cover image in the background.
 */
public class EndlessAdapter extends ArrayAdapter<SongEntity> {

    /**
     * This is the same list passed to super, so the ArrayAdapter and the overrides below read one
     * list.
     */
    private List<SongEntity> itemList;

    private Context ctx;
    public static   Map<Integer, Boolean> descargados = new HashMap<Integer, Boolean>();

    Typeface customFont;

    public EndlessAdapter(Context context, int layoutResourceId, List<SongEntity> itemList) {
        super(context, layoutResourceId, itemList);
        this.itemList = itemList;
        this.ctx = context;
        customFont = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
        // A new adapter replaces the static map, so it only holds positions from the most recent
        // adapter.
        descargados = new HashMap<Integer, Boolean>();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView built for this same position is returned as given and nothing is rebound;
        // null or a row of another position gets a new row.
        View v = convertView;

        // Rows already built for this position are not inflated again
        if (v == null || !(v.getTag() instanceof ViewHolder) || ((ViewHolder) v.getTag()).position != position) {

        LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.row_search_result, null);

        // The position must be within 0 to getCount() - 1, as in any list lookup.
        SongEntity songEntity = itemList.get(position);

        if (songEntity != null) {

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.imageView = v.findViewById(R.id.FilaImagen);
            // The default image stays until the background download finishes, or stays for good if
            // the download fails.
            viewHolder.imageView.setImageResource(R.drawable.music2);
            viewHolder.tvTitle = v.findViewById(R.id.tvTituloFilaResultado);
            viewHolder.tvArtist = v.findViewById(R.id.tvArtista);
            viewHolder.tvPlaybacks = v.findViewById(R.id.tvPlaybacks);


            viewHolder.tvTitle.setTypeface(customFont);
            viewHolder.tvTitle.setText(songEntity.getSongTitle());

            viewHolder.tvArtist.setTypeface(customFont);
            // The text is built as the localized uploadedBy string, a space, and then the artist.
            viewHolder.tvArtist.setText(ctx.getString(R.string.uploadedBy) + " " + songEntity.getSongArtist());

            viewHolder.tvPlaybacks.setTypeface(customFont);
            viewHolder.tvPlaybacks.setText(songEntity.getSongPlaybacks());
            // The URL is copied onto the holder so that the background task needs only the holder.
            viewHolder.urlCover = songEntity.getSongCover();

            // The tag is what the reuse check at the top of getView reads back.
            v.setTag(viewHolder);

            // The download task later sets the image on this row's view.
            new DownloadAsyncTask().execute(viewHolder);
        }

            // The position is marked as built even when its song is null.
            descargados.put(position, true);

        }

        // For a null song the new row is returned with no holder tag and no bound text.
        return v;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public SongEntity getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entity's hashCode, not from its position.
        return itemList.get(position).hashCode();
    }

    /**
     * doInBackground runs off the UI thread, and onPostExecute runs on it, where the image view
     * can be touched.
     */
    private class DownloadAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {

        @Override
        protected ViewHolder doInBackground(ViewHolder... params) {
            ViewHolder viewHolder = params[0];

            try {
                Log.e("debug", "Downloading Image " + viewHolder.urlCover);
                URL imageURL = new URL(viewHolder.urlCover);
                // Try-with-resources closes the stream even when decoding throws.
                try (InputStream imageStream = imageURL.openStream()) {
                    // decodeStream returns null for data it cannot decode, so a bad image also
                    // leads to the fallback below.
                    viewHolder.bitmap = BitmapFactory.decodeStream(imageStream);
                }
            } catch (IOException e) {
                // A malformed URL raises MalformedURLException, which is an IOException, so it
                // also lands here.
                Log.e("error", "Downloading Image Failed");
                viewHolder.bitmap = null;
            }

            return viewHolder;
        }


        @Override
        protected void onPostExecute(ViewHolder result) {
            // A null bitmap, whether from a failed download or from undecodable data, puts back
            // the default drawable.
            if (result.bitmap == null) {
                result.imageView.setImageResource(R.drawable.music2);
            } else {
                result.imageView.setImageBitmap(result.bitmap);
            }
        }
    }

    /**
     * Per-row state that is kept as the view tag. The position field decides whether a row is
     * reused.
     */
    static class ViewHolder {
        public int position;
        public CircleImageView imageView;
        public TextView tvTitle;
        public TextView tvArtist;
        public TextView tvPlaybacks;

        public String urlCover;
        public Bitmap bitmap;
    }
}
