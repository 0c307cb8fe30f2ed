/*
 * Turns a SoundCloud JSON endpoint into an MP3 stream link. It fetches the raw text with jsoup and
 * cuts out the value of http_mp3_128_url, falling back to preview_mp3_128_url. The result goes to
 * the delegate's processUrlSoundCloudFinish on the UI thread.
 */
package com.player.musicwithoutdown.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.player.musicwithoutdown.callbacks.DownloaderCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UrlSoundCloudDownloader extends AsyncTask<String, String, String> {

	public DownloaderCallback delegate = null;

	@Override
	protected String doInBackground(String... params) {

		// Url de SOundCloud
		String enlace = params[0];

		try {
			// Obtener JSON de SoundCloud
			Document doc = Jsoup.connect(enlace).userAgent("Mozilla").ignoreContentType(true).timeout(300000).get();
			String jsonDescarga = doc.html();

			Log.d("JSON_DESCARGA", jsonDescarga);

			try {

				// Splitting on the key and taking index 1 throws ArrayIndexOutOfBoundsException
				// when the key is absent, which moves to the preview field.
				enlace = jsonDescarga.split("\"http_mp3_128_url\":\"")[1];
				enlace = enlace.split("\",")[0];
				enlace = enlace.replace("\\u0026", "&");

			} catch (ArrayIndexOutOfBoundsException e) {

				enlace = jsonDescarga.split("\"preview_mp3_128_url\":\"")[1];
				// The preview value is cut at the sequence quote followed by closing brace, while
				// the main value is cut at quote followed by comma.
				enlace = enlace.split("\"\\}")[0];
				enlace = enlace.replace("\\u0026", "&");
			}

		} catch (Exception e) {
			// Each failing split throws before its assignment, so a failure returns the input URL
			// unchanged.
			e.printStackTrace();
		}

		Log.d("ENLACE", enlace);

		return enlace;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		delegate.processUrlSoundCloudFinish(result);
	}
}
