package com.player.musicwithoutdown.downloader;

import android.content.Context;
import android.os.AsyncTask;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.callbacks.DownloaderCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Con esta clase descargamos el panel de control
 */
public class ControlPanelDownloader extends AsyncTask<String, String, String> {

	public DownloaderCallback delegate = null;

	/**
	 * Context de la app
	 */
	private Context context;

	/**
	 * Constructor
	 * @param context
	 */
	public ControlPanelDownloader(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {

		// Marker in the page text. Only the part after its first occurrence, up to any second one,
		// is returned. For example, "x#JSON#{...}" gives "{...}".
		final String HEADER_CONTENT = "#JSON#";

		Document doc = null;
		String html = null;

		try {
			// The URL comes from the pageControlPanel string resource, and the execute argument is
			// not read.
			doc = Jsoup.connect(context.getString(R.string.pageControlPanel))
					.data("query", "Java").userAgent("Mozilla")
					.ignoreContentType(true).timeout(10000).get();
			html = doc.text();

			// If the marker is missing, split throws. Then, as on a connection error, html is null.
			html = html.split(HEADER_CONTENT)[1];

		} catch (Exception e) {
			System.out.println("Error al conectar" + e.getMessage());
			html = null;
		}

		return html;
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onProgressUpdate(String... progreso) {
		super.onProgressUpdate(progreso);
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// delegate must be set before execute.
		delegate.processControlPanelFinish(result);
	}
}
