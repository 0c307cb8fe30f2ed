/*
 * Bound service that owns one MediaPlayer and plays an entry from a song list it keeps. Loading a
 * song takes one of two paths. With useGoear() true, the song URL goes straight to the player.
 * Otherwise a request URL is built and handed to UrlSoundCloudDownloader, which calls back
 * processUrlSoundCloudFinish with the stream URL to play. Both paths end in onPrepared, which
 * starts playback and reports the played URL through the static callback. For this reason
 * setCallbacks must run before setSongs or changeSong.
 */
package com.player.musicwithoutdown.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.player.musicwithoutdown.callbacks.DownloaderCallback;
import com.player.musicwithoutdown.callbacks.MusicServiceCallback;
import com.player.musicwithoutdown.downloader.UrlSoundCloudDownloader;
import com.player.musicwithoutdown.entity.ControlPanelJson;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.ControlPanelManager;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends Service implements DownloaderCallback,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

   //media player
    private MediaPlayer     player;
    //song list
    private List<SongEntity> songs = new ArrayList<>();
    //current position
    private int             songPosition;
    private final IBinder   musicBind = new MusicBinder();

    public final static int NEXT_SONG       =  1;
    public final static int PREVIOUS_SONG   = -1;

    /**
     * Static, so it is shared by every instance and the last setCallbacks call wins. onPrepared
     * and onCompletion call it, so it must be set before a song is loaded. onUnbind clears it.
     */
    private static MusicServiceCallback musicServiceCallback;

    /**
     * Holds the request URL while the downloader runs, then the resolved stream URL that
     * onPrepared reports.
     */
    private String urlActualSong;
    private ControlPanelJson controlPanelJson;
    private UrlSoundCloudDownloader urlSoundCloudDownloader;

    @Override
    public void onCreate() {
        //create the service
        super.onCreate();
        //initialize position
        controlPanelJson = ControlPanelManager.getControlPanel(getApplicationContext());
        songPosition = 0;
        player = new MediaPlayer();

        // Keeps the CPU awake while audio plays. setWakeMode needs the WAKE_LOCK permission.
        player.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setCallbacks(MusicServiceCallback callbacks) {
        musicServiceCallback = callbacks;
    }

    /**
     * Loads the song at songPosition, so the list must be set and the index must be inside it, or
     * songs.get throws.
     */
    public void initMusicPlayer(){
        if(controlPanelJson.useGoear()){
            try {
                if(player.isPlaying())player.stop();
                // reset returns the player to the idle state. setDataSource is only accepted from
                // that state, whatever the player did before.
                player.reset();
                player.setDataSource(songs.get(songPosition).getSongUrl());
                // This returns at once. Playback begins in onPrepared once buffering ends, and a
                // failure here is only logged.
                player.prepareAsync();
            } catch (Exception e) {
                Log.e("MUSIC_SERVICE", "Error setting data source", e);
            }
        }else{
            SongEntity songEntity = songs.get(songPosition);

            urlActualSong = Constants.URL_DOWNLOAD;
            urlActualSong = urlActualSong.replaceAll("IIIIIIIII", songEntity.getId());
            urlActualSong = urlActualSong.replaceAll("CCCCCCCCC",controlPanelJson.getSoundCloudId());

            urlSoundCloudDownloader = new UrlSoundCloudDownloader();
            urlSoundCloudDownloader.delegate = this;
            // The request runs asynchronously. Its result arrives in processUrlSoundCloudFinish
            // and not in this method.
            urlSoundCloudDownloader.execute(urlActualSong);
        }

    }

    //pass song list
    public void setSongs(List<SongEntity> theSongs){
        songs=theSongs;
        // Loading starts immediately at the current songPosition, so setSong must be called first
        // to choose which entry plays.
        initMusicPlayer();
    }

    //binder
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    //Downloader Callbacks

    @Override
    public void processUrlSoundCloudFinish(Object output) {

        // The downloader's result must be a String URL, or this cast throws before any player
        // work.
        urlActualSong = (String) output;

        try {

            if(player.isPlaying())player.stop();

        } catch (Exception e) {
            // The log text says, in Spanish, that the service was in the ERROR state.
            Log.e("MUSIC_SERVICE", "El servicio estaba en el estado de ERROR", e);
        }

        try {
            // Here the player is replaced instead of reset. A fresh MediaPlayer has no listeners,
            // so all three are registered again before it is used.
            player.release();
            player = new MediaPlayer();

            player.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);

            player.setDataSource(urlActualSong);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("MUSIC_SERVICE", "Error setting data source", e);
        }

    }


    @Override
    public void processUrlCoverFinish(Object output) {

    }

    @Override
    public void processCoverFinish(Object output) {

    }

    @Override
    public void processControlPanelFinish(Object output) {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        // A player still loading has nothing to stop. A stream link still being resolved is
        // dropped, so no player starts after unbind, and the screen's callback is let go.
        if (player.isPlaying()) player.stop();
        player.release();
        if (urlSoundCloudDownloader != null) urlSoundCloudDownloader.cancel(true);
        musicServiceCallback = null;
        // Returning false means onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //start playback
        mp.start();
        // This reports the address that was actually given to the player: the list URL on the
        // direct path, or the resolved stream URL otherwise.
        if(controlPanelJson.useGoear()){ musicServiceCallback.preparedMediaPlayer(songs.get(songPosition).getSongUrl());}
        else{musicServiceCallback.preparedMediaPlayer(urlActualSong);}
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        musicServiceCallback.removedSeekBar();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which removes the seek bar.
        return false;
    }

    public void setSong(int songIndex){
        // This only moves the index. Nothing is loaded until setSongs or changeSong calls
        // initMusicPlayer.
        songPosition=songIndex;
    }

    //play a song
    public void playSong(){
        // This resumes the current player and does not load a new song. It works only once the
        // player is prepared or paused.
        player.start();
    }

    public void pauseSong(){
        player.pause();
    }

    public void stopSong(){
        player.stop();
    }

    public boolean isPlaying(){
        return player != null && player.isPlaying();
    }

    public MediaPlayer getMediaPlayer(){
        return player;
    }

    public SongEntity getCurrentSong(){
        return songs.get(songPosition);
    }

    public int getSongPosition(){
        return songPosition;
    }

    /**
     * Moves the index and reloads. With 5 songs, NEXT from index 4 wraps to 0, and PREVIOUS from 0
     * stays at 0. Any other value leaves the index as it is but still reloads the current song.
     */
    public void changeSong(int direccion) {
        if(direccion == MusicService.NEXT_SONG){

            if( songPosition == (songs.size()-1)){
                songPosition = 0;
            }else{
                songPosition++;
            }

        }else if (direccion == MusicService.PREVIOUS_SONG){

            // the first song stays selected
            if( songPosition != 0){
                songPosition--;
            }

        }
        initMusicPlayer();

    }
}
