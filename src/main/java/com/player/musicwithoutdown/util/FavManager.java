/*
 * Keeps favourite songs in the "favs" shared preferences file, one entry for each song id, with
 * the whole SongEntity stored as Gson JSON. isFav checks whether an entry exists, updateFav flips
 * that state, and getFavs turns every entry back into a SongEntity list.
 */
package com.player.musicwithoutdown.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.player.musicwithoutdown.entity.SongEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FavManager {

    public static final String FAVS = "favs";

    public static boolean isFav(SongEntity songEntity, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FAVS, Context.MODE_PRIVATE);
        // The default is the literal text "null", so an absent key and an entry whose stored text
        // is exactly "null" both count as not favourite.
        String valor = sharedPreferences.getString(songEntity.getId(), "null");
        return (valor != null && !valor.equals("null"));
    }

    /**
     * Returns the new state: true when the song has just been added, false when an existing entry
     * has just been removed.
     */
    public static boolean updateFav(SongEntity songEntity, Context context) {
        boolean isFav = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(FAVS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (isFav(songEntity, context)) {
            editor.remove(songEntity.getId());
            editor.apply();
        } else {
            Gson gson = new Gson();
            String songEntityJson = gson.toJson(songEntity);
            // The whole object is stored as it is now, so later changes to the song, such as new
            // counts, are not in the saved copy.
            editor.putString(songEntity.getId(), songEntityJson);
            editor.apply();
            isFav = true;
        }
        return isFav;

    }

    public static List<SongEntity> getFavs(Context context) {
        List<SongEntity> listSongs = new ArrayList<SongEntity>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(FAVS, Context.MODE_PRIVATE);

        //Get all data
        Map<String, ?> allEntries = sharedPreferences.getAll();
        Type typeSongEntity = new TypeToken<SongEntity>() {}.getType();

        // The entries come out in whatever order the map yields, so the list is not sorted. Every
        // value in this file must be SongEntity JSON, because each one is parsed as that type.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Gson gson = new Gson();
            SongEntity songEntity = gson.fromJson(entry.getValue().toString(), typeSongEntity);
            listSongs.add(songEntity);
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
        }

        return listSongs;

    }
}
