package com.player.musicwithoutdown.downloader;

import android.os.AsyncTask;

import com.player.musicwithoutdown.callbacks.DownloaderCallback;
import com.player.musicwithoutdown.entity.SongEntity;

import java.net.URL;

/**
 * Esta clase descarga la url de la carátula
 */
public class UrlCoverDownloader extends AsyncTask<URL, String, String> {

	public DownloaderCallback delegate = null;

	// Canción a buscar en busca de carátula
	private SongEntity song = null;

	/**
	 * When false, the cover URL is rewritten to its 500x500 variant.
	 */
	public boolean useGoear = true;

	/**
	 * Constructor
	 * 
	 * @param song
	 */
	public UrlCoverDownloader(SongEntity song) {
		this.song = song;
	}

	/**
	 * Obtiene la url de la carátula de la canción; si no se usa Goear se pide
	 * la versión de 500x500.
	 */
	@Override
	protected String doInBackground(URL... params) {

		// Stays empty only if reading the cover throws; a null cover URL is returned as null.
		String urlCaratula = "";

		try {

			// Url de la carátula de la canción
			urlCaratula = song.getSongCover();

			if (!useGoear && urlCaratula != null) {
				// replaceAll takes a regex, so the dot matches any character and every occurrence
				// is replaced. For example, ".../a-large.jpg" becomes ".../a-t500x500.jpg".
				urlCaratula = urlCaratula.replaceAll("large.jpg", "t500x500.jpg");
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error al conectar" + e.getMessage());
		}

		return urlCaratula;
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onProgressUpdate(String... progreso) {
		super.onProgressUpdate(progreso);
	}

	/**
	 * Entrega la url de la carátula al delegate.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// delegate must be set before execute.
		delegate.processUrlCoverFinish(result);
	}
}
