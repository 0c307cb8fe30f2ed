/*
 * Shows a full-screen splash with the title in a custom font, then moves to the next screen. If
 * ControlPanelManager says an update is needed, the activity registers itself as the delegate of a
 * ControlPanelDownloader and waits for processControlPanelFinish, which parses the JSON with Gson,
 * stores it and then moves on. Otherwise it moves on at once. Either way, an ACTION_VIEW intent
 * opens PlayFileActivity with the file URI, and any other launch opens MainActivity. The other
 * three callbacks of DownloaderCallback are left empty.
 */
package com.player.musicwithoutdown.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.callbacks.DownloaderCallback;
import com.player.musicwithoutdown.downloader.ControlPanelDownloader;
import com.player.musicwithoutdown.entity.ControlPanelJson;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.ControlPanelManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity implements DownloaderCallback {

	/**
	 * Delay in milliseconds, so 3000 is three seconds. It applies only to a plain launch that
	 * needs no control panel download.
	 */
	private static final long SPLASH_SCREEN_DELAY = 3000;
	protected Typeface customFont;
	private TextView tvTitle;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);

		customFont = Typeface.createFromAsset(getAssets(), "roboto.ttf");
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setTypeface(customFont);

		// Comprobar si hay que descargar panel de control
		if (ControlPanelManager.isUpdateNeeded(getApplicationContext())) {
			ControlPanelDownloader controlPanelDownloader = new ControlPanelDownloader(
					getApplicationContext());
			// The delegate is set before execute so that the task's onPostExecute has a receiver
			// for the result.
			controlPanelDownloader.delegate = this;

			try {
				controlPanelDownloader.execute(getString(R.string.pageControlPanel));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Opening a file skips the delay and goes straight to the player.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				playLocalFile();
			} else {

				TimerTask task = new TimerTask() {
					@Override
					public void run() {

						Intent mainIntent = new Intent().setClass(SplashActivity.this, MainActivity.class);
						startActivity(mainIntent);
						finish();
					}
				};

				Timer timer = new Timer();
				// The task runs on the Timer's own thread after the delay, and then starts
				// MainActivity and closes the splash.
				timer.schedule(task, SPLASH_SCREEN_DELAY);
			}
		}
	}

	@Override
	public void processUrlCoverFinish(Object output) {
	}

	@Override
	public void processCoverFinish(Object output) {
	}

	@Override
	public void processUrlSoundCloudFinish(Object output) {
	}

	@Override
	public void processControlPanelFinish(Object output) {
		String jsonValue = (String) output;
		Gson gson = new Gson();
		// The input is the text that the downloader found after its marker.
		ControlPanelJson controlPanelJson = gson.fromJson(jsonValue, ControlPanelJson.class);
		
		// Guardamos el JSON descargado
		ControlPanelManager.updateControlPanel(getApplicationContext(), controlPanelJson);

		// This is the same routing as in onCreate, but it runs as soon as the download finishes,
		// with no extra delay.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			playLocalFile();
		} else {
			Intent mainIntent = new Intent().setClass(SplashActivity.this, MainActivity.class);
			startActivity(mainIntent);
			finish();
		}
	}

	private void playLocalFile() {
		// Pass the URI of the opened file to the player
		Bundle bundle = new Bundle();
		// The call sites reach this only for ACTION_VIEW intents, and the URI string is passed
		// under the Constants.FILE key.
		bundle.putString(Constants.FILE, getIntent().getData().toString());

		Intent intent = new Intent(getApplicationContext(), PlayFileActivity.class);

		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
