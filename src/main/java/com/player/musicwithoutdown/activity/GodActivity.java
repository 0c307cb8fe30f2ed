/*
 * Shared base for the app's screens: the two-argument onCreate sets the layout, loads the stored
 * control panel and a font, and colours the action bar from the saved theme. The options menu
 * sends a submitted search to SearchResultActivity and sends its items to the Util navigation
 * helpers. Ads come from an AdGenerator chosen by the panel's type string. When a banner or
 * interstitial cannot be shown, the matching failure callback retries once with the panel's
 * fallback type and id, and a per-screen flag keeps that retry from looping.
 */
package com.player.musicwithoutdown.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.ads.AdAppnextGenerator;
import com.player.musicwithoutdown.ads.AdGenerator;
import com.player.musicwithoutdown.ads.AdMobilecoreGenerator;
import com.player.musicwithoutdown.ads.AdOnLoadException;
import com.player.musicwithoutdown.callbacks.AdsOnLoadFailedCallback;
import com.player.musicwithoutdown.entity.ControlPanelJson;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.ControlPanelManager;
import com.player.musicwithoutdown.util.Util;

import java.util.Random;

/**
 * Base of every screen but the splash: sets the layout, reads the stored control panel, the font
 * and the theme colour, offers the action bar's search and navigation, and shows the panel's ads.
 */
public class GodActivity extends Activity implements AdsOnLoadFailedCallback {

    /**
     * Ad type names, compared in getAdGenerator against the type strings the panel gives.
     */
    public static final String APPNEXT = "APPNEXT";
    public static final String MOBILECORE = "MOBILECORE";

    protected ControlPanelJson controlPanelJson;
    protected Typeface customFont;
    protected int colorBarId;

    /**
     * Set on the first fallback and never cleared, so each screen retries a failed banner or
     * interstitial at most once.
     */
    private boolean bannerFallbackTried;
    private boolean interstitialFallbackTried;

    /**
     * Subclasses call this overload with their layout, so the content view exists before the
     * action bar and fields are set up.
     */
    protected void onCreate(Bundle savedInstanceState, int layoutResId) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);

        controlPanelJson = ControlPanelManager.getControlPanel(getApplicationContext());
        customFont = Typeface.createFromAsset(getAssets(), "roboto.ttf");

        // Any stored theme value not listed here falls to gray.
        switch (Util.readPreferences(getApplicationContext(), Constants.THEME)) {
            case Constants.AMBER:
                colorBarId = R.color.action_bar_player_color_amber;
                break;
            case Constants.INDIGO:
                colorBarId = R.color.action_bar_player_color_indigo;
                break;
            case Constants.BLUEGRAY:
                colorBarId = R.color.action_bar_player_color_blue_gray;
                break;
            case Constants.PINK:
                colorBarId = R.color.action_bar_player_color_pink;
                break;
            case Constants.GREENSEA:
                colorBarId = R.color.action_bar_player_color_green_sea;
                break;
            default:
                colorBarId = R.color.action_bar_player_color_gray;
                break;
        }
        // getColor resolves the colour resource to the ARGB value that ColorDrawable needs.
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorBarId)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_god, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(GodActivity.this, SearchResultActivity.class);
                intent.putExtra(Constants.PARAMETROS, query);
                startActivity(intent);
                // Returning true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Util util = new Util();
        switch (item.getItemId()) {
            case R.id.action_home:
                util.openHome(this);
                return true;
            case R.id.action_favs:
                util.openFavs(this);
                return true;
            case R.id.action_folder:
                util.openFolder(this);
                return true;
            case R.id.action_settings:
                util.openSettings(this);
                return true;
        }
        // Items not listed here go to the platform default.
        return super.onOptionsItemSelected(item);
    }

    private AdGenerator getAdGenerator(String adType) throws AdOnLoadException {
        AdGenerator adGenerator;
        if (APPNEXT.equals(adType)) {
            adGenerator = new AdAppnextGenerator();
        } else if (MOBILECORE.equals(adType)) {
            adGenerator = new AdMobilecoreGenerator();
        } else {
            // An unknown or null type is reported as a load failure, which the callers turn into
            // the fallback.
            throw new AdOnLoadException("Unknown ad type " + adType);
        }
        // Lets the generator report its own later load failures to this screen's failure
        // callbacks.
        adGenerator.delegate = this;
        return adGenerator;
    }

    /**
     * Adds the banner of that type to the screen's banner container; a type that gives no banner
     * falls back once to the panel's onFailedBannerType.
     */
    public void createAndShowBanner(String bannerType, String bannerId) {
        try {
            View banner = getAdGenerator(bannerType).generateBanner(this, bannerId);
            ((LinearLayout) findViewById(R.id.layoutBanner)).addView(banner);
        } catch (AdOnLoadException | UnsupportedOperationException e) {
            onFailedLoadBannerError();
        }
    }

    /**
     * Shows the panel's interstitial with a chance of interstitialPercent in 100.
     */
    public void showInterstitial() {
        // nextInt(100) gives 0 to 99, so a percent of 30 shows the ad when the draw is 0 to 29,
        // which is 30 times in 100; a percent of 0 never shows it and 100 always does.
        if (controlPanelJson != null && new Random().nextInt(100) < controlPanelJson.getInterstitialPercent()) {
            showInterstitial(controlPanelJson.getInterstitialType(), controlPanelJson.getInterstitialId());
        }
    }

    private void showInterstitial(String interstitialType, String interstitialId) {
        try {
            AdGenerator adGenerator = getAdGenerator(interstitialType);
            // The Mobilecore generator's overload also takes the application context.
            if (adGenerator instanceof AdMobilecoreGenerator) {
                ((AdMobilecoreGenerator) adGenerator).showInterstitial(this, getApplicationContext(), interstitialId);
            } else {
                adGenerator.showInterstitial(this, interstitialId);
            }
        } catch (AdOnLoadException e) {
            onFailedLoadInterstitialError();
        }
    }

    @Override
    public void onFailedLoadBannerError() {
        // A fallback that fails too calls back here, but the flag is already set, so it stops.
        if (!bannerFallbackTried && controlPanelJson != null) {
            bannerFallbackTried = true;
            createAndShowBanner(controlPanelJson.getOnFailedBannerType(), controlPanelJson.getOnFailedBannerId());
        }
    }

    @Override
    public void onFailedLoadInterstitialError() {
        // Same one-shot fallback as for banners, using the interstitial's failure type and id.
        if (!interstitialFallbackTried && controlPanelJson != null) {
            interstitialFallbackTried = true;
            showInterstitial(controlPanelJson.getOnFailedInterstitialType(), controlPanelJson.getOnFailedInterstitialId());
        }
    }
}
