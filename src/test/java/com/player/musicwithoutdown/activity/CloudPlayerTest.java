/*
 * Plays songs in the real PlayCloudActivity bound to a real MusicService, served by a local
 * SoundCloud-like API. The first test covers pause and resume, seeking, moving through the list by
 * buttons and notification, the favourite toggle and the notification being removed when the file
 * player opens. The second test, in downloader mode, uses the same button to save the song to
 * external Music and checks failing storage, a failing song, a clean save and a Goear song whose
 * length is unknown. Songs reach the player as JSON in JSON_SONGS, and each step waits until the
 * title and play button show that a song is ready.
 */
package com.player.musicwithoutdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.AppTest;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.service.MusicService;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.FavManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The cloud player and the download through the real screen, MusicService and the stand-in.
 */
public class CloudPlayerTest extends AppTest {

    /** Opens the player, with the host binding a new MusicService as Android would. */
    private static PlayCloudActivity open(SongEntity... songs) {
        // Each call builds a new service and registers its binder for the MusicService component,
        // so the activity's bindService connects to it.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MusicService.class), service.onBind(null));
        return start(PlayCloudActivity.class,
                new Intent().putExtra(Constants.JSON_SONGS, new Gson().toJson(Arrays.asList(songs))));
    }

    private static String text(PlayCloudActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void waitForSong(PlayCloudActivity player, String title) {
        // The title alone is not enough: the play button must also be visible before the song
        // counts as ready.
        waitFor(title + " to play", () -> title.equals(text(player, R.id.tvSongTitle))
                && player.findViewById(R.id.buttonPlay).getVisibility() == View.VISIBLE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> notificationTexts() {
        // Reads EXTRA_TEXT from every notification posted so far, so the download checks can look
        // for the "Downloaded" message.
        return shadowOf(notifications()).getAllNotifications().stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()).toList();
    }

    @Test
    public void playsWalksTheListAndKeepsFavourites() throws Exception {
        storePanel(Constants.MODE_PLAYER, "N");
        SongEntity first = song("1001", "Night Drive");
        PlayCloudActivity player = open(first, song("1004", "Night Owl Waltz"));
        waitForSong(player, "Night Drive");
        assertEquals("Velvet Orchard", text(player, R.id.tvSongArtist));
        // The song lasts three minutes, shown as hours, minutes and seconds.
        assertEquals("00:03:00", text(player, R.id.tvTimeSongEnd));
        waitFor("the 500x500 cover", () -> ((ImageView) player.findViewById(R.id.imageViewCover)).getDrawable()
                instanceof BitmapDrawable && ((BitmapDrawable) ((ImageView) player.findViewById(R.id.imageViewCover))
                .getDrawable()).getBitmap().getWidth() == 500);

        View play = player.findViewById(R.id.buttonPlay);
        // The song is already playing once ready, so the first click pauses it and the second
        // resumes it.
        play.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        play.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.seekProgresBar);
        // The bar runs in percent of the length: 50 of a 180,000 ms song seeks to 90,000 ms.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        waitFor("the seek", () -> player.mediaPlayer.getCurrentPosition() == 90_000);

        player.findViewById(R.id.buttonNext).performClick();
        waitForSong(player, "Night Owl Waltz");
        // Only the preview address of song 1004 is played, not the full track.
        assertEquals("only a preview stream", DataSource.toDataSource("http://cf-preview.sndcdn.com/1004.mp3"),
                shadowOf(player.mediaPlayer).getDataSource());
        Notification notification = shadowOf(notifications()).getNotification(PlayCloudActivity.NOTIFICATION_ID);
        // The notification's third action, sent while the second song plays, brings back the
        // first.
        notification.actions[2].actionIntent.send();
        waitForSong(player, "Night Drive");
        // Previous pressed on the first song leaves it playing.
        player.findViewById(R.id.buttonPrevious).performClick();
        waitForSong(player, "Night Drive");

        // The same button stores the song as a favourite and removes it on the second click.
        player.findViewById(R.id.buttonFav).performClick();
        assertTrue(FavManager.isFav(first, context()));
        player.findViewById(R.id.buttonFav).performClick();
        assertFalse(FavManager.isFav(first, context()));

        // Opening the file player removes the cloud player's notification.
        start(PlayFileActivity.class, new Intent().putExtra(Constants.FILE, "/sdcard/Music/a.mp3"));
        assertNull(shadowOf(notifications()).getNotification(PlayCloudActivity.NOTIFICATION_ID));
    }

    @Test
    public void downloadsThePlayingSongToMusic() throws Exception {
        storePanel(Constants.MODE_DOWNLOADER, "N");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // Music is created as a plain file, so nothing can be written under it: one toast shows,
        // no "Downloaded" notification is posted, and the file is then deleted for the later
        // downloads.
        assertTrue(music.createNewFile());
        PlayCloudActivity unwritable = open(song("1001", "AC/DC"));
        waitForSong(unwritable, "AC/DC");
        unwritable.findViewById(R.id.buttonFav).performClick();
        waitFor("the write failure toast", () -> ShadowToast.shownToastCount() == 1);
        assertTrue(notificationTexts().stream().noneMatch(text -> text.startsWith("Downloaded")));
        music.delete();

        // Song 9999 cannot be fetched, so the download ends with the networkError toast.
        PlayCloudActivity failing = open(song("9999", "Gone"));
        waitForSong(failing, "Gone");
        failing.findViewById(R.id.buttonFav).performClick();
        waitFor("the failure toast", () -> failing.getString(R.string.networkError).equals(ShadowToast.getTextOfLatestToast()));

        PlayCloudActivity player = open(song("1001", "AC/DC"));
        waitForSong(player, "AC/DC");
        player.findViewById(R.id.buttonFav).performClick();
        waitFor("the finished notification", () -> notificationTexts().contains("Downloaded AC/DC"));
        File[] files = music.listFiles();
        assertEquals(1, files.length);
        // The "/" in AC/DC becomes "_" in the file name, followed by digits and .mp3, and the file
        // holds the 34,240 bytes served.
        assertTrue(files[0].getName(), files[0].getName().matches("AC_DC_\\d+\\.mp3"));
        assertEquals(34_240, files[0].length());

        // With "Y" and a Goear listen address, the download of a body with no given length still
        // finishes and gets its notification.
        storePanel(Constants.MODE_DOWNLOADER, "Y");
        SongEntity goear = song("1004", "Night Owl Waltz");
        goear.setSongUrl(Constants.GOEAR_URL_LISTEN + "1004");
        PlayCloudActivity unknownLength = open(goear);
        waitForSong(unknownLength, "Night Owl Waltz");
        unknownLength.findViewById(R.id.buttonFav).performClick();
        waitFor("the Goear download", () -> music.listFiles().length == 2);
        waitFor("its finished notification", () -> notificationTexts().contains("Downloaded Night Owl Waltz"));
        // None of the ANDRO_ASYNC progress lines may begin with a minus sign, so no percentage was
        // logged without a length.
        assertTrue("no percentage without a length", ShadowLog.getLogsForTag("ANDRO_ASYNC").stream()
                .noneMatch(log -> log.msg.startsWith("-")));
    }
}
