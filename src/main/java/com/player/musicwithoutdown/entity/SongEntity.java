/*
 * Describes one song and hands its numbers to callers as display text. Playback and download
 * counts are stored as ints, and length and size are stored as raw strings. MusicService uses
 * getId() and getSongUrl() to find the audio, and FavManager stores whole instances as JSON keyed
 * by getId().
 */
package com.player.musicwithoutdown.entity;

public class SongEntity {

    private String  songUrl;
    private String  songArtist;
    private String  songCover;
    private String  songGender;
    private String  songSize;
    private String  songTitle;
    private String  songLenth;
    private String  id;
    private int     songDownloads;
    private int     songPlaybacks;

    public String getSongPlaybacks() {
        // The %,d format groups digits with the default locale's separator, and that separator is
        // then swapped for a dot. With a comma-grouping locale, 1234567 gives "1,234,567" and then
        // "1.234.567".
        return String.format("%,d", songPlaybacks).replace(',', '.');
    }

    public void setSongPlaybacks(int songPlaybacks) {
        this.songPlaybacks = songPlaybacks;
    }

    public String getSongDownloads() {
        return songDownloads + "";
    }

    public void setSongDownloads(int songDownloads) {
        this.songDownloads = songDownloads;
    }

    public String getSongLenth() {
        String result = "";
        try {
            // The value is read as milliseconds. Text that is null or not a number throws here,
            // the catch swallows it, and the method returns "".
            Long songDuration = new Long(songLenth);
            int second = (int) (songDuration / 1000) % 60;
            // Tracing 185000 through these lines gives second = 185 % 60 = 5 and minute = 3, so
            // the result is "3' 5''".
            int minute = (int) ((songDuration / (1000 * 60)) % 60);

            result = minute + "' " + second + "''";
        } catch (Exception e) {
        }
        return result;
    }

    public void setSongLenth(String songLenth) {
        this.songLenth = songLenth;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSongSize() {
        String result = "";
        try {
            // The value is read as bytes. Null or non-numeric text throws, and the method then
            // returns "".
            Float size = Float.valueOf(songSize);
            size = ((size / 1024) / 1024);
            // 5242880 bytes divided by 1024 twice gives 5.0, which formats to "5.00" using the
            // default locale's decimal mark, and then becomes "5.00 MBytes".
            result = String.format("%.2f", size);
            result += " MBytes";
        } catch (Exception e) {
        }
        return result;
    }

    public void setSongSize(String songSize) {
        this.songSize = songSize;
    }

    public String getSongGender() {
        return songGender;
    }

    public void setSongGender(String songGender) {
        this.songGender = songGender;
    }

    public String getSongCover() {
        return songCover;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }
}
