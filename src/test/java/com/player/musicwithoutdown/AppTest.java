/*
 * Base for the app's Robolectric tests: before each test it starts StandInServer, routes the app's
 * HTTP through it with the proxy system properties, and gives every MediaPlayer data source a
 * fixed length. Its helpers store a control panel read from bundled JSON, build sample songs,
 * start activities and follow the one an activity launched. They also poll the main looper until a
 * condition holds and read the visible texts out of a view tree.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.entity.ControlPanelJson;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.ControlPanelManager;

import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/**
 * The host's part for every test and the start: the stand-in server, the proxy settings that
 * reach it, and the media info that Robolectric's MediaPlayer needs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpHost() {
        StandInServer.start();
        // http.proxyHost and http.proxyPort send plain-HTTP URL connections to the local server's
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.PORT));
        // Every data source reports 180000 ms, which is three minutes, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the stand-in's panel, changed as the test needs, as the splash would. */
    protected static ControlPanelJson storePanel(String playerOrDownloader, String useGoear) {
        // panel.json is read from the resources beside StandInServer, and then its mode and Goear
        // flag are overwritten.
        ControlPanelJson panel = new Gson().fromJson(new InputStreamReader(
                StandInServer.class.getResourceAsStream("panel.json")), ControlPanelJson.class);
        panel.setPlayerOrDownloader(playerOrDownloader);
        panel.setUseGoear(useGoear);
        ControlPanelManager.updateControlPanel(context(), panel);
        return panel;
    }

    protected static SongEntity song(String id, String title) {
        SongEntity song = new SongEntity();
        song.setId(id);
        song.setSongTitle(title);
        song.setSongArtist("Velvet Orchard");
        // The cover URL embeds the id, so each song has its own cover.
        song.setSongCover("http://i1.sndcdn.com/artworks-" + id + "-large.jpg");
        return song;
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 15 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Idling runs the main-thread work posted so far, such as AsyncTask results, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup drives the activity from creation through to visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Starts the activity that the given one started last, checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the most recent intent the activity started off the shadow's queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    protected static String screen(Activity activity) {
        // The result reads like "PlayFileActivity: [Night Drive_1] [00:03:00]", with texts in tree
        // order.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The visible view under root that shows this text, or null. */
    protected static View findText(View root, String text) {
        // Invisible views, and everything under them, are skipped.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // Depth-first search; the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
