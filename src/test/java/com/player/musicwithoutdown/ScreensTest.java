/*
 * Drives the real screens under Robolectric after a panel is stored with storePanel, then reads
 * what they show, which intents they start and what they log. The main screen is checked for its
 * rating dialog, favourites button, promotion button and its downloader-mode look. The action bar
 * is checked for search and navigation, settings for the theme and contact button, and the main
 * screen again for which banner and interstitial it picks from the panel. Each started intent is
 * taken off the activity's queue with getNextStartedActivity, so later checks see only what came
 * after.
 */
package com.player.musicwithoutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SearchView;

import com.google.gson.Gson;
import com.player.musicwithoutdown.activity.FavsListActivity;
import com.player.musicwithoutdown.activity.FileExplorerActivity;
import com.player.musicwithoutdown.activity.GodActivity;
import com.player.musicwithoutdown.activity.MainActivity;
import com.player.musicwithoutdown.activity.PlayCloudActivity;
import com.player.musicwithoutdown.activity.PlayFileActivity;
import com.player.musicwithoutdown.activity.SearchResultActivity;
import com.player.musicwithoutdown.activity.SettingsActivity;
import com.player.musicwithoutdown.entity.ControlPanelJson;
import com.player.musicwithoutdown.entity.SongEntity;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.ControlPanelManager;
import com.player.musicwithoutdown.util.FavManager;
import com.player.musicwithoutdown.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, the action bar's navigation, the settings and the ads through the real screens.
 */
public class ScreensTest extends AppTest {

    @Test
    public void mainScreenPlaysFavouritesPromotesAndAsksForRating() {
        // Player mode with "N" as the second value; the Goear test below passes "Y" and sees the
        // credits and favourites hidden.
        storePanel(Constants.MODE_PLAYER, "N");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvCreditsSoundCloud).getVisibility());
        // The rating dialog opens on the first start; pressing its OK button starts the store page
        // for this package.
        findText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), main.getString(R.string.ok)).performClick();
        assertEquals("market://details?id=com.player.musicwithoutdown",
                shadowOf(main).getNextStartedActivity().getDataString());

        // With no favourites stored, the logo only shows the noFavsAlready toast and starts
        // nothing.
        main.findViewById(R.id.ivLogo).performClick();
        assertEquals(main.getString(R.string.noFavsAlready), ShadowToast.getTextOfLatestToast());
        // Two favourites are stored, so the next logo click starts PlayCloudActivity with both
        // songs as a JSON array in JSON_SONGS.
        FavManager.updateFav(song("1001", "Night Drive"), context());
        FavManager.updateFav(song("1004", "Night Owl Waltz"), context());
        main.findViewById(R.id.ivLogo).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayCloudActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, new Gson().fromJson(player.getStringExtra(Constants.JSON_SONGS), SongEntity[].class).length);

        // Clearing the dialog shadow first means a null below shows that the second start opened
        // no rating dialog, not that the earlier one was forgotten.
        ShadowAlertDialog.reset();
        main = start(MainActivity.class, new Intent());
        assertEquals("rated once, asked no more", null, ShadowAlertDialog.getLatestAlertDialog());

        // The promotion button opens its link and closes the main screen, which isFinishing
        // confirms.
        main.findViewById(R.id.buttonCrossPromotion).performClick();
        assertEquals("http://127.0.0.1:18089/promo", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenInGoearDownloaderModeHidesCreditsAndFavourites() {
        storePanel(Constants.MODE_DOWNLOADER, "Y");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvCreditsSoundCloud).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvTouchToPlayFavourites).getVisibility());
        // In downloader mode the logo gets no click listener at all, so it cannot start the
        // favourites player.
        assertFalse(main.findViewById(R.id.ivLogo).hasOnClickListeners());
    }

    @Test
    public void actionBarSearchesAndOpensEveryScreen() {
        storePanel(Constants.MODE_PLAYER, "N");
        MainActivity main = start(MainActivity.class, new Intent());
        // setQuery with submit set to true fires the query listener, which starts
        // SearchResultActivity with the text in PARAMETROS.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("night owl", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("night owl", intent.getStringExtra(Constants.PARAMETROS));

        // items and screens are parallel arrays: the menu item at index i must start the screen at
        // index i, and each click's intent is taken off the queue before the next click.
        int[] items = {R.id.action_home, R.id.action_favs, R.id.action_folder, R.id.action_settings};
        Class<?>[] screens = {MainActivity.class, FavsListActivity.class, FileExplorerActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenThemeIsSavedAndColoursTheScreens() {
        storePanel(Constants.MODE_PLAYER, "N");
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        // Ticking the pink box stores PINK under THEME and finishes settings so that it opens
        // again with the theme applied.
        settings.findViewById(R.id.checkBoxPink).performClick();
        assertEquals(Constants.PINK, Util.readPreferences(context(), Constants.THEME));
        assertTrue(settings.isFinishing());
        // The reopened settings screen shows the stored choice by ticking the same box.
        SettingsActivity restarted = next(settings, SettingsActivity.class);
        assertTrue(((CheckBox) restarted.findViewById(R.id.checkBoxPink)).isChecked());

        // Screens started after the change read the stored theme: the main screen's promotion
        // button uses button_pink, and the file player paints two backgrounds with the pink action
        // bar colour.
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(R.drawable.button_pink,
                shadowOf(main.findViewById(R.id.buttonCrossPromotion).getBackground()).getCreatedFromResId());
        PlayFileActivity player = start(PlayFileActivity.class, new Intent().putExtra(Constants.FILE, "/sdcard/a.mp3"));
        int pink = context().getResources().getColor(R.color.action_bar_player_color_pink);
        assertEquals(pink, ((ColorDrawable) player.findViewById(R.id.imageViewNinja).getBackground()).getColor());
        assertEquals(pink, ((ColorDrawable) player.findViewById(R.id.relativeLayoutPlayer).getBackground()).getColor());

        // The contact button starts a chooser that wraps an e-mail intent of type message/rfc822.
        restarted.findViewById(R.id.buttonContact).performClick();
        Intent chooser = shadowOf(restarted).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void bannerAndInterstitialFallBackToThePanelsOtherType() {
        ControlPanelJson panel = storePanel(Constants.MODE_PLAYER, "N");
        // The setters change only this object, so updateControlPanel stores it before the next
        // screen is started.
        panel.setBannerType("UNKNOWN");
        panel.setInterstitialType("UNKNOWN");
        panel.setInterstitialPercent(100);
        ControlPanelManager.updateControlPanel(context(), panel);
        MainActivity main = start(MainActivity.class, new Intent());
        // With an unknown banner type no banner view is added, and the promotion button stays
        // visible.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.layoutBanner)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonCrossPromotion).getVisibility());

        // At 100 percent, an unknown interstitial type leads to the MobileCore interstitial, whose
        // log carries the id that init was given.
        main.showInterstitial();
        assertEquals("Interstitial shown: mobilecore-interstitial", ShadowLog.getLogsForTag("MobileCore").get(0).msg);

        panel.setInterstitialType(GodActivity.APPNEXT);
        ControlPanelManager.updateControlPanel(context(), panel);
        start(MainActivity.class, new Intent()).showInterstitial();
        // The Appnext interstitial answers loadAd by a post to the main looper, so its log appears
        // only after waiting, not right after showInterstitial.
        waitFor("the Appnext interstitial", () -> !ShadowLog.getLogsForTag("Appnext").isEmpty());

        // At 0 percent no interstitial is expected; the log is cleared so that the earlier Appnext
        // line does not count.
        panel.setInterstitialPercent(0);
        ControlPanelManager.updateControlPanel(context(), panel);
        ShadowLog.clear();
        Activity quiet = start(MainActivity.class, new Intent());
        ((MainActivity) quiet).showInterstitial();
        // Idling the main looper runs anything already posted, so an empty Appnext log here means
        // none was queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Appnext").isEmpty());
    }
}
