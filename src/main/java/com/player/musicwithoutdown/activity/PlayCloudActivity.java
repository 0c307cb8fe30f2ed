/*
 * Plays a list of songs received as JSON through a bound MusicService, using the file player's
 * layout and controls. initializeMusicPlayer parses the list and binds the service; on connection
 * the service gets the songs and this screen as its callback. Each preparedMediaPlayer call adopts
 * the service's MediaPlayer, starts the progress updates and posts an ongoing notification, whose
 * Play, Pause and Next buttons come back as broadcasts to notificationReceiver. setSongTitle
 * starts a two-step cover fetch, a URL lookup and then an image download, ending in
 * processCoverFinish. The download button toggles the current song's favourite or downloads it,
 * depending on the panel's player-or-downloader mode.
 */
package com.player.musicwithoutdown.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.callbacks.DownloaderCallback;
import com.player.musicwithoutdown.callbacks.MusicServiceCallback;
import com.player.musicwithoutdown.downloader.SongDownloader;
import com.player.musicwithoutdown.downloader.UrlCoverDownloader;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.service.MusicService;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.FavManager;
import com.player.musicwithoutdown.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Plays the songs sent as a JSON list under JSON_SONGS through MusicService, with next and
 * previous, the cover, a notification, and a favourite or download button as the panel's mode
 * says.
 */
public class PlayCloudActivity extends PlayFileActivity implements MusicServiceCallback, DownloaderCallback {

    /**
     * Shared by notify and cancel, so each song's notification replaces the last and stopService
     * removes it.
     */
    public static final int NOTIFICATION_ID = 151202151;

    /**
     * Last created screen, which other code reaches through getInstance.
     */
    private static PlayCloudActivity instance;

    private List<SongEntity> songs;
    private MusicService musicService;
    /**
     * True from connection until unbinding; stopService unbinds only when it is set.
     */
    private boolean musicBound;
    /**
     * URL of the song the service last prepared, used by the download button.
     */
    private String urlActualSong;
    private ImageView imageViewCover;

    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            musicService.setCallbacks(PlayCloudActivity.this);
            // The service receives the same list that currentSong indexes, so the positions agree.
            musicService.setSongs(songs);
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NOTIFY_NEXT.equals(intent.getAction())) {
                changeSong(MusicService.NEXT_SONG);
            } else if (mediaPlayer != null && NOTIFY_PLAY.equals(intent.getAction()) != mediaPlayer.isPlaying()) {
                // The play button toggles, so it is pressed only when the player is not already as asked.
                buttonPlay.performClick();
            }
        }
    };

    public static PlayCloudActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this screen while the base
        // class sets up.
        instance = this;
        super.onCreate(savedInstanceState);

        imageViewCover = findViewById(R.id.imageViewCover);
        imageViewCover.setVisibility(View.VISIBLE);
        showChangeSongButton(R.id.buttonNext, MusicService.NEXT_SONG);
        showChangeSongButton(R.id.buttonPrevious, MusicService.PREVIOUS_SONG);

        // Without a panel the button acts as a download button.
        final boolean playerMode = controlPanelJson != null
                && Constants.MODE_PLAYER.equals(controlPanelJson.getPlayerOrDownloader());
        if (playerMode) {
            // Shows whether the first song is a favourite; songs must already have been parsed by
            // initializeMusicPlayer at this point.
            showFavState(FavManager.isFav(songs.get(0), getApplicationContext()));
        }
        buttonDownload.setVisibility(View.VISIBLE);
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongEntity song = currentSong();
                if (playerMode) {
                    // The boolean that updateFav returns is shown as the icon's new state.
                    showFavState(FavManager.updateFav(song, getApplicationContext()));
                } else {
                    // Downloads from the URL the service last prepared, with the current song's
                    // data.
                    new SongDownloader(getApplicationContext(), song).execute(urlActualSong);
                }
            }
        });

        // Pairs with unregisterReceiver in onDestroy; the three actions match the notification's
        // buttons.
        IntentFilter filter = new IntentFilter(NOTIFY_PLAY);
        filter.addAction(NOTIFY_PAUSE);
        filter.addAction(NOTIFY_NEXT);
        registerReceiver(notificationReceiver, filter);

        showInterstitial();
    }

    private void showChangeSongButton(int buttonId, final int direccion) {
        ImageButton button = findViewById(buttonId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSong(direccion);
            }
        });
    }

    /**
     * Filled heart for a favourite, outline otherwise.
     */
    private void showFavState(boolean isFav) {
        buttonDownload.setImageResource(isFav ? R.drawable.ic_favorite_white_36dp : R.drawable.ic_favorite_border_white_36dp);
    }

    /**
     * Binds MusicService, which plays the songs of JSON_SONGS from the first.
     */
    @Override
    protected void initializeMusicPlayer() {
        // The TypeToken keeps the List<SongEntity> element type, which Gson cannot get from a raw
        // List class.
        songs = new Gson().fromJson(bundle.getString(Constants.JSON_SONGS), new TypeToken<List<SongEntity>>() {}.getType());
        // BIND_AUTO_CREATE starts the service if needed; the songs are handed over later, in
        // onServiceConnected.
        bindService(new Intent(this, MusicService.class), musicConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the current song's title and artist, and fetches its cover.
     */
    @Override
    protected void setSongTitle() {
        SongEntity song = currentSong();
        tvSongTitle.setText(song.getSongTitle());
        tvSongArtist.setText(song.getSongArtist());

        UrlCoverDownloader urlCoverDownloader = new UrlCoverDownloader(song);
        // The Goear lookup is used only when a panel exists and enables it.
        urlCoverDownloader.useGoear = controlPanelJson != null && controlPanelJson.useGoear();
        // The cover URL found comes back through processUrlCoverFinish.
        urlCoverDownloader.delegate = this;
        urlCoverDownloader.execute();
    }

    /** The song MusicService is on; the first one until the service is bound. */
    private SongEntity currentSong() {
        return songs.get(musicService == null ? 0 : musicService.getSongPosition());
    }

    private void changeSong(int direccion) {
        // Drops the pending progress updates for the old song; preparedMediaPlayer restarts them.
        mHandler.removeCallbacksAndMessages(null);
        // The loading spinner replaces the play button until preparedMediaPlayer swaps them back.
        buttonPlay.setVisibility(View.INVISIBLE);
        progressBarLoading.setVisibility(View.VISIBLE);
        musicService.changeSong(direccion);
        setSongTitle();
    }

    /**
     * Stops MusicService and removes its notification.
     */
    public void stopService() {
        if (musicBound) {
            mHandler.removeCallbacksAndMessages(null);
            unbindService(musicConnection);
            musicBound = false;
            // Clearing mediaPlayer keeps the inherited code from touching the service's player
            // afterwards.
            mediaPlayer = null;
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    @Override
    public void preparedMediaPlayer(String url) {
        urlActualSong = url;
        // From here the screen's controls drive the service's player.
        mediaPlayer = musicService.getMediaPlayer();
        progressBarLoading.setVisibility(View.INVISIBLE);
        buttonPlay.setVisibility(View.VISIBLE);
        buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
        // The player reports its duration in milliseconds, which is converted here for display.
        tvDuracionFin.setText(Util.convertirMilisegundosEnMinutos(mediaPlayer.getDuration()));
        updateProgressBar();
        showNotification();
    }

    @Override
    public void removedSeekBar() {
        // Stops the progress polling and shows the play icon, as for a stopped song.
        mHandler.removeCallbacksAndMessages(null);
        buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
    }

    private void showNotification() {
        SongEntity song = musicService.getCurrentSong();
        PendingIntent openPlayer = PendingIntent.getActivity(this, 0,
                new Intent(this, PlayCloudActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 0);
        // Ongoing, so the user cannot swipe it away; each action sends a broadcast that
        // notificationReceiver handles.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(song.getSongTitle())
                .setContentText(song.getSongArtist())
                .setContentIntent(openPlayer)
                .setOngoing(true)
                .addAction(R.drawable.ic_play_arrow_white_48dp, "Play", broadcast(NOTIFY_PLAY))
                .addAction(R.drawable.ic_pause_white_48dp, "Pause", broadcast(NOTIFY_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "Next", broadcast(NOTIFY_NEXT));
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent broadcast(String action) {
        // All three share request code 0, but their different actions keep the three
        // PendingIntents apart.
        return PendingIntent.getBroadcast(this, 0, new Intent(action), 0);
    }

    @Override
    public void processUrlCoverFinish(Object output) {
        // output is the cover image URL as a String.
        new CoverDownloader().execute((String) output);
    }

    @Override
    public void processCoverFinish(Object output) {
        if (output == null) {
            // A missing image, as after a failed download, shows the bundled default cover.
            imageViewCover.setImageResource(R.drawable.music2);
        } else {
            imageViewCover.setImageBitmap((Bitmap) output);
        }
    }

    /**
     * Required by DownloaderCallback; this screen ignores these results.
     */
    @Override
    public void processUrlSoundCloudFinish(Object output) {
    }

    @Override
    public void processControlPanelFinish(Object output) {
    }

    /**
     * Leaving the screen keeps the music going in MusicService, so the pause of the file player is
     * skipped.
     */
    @Override
    protected void onPause() {
        MediaPlayer playing = mediaPlayer;
        mediaPlayer = null;
        super.onPause();
        // Restored after the base pause, so the screen still controls the service's player on
        // return.
        mediaPlayer = playing;
    }

    @Override
    protected void onDestroy() {
        // Unbinding first clears mediaPlayer, so the file player's onDestroy leaves the service's
        // player to MusicService.
        stopService();
        super.onDestroy();
        unregisterReceiver(notificationReceiver);
        // A newer screen may already have replaced instance, so it is cleared only while it is
        // still this one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Downloads the cover image that UrlCoverDownloader named.
     */
    private class CoverDownloader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // try-with-resources closes the stream; a bad URL or a network error lands in the
            // catch.
            try (InputStream coverStream = new URL(params[0]).openStream()) {
                return BitmapFactory.decodeStream(coverStream);
            } catch (IOException e) {
                Log.e("COVER", "Downloading cover failed", e);
                // Returning null makes processCoverFinish show the default cover.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, so the image view can be set here.
            processCoverFinish(result);
        }
    }
}
