/*
 * Collects static helpers for an Android music player: formatting durations, checking files,
 * network state and running services, and turning search responses into SongEntity lists. JSON
 * input is parsed with Gson into SongJson objects and copied field by field into entities, while
 * HTML-like text is cut apart by splitting on marker constants from Constants. The activity
 * launchers are instance methods, so callers need a Util object for those. Both preference methods
 * share one private preferences file named after the app_name string resource.
 */
package com.player.musicwithoutdown.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.activity.FavsListActivity;
import com.player.musicwithoutdown.activity.FileExplorerActivity;
import com.player.musicwithoutdown.activity.MainActivity;
import com.player.musicwithoutdown.activity.SettingsActivity;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.entity.SongJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Util {


    /**
     * Format milliseconds as hh:mm:ss
     */
    public static String convertirMilisegundosEnMinutos(int milisegundos) {
        String sMinutos = null;
        String sSegundos = null;
        String sHoras = null;
        // Integer division splits out each unit, e.g. 3,725,000 ms gives 1 hour, then 125,000 ms
        // left gives 2 minutes, then 5,000 ms left gives 5 seconds, so the result is "01:02:05";
        // hours are not capped, so 100 or more hours print three digits.
        int horas = milisegundos / (1000 * 60 * 60);
        int minutos = (milisegundos % (60 * 60 * 1000)) / (1000 * 60);
        int segundos = ((milisegundos % (60 * 60 * 1000)) % (1000 * 60)) / 1000;
        sHoras = "" + horas;
        // Each part is only padded to two digits when below 10; larger values are used as they
        // are.
        if (horas < 10) {
            sHoras = "0" + horas;
        }
        sMinutos = "" + minutos;
        if (minutos < 10) {
            sMinutos = "0" + minutos;
        }
        sSegundos = "" + segundos;
        if (segundos < 10) {
            sSegundos = "0" + segundos;
        }
        return sHoras + ":" + sMinutos + ":" + sSegundos;
    }

    /**
     * Check if file exists
     */
    public static boolean fileExists(String sFile) {
        File file = new File(sFile);
        // File.exists also returns true for a directory at that path.
        return file.exists();
    }

    /**
     * Replace HTML character entities
     */
    public static String codificar(String text) {
        // replaceAll takes regular expressions, but these patterns hold no metacharacters, so they
        // match literally; &amp; is replaced last, so "&amp;aacute;" ends as "&aacute;" and is not
        // decoded a second time.
        return text.replaceAll("&aacute;", "??")
                .replaceAll("&eacute;", "??")
                .replaceAll("&iacute;", "??")
                .replaceAll("&oacute;", "??")
                .replaceAll("&uacute;", "??")
                .replaceAll("&Aacute;", "??")
                .replaceAll("&Eacute;", "??")
                .replaceAll("&Iacute;", "??")
                .replaceAll("&Oacute;", "??")
                .replaceAll("&Uacute;", "??")
                .replaceAll("&ntilde;", "??")
                .replaceAll("&Ntilde;", "??")
                .replaceAll("&amp;", "&");
    }

    public static List<SongEntity> getSongsSoundCloud(String html) {
        List<SongEntity> songEntityList = new ArrayList<>();
        Log.d("Songs json", html);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // The input must be a JSON array; getAsJsonArray throws for any other top-level value, and
        // parse errors are not caught here, unlike in getSongsGoear.
        JsonArray jArray = parser.parse(html).getAsJsonArray();
        ArrayList<SongJson> listJson = new ArrayList<SongJson>();

        // First pass maps every array element to a SongJson; the second loop then builds one
        // SongEntity per SongJson in the same order.
        for (JsonElement obj : jArray) {
            SongJson songJson = gson.fromJson(obj, SongJson.class);
            listJson.add(songJson);

        }

        for (int i = 0; i < listJson.size(); i++) {
            SongJson songJson = listJson.get(i);
            SongEntity songEntity = new SongEntity();
            // replaceCharacters turns a null title or username into "" and decodes only &amp;.
            songEntity.setSongTitle(replaceCharacters(songJson.getTitle()));
            // Numeric fields are turned into strings by concatenation with "", so a missing boxed
            // value would show as "null".
            songEntity.setSongLenth("" + songJson.getDuration());
            songEntity.setSongGender(songJson.getGenre());
            songEntity.setId("" + songJson.getId());
            songEntity.setSongSize("" + songJson.getOriginal_content_size());
            // Each SongJson must carry a user object, since getUser() is dereferenced without a
            // check.
            songEntity.setSongArtist(replaceCharacters(songJson.getUser().getUsername()));
            songEntity.setSongCover(songJson.getArtwork_url());
            songEntity.setSongDownloads(songJson.getDownload_count());
            songEntity.setSongPlaybacks(songJson.getPlayback_count());
            songEntity.setSongUrl(songJson.getPermalink_url());
            songEntityList.add(songEntity);
        }
        return songEntityList;
    }

    public static boolean isServiceRunning(String serviceClassName, Context c) {
        final ActivityManager activityManager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the scan below does not miss one
        // due to a limit.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // The match is on the exact fully qualified class name, so a simple class name never
            // matches.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Open app home again
     */
    public void openHome(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these launchers start activities from a context that is not
        // an Activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open settings
     */
    public void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open favs
     */
    public void openFavs(Context context) {
        Intent intent = new Intent(context, FavsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open folder
     */
    public void openFolder(Context context) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Check if there are an internet connection
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is still connecting counts as
        // online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    public static List<SongEntity> getSongsGoear(String html) {
        List<SongEntity> listSongs = new ArrayList<SongEntity>();

        try{
            // Index 1 keeps the text after the first start marker and index 0 the text before the
            // end marker; a missing marker throws ArrayIndexOutOfBoundsException, which the catch
            // below absorbs.
            String all_result = html.split(Constants.GOEAR_ALL_RESULT_START)[1];
            all_result = all_result.split(Constants.GOEAR_ALL_RESULT_END)[0];
            String[] rows = all_result.split(Constants.GOEAR_ROW_RESULT_START);
            // The loop starts at 1 because rows[0] is the text before the first row marker, not a
            // song.
            for(int i = 1; i < rows.length;i++) {
                String row_song = rows[i];
                String songId = row_song.split(Constants.GOEAR_ID_SONG_START)[1];
                songId = songId.split(Constants.GOEAR_ID_SONG_END)[0];
                // The title is the text after the title marker with h4 tags removed, cut before
                // END and then taken after END2; artist parsing below follows the same pattern.
                String songTitle = row_song.split(Constants.GOEAR_TITLE_SONG)[1].replaceAll("<h4>","").replaceAll("</h4>","");
                songTitle = songTitle.split(Constants.GOEAR_TITLE_SONG_END)[0];
                songTitle = songTitle.split(Constants.GOEAR_TITLE_SONG_END2)[1];
                String songArtist = row_song.split(Constants.GOEAR_ARTIST_SONG)[1];
                songArtist = songArtist.split(Constants.GOEAR_ARTIST_SONG_END)[0];
                songArtist = songArtist.split(Constants.GOEAR_ARTIST_SONG_END2)[1];
                final SongEntity songEntity = new SongEntity();
                songEntity.setSongArtist(replaceCharacters(songArtist));
                songEntity.setSongTitle(replaceCharacters(songTitle));
                songEntity.setSongCover(Constants.GOEAR_URL_COVER + songId);
                songEntity.setSongUrl(Constants.GOEAR_URL_LISTEN + songId);
                songEntity.setId(songId);
                // Songs are added as each row is parsed, so a failure partway returns the rows
                // already read rather than an empty list.
                listSongs.add(songEntity);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return listSongs;
    }

    public static String getCoverSoundCloud(String html) {
        // Takes the raw value between the artwork_url key and the following waveform_url key, so a
        // response lacking either throws; e.g. "\"a-large.jpg\"" becomes "a-t500x500.jpg" after
        // quotes are stripped and the size suffix is swapped.
        String coverArtist = html.split("\"artwork_url\":")[1].split(",\"waveform_url\":")[0];
        coverArtist = coverArtist.replaceAll("\"","").replaceAll("large.jpg","t500x500.jpg");
        return coverArtist;
    }

    /**
     * Used for every parsed title and artist, so those fields are never null in the entities built
     * here.
     */
    private static String replaceCharacters(String input) {
        if(input != null) {
            return input.replaceAll("&amp;", "&");
        } else {
            return "";
        }

    }

    public static void savePreferences(Context context, String section, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(section, value);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static String readPreferences(Context context, String section) {
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // A section that was never saved reads as the string "-1".
        return sharedPref.getString(section,"-1");
    }
}
