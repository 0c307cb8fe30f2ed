/*
 * Receives the result of each downloader kind as an untyped Object.
 */
package com.player.musicwithoutdown.callbacks;

public interface DownloaderCallback {

	void processUrlCoverFinish(Object output);

	void processCoverFinish(Object output);

	void processUrlSoundCloudFinish(Object output);

	void processControlPanelFinish(Object output);
}
