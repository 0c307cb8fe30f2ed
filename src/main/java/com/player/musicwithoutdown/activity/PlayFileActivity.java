/*
 * Plays one audio file whose location comes as a string extra under Constants.FILE, and shows its
 * name, a seek bar and the elapsed and total times. onCreate builds the views first, then the
 * player, then the title and the theme color. The prepared listener swaps the loading spinner for
 * the play button, starts playback and starts a loop on mHandler that runs mUpdateTimeTask every
 * 100 ms. The play button, the seek bar, the polling task and the lifecycle methods all act on the
 * one shared mediaPlayer field, which is paused in onPause and released in onDestroy.
 */
package com.player.musicwithoutdown.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.Util;

import java.io.File;

public class PlayFileActivity extends GodActivity {

    protected TextView tvSongTitle, tvSongArtist, tvDuracionInicio, tvDuracionFin;
    protected SeekBar seekBar;
    protected ProgressBar progressBarLoading;
    /**
     * Built with no Looper argument on the thread that creates the activity, so mUpdateTimeTask
     * runs there and may touch the views directly.
     */
    protected Handler mHandler = new Handler();
    protected Bundle bundle;
    protected MediaPlayer mediaPlayer;
    protected ImageButton buttonPlay, buttonDownload;
    protected RelativeLayout relativeLayoutPlayer;

    public static final String NOTIFY_PLAY = "com.player.musicwithoutdown.play";
    public static final String NOTIFY_PAUSE = "com.player.musicwithoutdown.pause";
    public static final String NOTIFY_NEXT = "com.player.musicwithoutdown.next";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_play_song);
        bundle = getIntent().getExtras();
        ImageView imageViewNinja = findViewById(R.id.imageViewNinja);
        imageViewNinja.setBackgroundColor(getResources().getColor(colorBarId));
        // This order matters: the player listeners use buttonPlay, progressBarLoading and
        // tvDuracionFin, and setSongTitle writes tvSongTitle, so the views must be looked up
        // first.
        initializeViews();
        initializeMusicPlayer();
        setSongTitle();
        setTheme();
    }


    private void initializeViews() {
        progressBarLoading = findViewById(R.id.progressBarLoadAd);
        // The spinner stays visible and the play button hidden until the prepared listener
        // switches them.
        progressBarLoading.setVisibility(View.VISIBLE);
        relativeLayoutPlayer = findViewById(R.id.relativeLayoutPlayer);
        buttonDownload = findViewById(R.id.buttonFav);
        buttonDownload.setImageResource(R.drawable.ic_cloud_download_white_36dp);
        buttonDownload.setVisibility(View.INVISIBLE);
        tvDuracionInicio = findViewById(R.id.tvTimeSongStart);
        tvDuracionFin = findViewById(R.id.tvTimeSongEnd);
        tvDuracionFin.setTypeface(customFont);
        tvDuracionInicio.setTypeface(customFont);
        tvSongArtist = findViewById(R.id.tvSongArtist);
        tvSongTitle = findViewById(R.id.tvSongTitle);
        tvSongArtist.setTypeface(customFont);
        tvSongTitle.setTypeface(customFont);
        buttonPlay = findViewById(R.id.buttonPlay);
        buttonPlay.setVisibility(View.INVISIBLE);

        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing also removes the pending polling task, so the seek bar stops moving. The
                // else branch restarts playback and posts one new polling chain.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                    mediaPlayer.pause();
                    buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);

                } else {
                    try {
                        // initializeMusicPlayer replaces a null player with a new instance, so
                        // mediaPlayer is not null here.
                        mediaPlayer.start();
                        buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                        updateProgressBar();
                    } catch (Exception e) {
                        Log.d("ERROR AL LEER FICHERO", e.getMessage());
                    }

                }
            }

        });

        seekBar = findViewById(R.id.seekProgresBar);
        seekBar.setProgress(0);
        // With a maximum of 100, seek bar progress is a percentage of the track length.
        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The polling task's setProgress calls arrive with
                // fromUser false, so they never loop back into seekTo. Example: a 200000 ms track
                // dragged to 25 seeks to 200000 * 25 / 100 = 50000 ms.
                if (fromUser) {
                    int position = seekBar.getProgress();
                    position = mediaPlayer.getDuration() * position / 100;
                    mediaPlayer.seekTo(position);
                }
            }
        });

    }

    /**
     * Each tick reads the duration and position, sets the seek bar, reposts itself 100 ms later,
     * and updates the elapsed text only while playing. Exceptions are swallowed. One thrown before
     * postDelayed is reached ends the loop.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mediaPlayer.getDuration();
                long currentDuration = mediaPlayer.getCurrentPosition();
                int progress = getProgressPercentage(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                mHandler.postDelayed(this, 100);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    tvDuracionInicio.setText(Util.convertirMilisegundosEnMinutos(mediaPlayer.getCurrentPosition()));
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Both times are cut to whole seconds before dividing. Example: 45500 ms of 180900 ms gives 45
     * / 180 = 0.25, returned as 25. For a track under one second both values are 0, 0.0 / 0 is
     * NaN, and intValue turns NaN into 0.
     */
    protected int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = 0.0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    public void updateProgressBar() {
        // Only the first tick is scheduled here; the task reposts itself after that.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Method to set the theme for the player
     */
    private void setTheme() {
        String theme = Util.readPreferences(getApplicationContext(), Constants.THEME);
        // A stored value that matches no case, such as the "-1" SettingsActivity treats as unset,
        // leaves the layout background unchanged.
        switch (theme) {
            case Constants.AMBER:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_amber));
                break;
            case Constants.INDIGO:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_indigo));
                break;
            case Constants.BLUEGRAY:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_blue_gray));
                break;
            case Constants.PINK:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_pink));
                break;
            case Constants.GREENSEA:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_green_sea));
                break;
            case Constants.DARKGRAY:
                relativeLayoutPlayer.setBackgroundColor(getResources().getColor(R.color.action_bar_player_color_gray));
                break;
        }
    }


    /**
     * Cuando sale de la aplicación
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The polling task stays posted. It keeps setting the seek bar but skips the elapsed text
        // because isPlaying is false. The play icon is restored, so resuming needs a tap.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        }
    }

    /**
     * Cuando cierra la app
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A playing player is stopped, then any player is released and the polling loop ends.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The task is removed before release, so no later tick queries a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mediaPlayer != null) mediaPlayer.release();
    }

    protected void initializeMusicPlayer() {
        try{
            // MediaPlayer.create returns a player that is already prepared. If creation throws, or
            // returns null for a file it cannot open, a fresh unconfigured MediaPlayer takes its
            // place so the listener calls below still have an object.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(bundle.getString(Constants.FILE)));
        } catch (Exception e){
            e.printStackTrace();
            mediaPlayer = new MediaPlayer();
        }
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();

        try {
            // A failure while stopping the cloud player's service or cancelling its notification
            // is printed and ignored, so local playback setup continues.
            PlayCloudActivity.getInstance().stopService();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(PlayCloudActivity.NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When this listener runs, it hides the spinner, shows the button with the pause icon,
        // writes the total time from mp, starts playback and begins polling.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    progressBarLoading.setVisibility(View.INVISIBLE);
                    buttonPlay.setVisibility(View.VISIBLE);
                    buttonPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                    tvDuracionFin.setText(Util.convertirMilisegundosEnMinutos(mp.getDuration()));
                    mp.start();
                    updateProgressBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the icon is reset. A later tap on play calls start, which begins a
                // completed track again from the start.
                buttonPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            }
        });
    }

    protected void setSongTitle(){

        // A "content:/" value is resolved through the content resolver's display name. Any other
        // value is treated as a file path and its last segment is used. Example:
        // "/sdcard/Music/song.mp3" becomes "song".
        String uri = bundle.getString(Constants.FILE);
        String displayName = "Unkown song";

        if (uri.startsWith("content:/")) {

            String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
            Cursor cursor = getContentResolver().query(Uri.parse(uri), projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Column 0 is the single projected column. A null or empty cursor keeps
                        // the placeholder name.
                        displayName = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        } else {
            File file = new File(uri);
            displayName = file.getName();
        }
        // Every ".mp3" in the name is removed, not just a trailing one.
        displayName = displayName.replace(".mp3", "");
        tvSongTitle.setText(displayName);
    }
}
