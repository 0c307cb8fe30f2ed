/*
 * Callbacks from the music service: player prepared for a URL, seek bar removed.
 */
package com.player.musicwithoutdown.callbacks;

/**
 * MusicService
 */
public interface MusicServiceCallback {

	void preparedMediaPlayer(String url);

	void removedSeekBar();
}
