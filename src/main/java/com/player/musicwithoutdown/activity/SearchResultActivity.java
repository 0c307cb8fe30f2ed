/*
 * Searches for songs matching the query passed under Constants.PARAMETROS and shows them in an
 * EndlessListView that asks for more rows at its end. busquedaCanciones builds the request address
 * into the shared url field and starts a TareaDescarga. The task posts to that address in the
 * background, parses the reply with Util, and hands the list to the list view on the main thread.
 * Each loadData call repeats the search, and the SoundCloud branch passes the adapter's row count
 * as offset, so pages follow on. Tapping a row opens PlayCloudActivity with that song.
 */
package com.player.musicwithoutdown.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.adapter.EndlessAdapter;
import com.player.musicwithoutdown.adapter.EndlessListView;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SearchResultActivity extends GodActivity implements EndlessListView.EndlessListener {

    private EndlessListView endlessListView;
    private EndlessAdapter adp;
    /**
     * Raw reply text, written only by the background task.
     */
    String htmlCompleto;
    Context context;
    /**
     * Last started task; each search replaces it with a new instance, because an AsyncTask runs
     * only once.
     */
    private TareaDescarga tarea;
    /**
     * doInBackground reads this field rather than its URL argument, so the address in effect when
     * the task runs is the one used.
     */
    public String url;
    int mult = 1;
    String parametros;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_search_result);

        progressBar = findViewById(R.id.progressBar1);

        endlessListView = findViewById(R.id.el);

        // Create EndlessAdapter
        adp = new EndlessAdapter(this, R.layout.row_search_result, createItems(mult));

        // Set loading view that appears when the list reach at the bottom
        endlessListView.setLoadingView(R.layout.loading_layout);

        // Assign adapter to ListView
        endlessListView.setAdapter(adp);

        // Set the listener to the list
        endlessListView.setListener(this);

        context = getApplicationContext();

        parametros = getIntent().getExtras().getString(Constants.PARAMETROS);

        endlessListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    SongEntity songEntity = (SongEntity) endlessListView.getItemAtPosition(position);


                    // PlayCloudActivity expects a JSON list under JSON_SONGS; here it holds one
                    // song.
                    List<SongEntity> listSongEntity = new ArrayList<>();
                    listSongEntity.add(songEntity);

                    // convierto la lista a jsons
                    Gson gson = new Gson();
                    String songsEntityJson = gson.toJson(listSongEntity);

                    Bundle bundle = new Bundle();
                    bundle.putString(Constants.JSON_SONGS, songsEntityJson);

                    Intent intent = new Intent(parent.getContext(), PlayCloudActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first search runs at creation. The adapter is still empty, so the offset is 0.
        busquedaCanciones(parametros);

        if (controlPanelJson != null)
            createAndShowBanner(controlPanelJson.getBannerType(), controlPanelJson.getBannerId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;

        // Back opens MainActivity and finishes this screen, and returns true so the default back
        // handling does not also run. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        } else
            res = super.onKeyDown(keyCode, event);

        return res;
    }

    private void busquedaCanciones(String parametros) {

        try {

            // The Goear branch trims the query and swaps each space for GOEAR_SPACE. The other
            // branch inserts parametros untouched and asks for the results after those listed.
            if(controlPanelJson != null && controlPanelJson.useGoear()){

                url = Constants.GOEAR_URL_SEARCH;
                // Example: " love song " becomes "love" + GOEAR_SPACE + "song" appended to the
                // search address.
                String par = parametros.trim().replaceAll(" ", Constants.GOEAR_SPACE);
                url = url + par;

            }else {

                url = Constants.URL_BUSQUEDA;
                String soundCloudId = "";

                if (controlPanelJson == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.errorRestart),
                            Toast.LENGTH_SHORT).show();
                } else
                    soundCloudId = controlPanelJson.getSoundCloudId();

                // CCCCCCCCC receives the SoundCloud id and PPPPPPPPP receives the query as plain
                // text. Without a control panel the id is replaced by an empty string.
                url = url.replaceAll("CCCCCCCCC", soundCloudId);
                // Example: after a first page fills 20 rows, adp.getCount() is 20 and the request
                // ends with "&offset=20".
                url = url.replace("PPPPPPPPP", parametros) + "&offset=" + adp.getCount();
            }

            tarea = new TareaDescarga();
            // new URL only checks the address. If it is malformed, no task starts and the progress
            // bar stays visible.
            tarea.execute(new URL(url));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        // EndlessListView calls this when the list reaches the bottom. It repeats the search built
        // from the same parametros, from the current offset, and appends the results.
        busquedaCanciones(parametros);
    }

    /**
     * Always returns a new empty list, so the adapter starts with no rows.
     */
    private List<SongEntity> createItems(int mult) {
        List<SongEntity> result = new ArrayList<>();
        return result;
    }

    /**
     * Task to get the information to fill the list
     *
     */
    private class TareaDescarga extends AsyncTask<URL, String, List<SongEntity>> {

        @Override
        protected List<SongEntity> doInBackground(URL... params) {

            List<SongEntity> songEntityList = new ArrayList<>();

            // When offline, the empty list is returned; onPostExecute still hides the spinner and
            // adds nothing.
            if (Util.isOnline(context)) {

                try {
                    // Sends a POST with a form field query=Java, a fixed user agent, redirects
                    // followed and a 10 second timeout. ignoreContentType lets Jsoup accept a
                    // non-HTML reply.
                    Document doc = Jsoup
                            .connect(url)
                            .data("query", "Java")
                            .userAgent("Mozilla")
                            .ignoreContentType(true)
                            .followRedirects(true)
                            .timeout(10 * 1000)
                            .post();

                    htmlCompleto = doc.html();

                    if(controlPanelJson != null && controlPanelJson.useGoear()){
                        songEntityList = Util.getSongsGoear(htmlCompleto);

                    }else {

                        // Jsoup wraps a non-HTML reply in a body element, and doc.html() puts a
                        // newline after the body tags. Splitting on them recovers the raw text. If
                        // the markers are missing, the index throws and the catch leaves the list
                        // empty.
                        htmlCompleto = htmlCompleto.split("<body>\n")[1];
                        htmlCompleto = htmlCompleto.split("</body>\n")[0];
                        htmlCompleto = htmlCompleto.trim();
                        // Turns JSON nulls that are followed by a comma into empty strings.
                        // Example: {"genre":null,"id":1} becomes {"genre":"","id":1}. A null that
                        // closes an object is left as it is.
                        htmlCompleto = htmlCompleto.replaceAll(":null,", ":\"\",");
                        htmlCompleto = htmlCompleto.replaceAll("\n", "");
                        songEntityList = Util.getSongsSoundCloud(htmlCompleto);
                    }

                } catch (Exception e) {
                    // On any failure the list assigned before the error is returned, usually the
                    // empty one.
                    e.printStackTrace();
                    System.out.println("Error al conectar" + e.getMessage());
                }

            }

            return songEntityList;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progreso) {
            super.onProgressUpdate(progreso);
        }

        @Override
        protected void onPostExecute(List<SongEntity> result) {

            // Runs on the main thread, so it can hide the spinner and append the rows.
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            endlessListView.addNewData(result);
        }
    }

}
