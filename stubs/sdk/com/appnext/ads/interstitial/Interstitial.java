package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for Appnext's interstitial, which no registry serves. No network: loadAd answers on the
 * main thread after the caller has set its callbacks, loaded for a placement id and an error for an
 * empty one; showAd only logs that the ad was shown.
 */
public class Interstitial {

    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    if (onAdError != null) onAdError.adError("No placement id");
                } else if (onAdLoaded != null) {
                    onAdLoaded.adLoaded();
                }
            }
        });
    }

    public void showAd() {
        Log.i("Appnext", "Interstitial shown: " + placementId);
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }
}
