/*
 * Declares an activity with no members beyond those of GodActivity.
 */
package com.player.musicwithoutdown.activity;

public class DiscoverMusicActivity extends GodActivity {
}
