/*
 * Holds one track from a SoundCloud search result; Gson fills the private fields by reflection,
 * and the class exposes them only through getters.
 */
package com.player.musicwithoutdown.entity;

/**
 * One track of the SoundCloud search answer. Gson maps the JSON keys onto these field names.
 */
public class SongJson {

    /**
     * Field names, underscores included, must equal the JSON keys, because Gson's default naming
     * matches them as written; renaming a field stops Gson from filling it.
     */
    private long     id;
    private String   title;
    private long     duration;
    private String   genre;
    private long     original_content_size;
    private UserJson user;
    private String   artwork_url;
    private int      download_count;
    private int      playback_count;
    private String   permalink_url;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public long getOriginal_content_size() {
        return original_content_size;
    }

    public UserJson getUser() {
        return user;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public int getDownload_count() {
        return download_count;
    }

    public int getPlayback_count() {
        return playback_count;
    }

    public String getPermalink_url() {
        return permalink_url;
    }
}
