/*
 * Lists one folder of external storage at a time, starting at its root: openFolder reads the
 * folder, keeps its subfolders and audio files in files, and shows their names in the list in that
 * same order, so a tapped row's position indexes files directly. A tapped folder opens in place,
 * and a tapped audio file is passed by absolute path to PlayFileActivity. Back reopens the parent
 * of currentFolder until root is reached, and there Back leaves the screen.
 */
package com.player.musicwithoutdown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device's folders from external storage: a folder opens, an audio file plays in
 * PlayFileActivity, and Back goes up a folder.
 */
public class FileExplorerActivity extends GodActivity {

    /**
     * Lower-case suffixes; isAudio lower-cases the name first, so "Song.MP3" matches ".mp3".
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".ogg", ".wav", ".m4a", ".aac", ".flac"};

    /**
     * Top of the browsable tree; onBackPressed stops going up here.
     */
    private File root;
    private File currentFolder;
    private List<File> files = new ArrayList<File>();
    private ListView listViewFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_favs);

        listViewFiles = findViewById(R.id.listViewArchivos);
        listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    openFolder(file);
                } else {
                    Intent intent = new Intent(parent.getContext(), PlayFileActivity.class);
                    intent.putExtra(Constants.FILE, file.getAbsolutePath());
                    startActivity(intent);
                }
            }
        });

        root = Environment.getExternalStorageDirectory();
        openFolder(root);
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        setTitle(folder.getAbsolutePath());

        List<File> folders = new ArrayList<File>();
        List<File> songs = new ArrayList<File>();
        // listFiles gives null when the folder cannot be listed, which leaves an empty list.
        File[] content = folder.listFiles();
        if (content != null) {
            // Sorts by path name, so each group below comes out alphabetical.
            Arrays.sort(content);
            for (File file : content) {
                if (file.isDirectory()) {
                    folders.add(file);
                } else if (isAudio(file)) {
                    songs.add(file);
                }
            }
        }
        // Folders come before audio files, and files matching no entry of AUDIO_EXTENSIONS are
        // left out.
        files = folders;
        files.addAll(songs);

        List<String> names = new ArrayList<String>();
        for (File file : files) {
            // A trailing slash marks folders, e.g. a folder named Music shows as "Music/".
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        listViewFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private static boolean isAudio(File file) {
        String name = file.getName().toLowerCase();
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (currentFolder.equals(root)) {
            super.onBackPressed();
        } else {
            openFolder(currentFolder.getParentFile());
        }
    }
}
