/*
 * Drives the favourites screen, the file player and the folder screen end to end under
 * Robolectric, using the setup in AppTest. Each test starts a real activity, acts through list
 * clicks and button clicks, and checks visible views, started intents, or private fields read by
 * reflection.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.activity.FavsListActivity;
import com.player.musicwithoutdown.activity.FileExplorerActivity;
import com.player.musicwithoutdown.activity.PlayCloudActivity;
import com.player.musicwithoutdown.activity.PlayFileActivity;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.FavManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The favourites, the file player and the folder screen through the real screens.
 */
public class LocalFilesTest extends AppTest {

    /**
     * Builds each row through the adapter with no recycled view and reads the given TextView, so
     * the rows match what the list would show.
     */
    private static List<String> rows(ListView list, int textViewId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(textViewId)).getText().toString());
        }
        return rows;
    }

    @Test
    public void favouritesListsTheSavedSongsAndPlaysTheTappedOne() {
        // Stores a panel in player mode with Goear off before the screens read it.
        storePanel(Constants.MODE_PLAYER, "N");
        ListView empty = start(FavsListActivity.class, new Intent()).findViewById(R.id.listViewArchivos);
        // With nothing saved, the list starts empty.
        assertEquals(0, empty.getCount());

        // Two saved favourites; the checks below do not rely on their order.
        FavManager.updateFav(song("1001", "Night Drive"), context());
        FavManager.updateFav(song("1004", "Night Owl Waltz"), context());
        FavsListActivity favs = start(FavsListActivity.class, new Intent());
        ListView list = favs.findViewById(R.id.listViewArchivos);
        List<String> titles = rows(list, R.id.tvTituloFilaResultado);
        assertTrue(titles.toString(), titles.contains("Night Drive") && titles.contains("Night Owl Waltz"));
        assertEquals("Velvet Orchard", rows(list, R.id.tvArtista).get(0));

        // Tapping row 1 must send only that one song to PlayCloudActivity, as a JSON list.
        shadowOf(list).performItemClick(1);
        Intent player = shadowOf(favs).getNextStartedActivity();
        assertEquals(PlayCloudActivity.class.getName(), player.getComponent().getClassName());
        SongEntity[] songs = new Gson().fromJson(player.getStringExtra(Constants.JSON_SONGS), SongEntity[].class);
        assertEquals(1, songs.length);
        assertEquals(titles.get(1), songs[0].getSongTitle());
    }

    @Test
    public void filePlayerPlaysAndPausesALocalFileAndReleasesItOnClose() {
        ActivityController<PlayFileActivity> controller = Robolectric.buildActivity(PlayFileActivity.class,
                new Intent().putExtra(Constants.FILE, "/sdcard/Music/Night Drive_1.mp3")).setup();
        PlayFileActivity player = controller.get();
        // Preparation finishes on the main looper, and then the play button shows.
        waitFor("the player", () -> player.findViewById(R.id.buttonPlay).getVisibility() == View.VISIBLE);
        // The title is the file name without its extension.
        assertEquals("Night Drive_1", ((TextView) player.findViewById(R.id.tvSongTitle)).getText().toString());
        // The provider's 180000 ms shows as 00:03:00.
        assertEquals("00:03:00", ((TextView) player.findViewById(R.id.tvTimeSongEnd)).getText().toString());
        // The favourite button stays hidden for a plain file.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buttonFav).getVisibility());

        // The first click pauses, so the icon turns to play.
        player.findViewById(R.id.buttonPlay).performClick();
        assertEquals(R.drawable.ic_play_arrow_white_48dp,
                shadowOf(((android.widget.ImageButton) player.findViewById(R.id.buttonPlay)).getDrawable()).getCreatedFromResId());

        // The second click resumes playback before the screen closes.
        player.findViewById(R.id.buttonPlay).performClick();
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        Handler handler = ReflectionHelpers.getField(player, "mHandler");
        // Closing while playing must release the player and stop the seek bar updates.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertFalse("the seek bar polling stops", handler.hasCallbacks(ReflectionHelpers.getField(player, "mUpdateTimeTask")));
    }

    @Test
    public void filePlayerOpensOnAFileItCannotRead() {
        // There is no media info for any source, so the file cannot be played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> null);
        PlayFileActivity player = start(PlayFileActivity.class, new Intent().putExtra(Constants.FILE, "/sdcard/Music/broken.mp3"));
        assertEquals("broken", ((TextView) player.findViewById(R.id.tvSongTitle)).getText().toString());
        // The screen still opens and shows the title, with the play button left hidden.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.buttonPlay).getVisibility());
    }

    @Test
    public void folderScreenBrowsesToAnAudioFileAndPlaysIt() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "Night Drive_1.mp3");
        song.createNewFile();
        // A non-audio file that the explorer must leave out.
        new File(music, "notes.txt").createNewFile();

        FileExplorerActivity explorer = start(FileExplorerActivity.class, new Intent());
        ListView list = explorer.findViewById(R.id.listViewArchivos);
        // Row of Music/ in the root listing, recorded to check that Back returns to the same
        // listing.
        int musicRow = rows(list, android.R.id.text1).indexOf("Music/");
        shadowOf(list).performItemClick(musicRow);
        // Only the audio file is listed; notes.txt is filtered out.
        assertEquals(List.of("Night Drive_1.mp3"), rows(list, android.R.id.text1));

        shadowOf(list).performItemClick(0);
        Intent play = shadowOf(explorer).getNextStartedActivity();
        assertEquals(PlayFileActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the file's absolute path.
        assertEquals(song.getAbsolutePath(), play.getStringExtra(Constants.FILE));

        // Back from Music reopens the root, where Music/ sits at the same row.
        explorer.onBackPressed();
        assertEquals(musicRow, rows(list, android.R.id.text1).indexOf("Music/"));
    }
}
