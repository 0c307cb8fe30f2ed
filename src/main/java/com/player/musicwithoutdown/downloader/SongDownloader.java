package com.player.musicwithoutdown.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.activity.MainActivity;
import com.player.musicwithoutdown.callbacks.DownloaderCallback;
import com.player.musicwithoutdown.entity.SongEntity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

public class SongDownloader extends AsyncTask<String, String, String> {

	public DownloaderCallback delegate = null;

	private Context context;

	// Canción que vamos a descargar
	private SongEntity songEntity;

	/**
	 * Id de la descarga
	 */
	private int idNotificacion;

	/**
	 * Ruta local de la descarga
	 */
	private String songLocalPath;

	/**
	 * Notificación generada por la descarga
	 */
	private Notification notification;

	/**
	 * Manager de notificaciones
	 */
	private NotificationManager notificationManager;

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public SongDownloader(Context context, SongEntity songEntity) {
		this.context = context;
		this.songEntity = songEntity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Creamos id aleatorio de notificación
		// Id in the range 12345..1012344, since nextInt(1000000) gives 0..999999. It also serves
		// as the PendingIntent request code, so each download keeps its own intent.
		idNotificacion = new Random().nextInt(1000000) + 12345;

		// Creamos un PendingIntent para el Intent necesario para actualizar
		Intent i = new Intent(context, MainActivity.class);
		PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

		// Obtenemos el gestor de Notificaciones y creamos la Notificación
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence ticker = context.getString(R.string.downloadingFile);
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = songEntity.getSongTitle();

		// Silent notification: vibration, sound and defaults are all cleared.
		notification = new NotificationCompat.Builder(context).setContentIntent(pendingIntentNotificacion).setTicker(ticker).setContentTitle(contentTitle).setContentText(contentText)
						.setSmallIcon(R.drawable.ic_launcher).setVibrate(null).setSound(null).setDefaults(0).build();

		// Lanzamos la Notificación a traves del gestor
		notificationManager.notify(idNotificacion, notification);
	}

	@Override
	protected void onProgressUpdate(String... progress) {

		Log.d("ANDRO_ASYNC", progress[0]);
	}

	@Override
	protected String doInBackground(String... aurl) {

		int count;
		try {
			// Creates the Music folder on external storage when it does not exist.
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root.getAbsolutePath() + "/Music");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			URL url = new URL(aurl[0]);
			URLConnection conexion = url.openConnection();
			conexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
			conexion.connect();

			int lengthOfFile = conexion.getContentLength();
			InputStream input = new BufferedInputStream(url.openStream());

			Date date = new Date();
			// The name is the sanitised title plus the current time in milliseconds, so repeated
			// downloads of one title get separate files. For example, title "A/B" gives
			// "A_B_<millis>.mp3".
			String targetFileName = toFileName(songEntity.getSongTitle()) + "_" + date.getTime() + ".mp3";
			songLocalPath = Environment.getExternalStorageDirectory() + "/Music/" + targetFileName;
			OutputStream output = new FileOutputStream(songLocalPath);

			byte data[] = new byte[1024];
			long total = 0;
			Intent i = new Intent(context, MainActivity.class);

			// FLAG_UPDATE_CURRENT with the same request code updates the pending intent made in
			// onPreExecute instead of adding another.
			PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i, PendingIntent.FLAG_UPDATE_CURRENT);

			while ((count = input.read(data)) != -1) {
				total += count;
				// total is a long, so total * 100 does not overflow for large files. For example,
				// 512000 of 1024000 bytes gives 50. Without a known length it stays 0.
				int porcentaje = lengthOfFile > 0 ? (int) ((total * 100) / lengthOfFile) : 0;

				// Many 1024-byte reads can share one percentage, so the same multiple of 10 may be
				// posted several times. Without a known length no percentage is posted.
				if (lengthOfFile > 0 && porcentaje % 10 == 0) {
					// Creamos la Notificación
					CharSequence contentTitle = context.getString(R.string.app_name);
					CharSequence contentText = context.getString(R.string.downloading) + " " + porcentaje + "% " + songEntity.getSongTitle();

					Notification noti = new NotificationCompat.Builder(context).setContentIntent(pendingIntentNotificacion).setTicker(null).setContentTitle(contentTitle).setContentText(contentText)
									.setSmallIcon(R.drawable.icon_launcher).build();

					// Lanzamos la Notificación a traves del gestor
					notificationManager.notify(idNotificacion, noti);
				}
				// onProgressUpdate only logs this value.
				publishProgress("" + porcentaje);
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (Exception e) {
			// A failed download keeps no local path, so onPostExecute reports the error.
			songLocalPath = null;
		}
		// Always returns null, so onPostExecute works from songLocalPath rather than the result.
		return null;

	}

	/**
	 * Convierte el título en un nombre de fichero sin separadores de ruta
	 */
	private static String toFileName(String title) {
		// String.valueOf turns a null title into "null", and both slash kinds become underscores:
		// "AC/DC" gives "AC_DC".
		return String.valueOf(title).replaceAll("[/\\\\]", "_");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {

			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);

			// songLocalPath is null when the download failed. new File(null) then throws
			// NullPointerException, and the catch below shows the error toast.
			File file = new File(songLocalPath);
			// Tapping the finished notification opens the file in an app that handles audio.
			i.setDataAndType(Uri.fromFile(file), "audio/*");

			// Creamos un PendingIntent para el Intent necesario para
			// actualizar
			PendingIntent pendingIntentNotificacion = PendingIntent.getActivity(context, idNotificacion, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

			CharSequence ticker = context.getString(R.string.finished);
			CharSequence contentTitle = context.getString(R.string.app_name);
			CharSequence contentText = context.getString(R.string.downloaded) + " " + songEntity.getSongTitle();

			notification = new NotificationCompat.Builder(context).setContentIntent(pendingIntentNotificacion).setTicker(ticker).setContentTitle(contentTitle).setContentText(contentText)
							.setSmallIcon(R.drawable.ic_launcher).setVibrate(null).setSound(null).setDefaults(0).build();

			// Lanzamos la Notificación a traves del gestor
			notificationManager.notify(idNotificacion, notification);
		} catch (Exception e) {

			// Mostrar notificación error
			Toast.makeText(context, context.getString(R.string.networkError), Toast.LENGTH_SHORT).show();

			// Cancelar descarga fallida
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the notification of the failed download.
			nm.cancel(idNotificacion);
		}
	}
}
