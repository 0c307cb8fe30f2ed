/*
 * Sets up the start screen: crash reporting, the StartApp SDK and its splash, then views shaped by
 * the inherited controlPanelJson, which may be null. When present it sets the mode, the banner,
 * the cross-promotion text and link, and whether the credit views are hidden; when null,
 * downloader mode and a built-in message are used and no banner is made. The cross-promotion
 * button gets a background for the saved theme, and a rate-the-app dialog shows on each launch
 * until either of its buttons stores showAlert as false.
 */
package com.player.musicwithoutdown.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.FavManager;
import com.player.musicwithoutdown.util.Util;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends GodActivity {
    /**
     * Preference key for the rate dialog flag; a missing entry reads as true, so the dialog keeps
     * showing until a button stores false.
     */
    public static final String SHOW_ALERT = "showAlert";
    private Button buttonCrossPromotion;
    private TextView tvTouchToPlayFavourites;
    private TextView tvCreditsSoundCloud;
    private ImageView ivLogo;
    private ImageView ivPoweredSoundcloud;
    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before any view lookup, with the layout that holds the views found below.
        super.onCreate(savedInstanceState, R.layout.activity_main);

        // Crashlytics
        Fabric.with(this, new Crashlytics());

        // StartApp
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);

        // Runs after StartAppSDK.init, so the SDK is set up before the splash is requested.
        StartAppAd.showSplash(this, savedInstanceState);


        ivLogo = findViewById(R.id.ivLogo);
        ivPoweredSoundcloud = findViewById(R.id.ivPoweredSoundcloud);
        tvTouchToPlayFavourites = findViewById(R.id.tvTouchToPlayFavourites);
        tvCreditsSoundCloud = findViewById(R.id.tvCreditsSoundCloud);

        // The powered-by image and credits text are hidden only when a control panel exists and
        // useGoear returns true; without a panel they stay visible.
        if (controlPanelJson != null && controlPanelJson.useGoear()) {
            ivPoweredSoundcloud.setVisibility(View.INVISIBLE);
            tvCreditsSoundCloud.setVisibility(View.INVISIBLE);
        }

        // Downloader mode is the default, kept only when there is no control panel.
        String playerOrDownloader = Constants.MODE_DOWNLOADER;
        if (controlPanelJson != null) {
            playerOrDownloader = controlPanelJson.getPlayerOrDownloader();
        }


        // In downloader mode the hint is hidden and the logo gets no listener; any other mode
        // value makes a logo tap play all favourites.
        if (playerOrDownloader.equals(Constants.MODE_DOWNLOADER)) {
            tvTouchToPlayFavourites.setVisibility(View.INVISIBLE);
        } else {
            // Al pulsar sobre el logo, se inicia la reproduccion directa de los favoritos guardados
            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtenemos el listado de canciones
                    List<SongEntity> listSongEntity = FavManager.getFavs(getApplicationContext());

                    // An empty favourites list only shows a toast and starts nothing.
                    if (listSongEntity.size() == 0) {
                        Toast.makeText(v.getContext(), getString(R.string.noFavsAlready), Toast.LENGTH_LONG).show();

                    }
                    else {
                        // Intent para crear el nuevo activity
                        Gson gson = new Gson();
                        // The whole favourites list goes to the player as one JSON array under
                        // Constants.JSON_SONGS, the key FavsListActivity uses for a single song.
                        String songsEntityJson = gson.toJson(listSongEntity);

                        Bundle bundle = new Bundle();
                        bundle.putString(Constants.JSON_SONGS, songsEntityJson);

                        Intent intent = new Intent(v.getContext(), PlayCloudActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }


        // Without a control panel no banner is created; otherwise type and id go to
        // createAndShowBanner as read.
        if (controlPanelJson != null) {
            String bannerType = controlPanelJson.getBannerType();
            String bannerId = controlPanelJson.getBannerId();
            createAndShowBanner(bannerType, bannerId);
        }


        // Generamos el botón para el Cross Promotion
        buttonCrossPromotion = findViewById(R.id.buttonCrossPromotion);
        // Built-in text used only when there is no control panel.
        String messageCrossPromotion = "Prueba nuestra nueva App";
        if (controlPanelJson != null) {
            messageCrossPromotion = controlPanelJson.getMessageCrossPromotion();
        }
        buttonCrossPromotion.setText(messageCrossPromotion);

        buttonCrossPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If reading the URL or starting the viewer throws, the exception is printed and
                // the activity stays open; finish is reached only after startActivity returns.
                try {
                    String url = controlPanelJson.getCrossPromotion();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Dependiendo del theme seleccionado daremos un color a los botones
        String theme = Util.readPreferences(getApplicationContext(), Constants.THEME);
        // Each known theme maps to its own button drawable; an unknown theme falls back to dark
        // gray, the same as DARKGRAY.
        switch (theme) {
            case Constants.AMBER:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_amber);
                break;
            case Constants.INDIGO:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_indigo);
                break;
            case Constants.BLUEGRAY:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_blue_gray);
                break;
            case Constants.PINK:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_pink);
                break;
            case Constants.GREENSEA:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_green_sea);
                break;
            case Constants.DARKGRAY:
                // Botón cross promotion
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_dark_gray);
                break;
            default:
                buttonCrossPromotion.setBackgroundResource(R.drawable.button_dark_gray);
                break;
        }


        // The preferences file is named after the app_name string, so changing that string starts
        // a new file where the flag is missing and the dialog shows again.
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        boolean showAlert = prefs.getBoolean(SHOW_ALERT, true);

        // Vamos a mostrar un mensaje de la valoración de la App solo si no se ha hecho ninguna selección
        if (showAlert) {
            // Kept in a field so both button listeners, built before show is called, can dismiss
            // it.
            mMaterialDialog = new MaterialDialog(this)
                    .setTitle(getString(R.string.voteAppTitle))
                    .setMessage(getString(R.string.voteAppDescription))
                    .setNegativeButton(getString(R.string.voteAppDontShow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                            // commit writes the flag synchronously, so it is saved before onClick
                            // returns.
                            editor.putBoolean(SHOW_ALERT, false);
                            editor.commit();
                        }
                    }).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is committed before the store is opened, so it stays saved
                            // even when no app opens the store. Both buttons write false, so once
                            // either is tapped the dialog never shows again.
                            editor.putBoolean(SHOW_ALERT, false);
                            editor.commit();

                            // Opens the store page for this package; an ActivityNotFoundException,
                            // when no app handles the URI, is only printed and the dialog still
                            // closes.
                            Uri uri = Uri.parse("market://details?id=com.player.musicwithoutdown");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }
    }
}
