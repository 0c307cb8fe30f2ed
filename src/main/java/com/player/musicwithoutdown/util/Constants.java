/*
 * Shared string constants: intent or bundle keys, the two mode names, theme names, and a genre
 * list. It also holds the SoundCloud API URL templates and the fixed HTML fragments that mark
 * parts of a Goear search page.
 */
package com.player.musicwithoutdown.util;

public class Constants {

    /**
     * These are the keys under which values are put into and read from parameter maps. Their
     * Spanish names (url, title, genre, size, duration) differ from some of their values, such as
     * "sizeSong".
     */
    public static final String PARAMETROS           = "parametros";

    public static final String URL                  = "url";
    public static final String TITULO               = "titulo";
    public static final String GENERO               = "genero";
    public static final String COVER                = "cover";
    public static final String TAMANIO              = "sizeSong";
    public static final String DURACION             = "duracion";
    public static final String ID                   = "id";

    public static final String MODE_PLAYER          = "PLAYER";
    public static final String MODE_DOWNLOADER      = "DOWNLOADER";

    /**
     * CCCCCCCCC marks the same client slot that MusicService fills in URL_DOWNLOAD. The other
     * placeholder follows the same pattern and is meant to be replaced by text substitution.
     */
    public static String URL_BUSQUEDA               = "http://api.soundcloud.com/tracks.json?client_id=CCCCCCCCC&q=PPPPPPPPP&limit=50&streamable=true";
    /**
     * MusicService replaces IIIIIIIII with the song id and CCCCCCCCC with the configured
     * soundCloudId. It uses replaceAll, so the markers are read as regular expressions, which
     * works here because they contain only letters.
     */
    public static String URL_DOWNLOAD               = "http://api.soundcloud.com/i1/tracks/IIIIIIIII/streams?client_id=CCCCCCCCC";
    public static String JSON_SONGS                 = "json_songs";

    /**
     * These fields are not final, unlike the keys above, so any code can reassign them at run
     * time.
     */
    public static String GOEAR_PARAM                = "#GOEAR#";

    public static String GOEAR_URL_SEARCH           = "http://www.goear.com/search/";
    public static String GOEAR_URL_LISTEN           = "http://www.goear.com/action/sound/get/";
    public static String GOEAR_URL_COVER            = "http://www.goear.com/band/soundpicture/";
    public static String GOEAR_SPACE                = "+";
    /**
     * The markers are matched as literal text, so they only work while the page markup matches
     * them character for character, spaces and quotes included.
     */
    public static String GOEAR_ALL_RESULT_START     ="<ol class=\"board_list results_list\">";
    public static String GOEAR_ALL_RESULT_END       ="</ol>";
    public static String GOEAR_ROW_RESULT_START     ="<li class=\"board_item sound_item group\">";
    public static String GOEAR_ROW_RESULT_END       ="</li>";

    public static String GOEAR_ID_SONG_START        ="<ul class=\"group board_content\" redir=\"http://www.goear.com/listen/";
    public static String GOEAR_ID_SONG_END          ="/";

    public static String GOEAR_TITLE_SONG           ="<li class=\"title\">";
    public static String GOEAR_TITLE_SONG_END       ="</a>";
    public static String GOEAR_TITLE_SONG_END2      =">";

    public static String GOEAR_ARTIST_SONG          ="<li class=\"band\">";
    public static String GOEAR_ARTIST_SONG_END      ="</a>";
    public static String GOEAR_ARTIST_SONG_END2     =">";

    public static final String FILE = "FILE";
    public static final String THEME = "theme";

    public static final String INDIGO = "INDIGO";
    public static final String PINK = "PINK";
    public static final String AMBER = "AMBER";
    public static final String DARKGRAY = "DARKGRAY";
    public static final String BLUEGRAY = "BLUEGRAY";
    public static final String GREENSEA = "GREENSEA";

    /**
     * The genre names are lowercase, and some contain spaces or ampersands.
     */
    public static final String[] genres = {"alternative rock", "ambient", "classical", "country", "dance & edm",
            "dancehall", "deep house", "disco", "drum & bass", "dubstep", "electronic",
            "hip hop & rap", "house", "indie", "jazz & blues", "latin", "metal", "piano",
            "pop", "r&b & soul", "reggae", "reggaeton", "rock", "soundtrack", "techno",
            "trance", "trap", "trip hop", "world"};

}
