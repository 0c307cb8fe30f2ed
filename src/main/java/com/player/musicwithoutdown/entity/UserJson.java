package com.player.musicwithoutdown.entity;

/**
 * The user who uploaded a SoundCloud track.
 */
public class UserJson {

    private String username;

    public String getUsername() {
        return username;
    }
}
