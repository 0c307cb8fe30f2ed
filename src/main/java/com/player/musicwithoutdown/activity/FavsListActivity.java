/*
 * Lists the saved favourite songs and opens the player for the one tapped. onCreate passes the
 * layout to GodActivity, then fill builds the adapter from FavManager's list and sets a row click
 * listener. Each click wraps the tapped song in a one-element list, serializes it with Gson under
 * Constants.JSON_SONGS and starts PlayCloudActivity with that bundle.
 */
package com.player.musicwithoutdown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.adapter.FavsArrayAdapter;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.FavManager;

import java.util.ArrayList;
import java.util.List;

public class FavsListActivity extends GodActivity {

    private ListView listViewMyMusic;
    private FavsArrayAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_favs);

        fill();

    }

    private void fill() {
        // The adapter shows exactly what getFavs returns.
        List<SongEntity> listSong = FavManager.getFavs(getApplicationContext());

        adapter = new FavsArrayAdapter(this, R.layout.row_file_fav, listSong);
        listViewMyMusic = findViewById(R.id.listViewArchivos);
        listViewMyMusic.setAdapter(adapter);
        listViewMyMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // The ListView position indexes the adapter's own list, so this is the song on the
                // tapped row.
                SongEntity songEntity = adapter.getItem(position);

                // The extra always holds a JSON array of songs, so a single song goes in a list;
                // MainActivity sends all favourites under the same key.
                List<SongEntity> listSongEntity = new ArrayList<SongEntity>();
                listSongEntity.add(songEntity);

                Gson gson = new Gson();
                String songsEntityJson = gson.toJson(listSongEntity);

                Bundle bundle = new Bundle();
                bundle.putString(Constants.JSON_SONGS, songsEntityJson);

                Intent intent = new Intent(arg0.getContext(), PlayCloudActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

}
