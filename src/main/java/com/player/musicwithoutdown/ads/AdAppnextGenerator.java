/*
 * Shows an Appnext interstitial. It creates the ad for the given app id, starts loading it, and
 * shows it from the loaded callback. On a load error it notifies the delegate inherited from
 * AdGenerator. Banners are not supported and throw.
 */
package com.player.musicwithoutdown.ads;

import android.content.Context;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class AdAppnextGenerator extends AdGenerator{

    private Interstitial interstitialAppnext;


    @Override
    public View generateBanner(Context context, String idAd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void showInterstitial (final Context context, final String idAppId) {

        // Intersticial Appnext
        interstitialAppnext = new Interstitial(context, idAppId);
        interstitialAppnext.loadAd();
        interstitialAppnext.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                interstitialAppnext.showAd();
            }
        });
        interstitialAppnext.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                // The delegate must already be set when an error arrives, because it is
                // dereferenced here.
                delegate.onFailedLoadInterstitialError();
            }
        });
    }
}
