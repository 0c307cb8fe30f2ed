/*
 * Follows the launcher path: the splash downloads the panel, stores it with its date, and opens
 * the main screen, and both screens are printed along the way. A second test starts the splash
 * with a VIEW intent on an mp3 file and ends in the file player. Both wait for the splash to start
 * its next activity, because the panel download finishes off the main thread.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.activity.MainActivity;
import com.player.musicwithoutdown.activity.PlayFileActivity;
import com.player.musicwithoutdown.activity.SplashActivity;
import com.player.musicwithoutdown.util.ControlPanelManager;

import org.junit.Test;

/**
 * The README's start: the launcher opens the splash, which downloads the panel from the
 * stand-in and opens the main screen; the screen reached is printed.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherDownloadsPanelAndOpensMainScreen() {
        // Nothing is stored yet, so the splash has a reason to download.
        assertTrue(ControlPanelManager.isUpdateNeeded(context()));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = start(SplashActivity.class, launcher);
        System.out.println(screen(splash));
        // peekNextStartedActivity leaves the intent queued, so next can still open it below.
        waitFor("the panel download", () -> shadowOf(splash).peekNextStartedActivity() != null);

        System.out.println("Panel stored: " + new Gson().toJson(ControlPanelManager.getControlPanel(context())));
        // The stored panel carries the SoundCloud id that was served, and the date stored with it
        // means no second download today.
        assertEquals("standin-client", ControlPanelManager.getControlPanel(context()).getSoundCloudId());
        assertFalse("downloaded once a day", ControlPanelManager.isUpdateNeeded(context()));
        MainActivity main = next(splash, MainActivity.class);
        System.out.println(screen(main));
        assertEquals("Try our new radio app",
                ((Button) main.findViewById(R.id.buttonCrossPromotion)).getText().toString());
    }

    @Test
    public void viewIntentOnAudioFileOpensFilePlayer() {
        // The file player is titled with the file name minus its extension: Song_1.mp3 gives
        // Song_1.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Music/Song_1.mp3"));
        SplashActivity splash = start(SplashActivity.class, view);
        waitFor("the panel download", () -> shadowOf(splash).peekNextStartedActivity() != null);

        PlayFileActivity player = next(splash, PlayFileActivity.class);
        assertEquals("Song_1", ((TextView) player.findViewById(R.id.tvSongTitle)).getText().toString());
        assertNotNull(player.findViewById(R.id.buttonPlay));
    }
}
