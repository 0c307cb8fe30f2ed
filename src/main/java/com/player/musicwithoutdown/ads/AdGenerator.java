/*
 * Base for ad providers: subclasses build banners and show interstitials, and report load failures
 * through the shared delegate.
 */
package com.player.musicwithoutdown.ads;

import android.content.Context;
import android.view.View;

import com.player.musicwithoutdown.callbacks.AdsOnLoadFailedCallback;

public abstract class AdGenerator {

    public AdsOnLoadFailedCallback delegate = null;

    public abstract View generateBanner (Context context, String idAd);

    public abstract void showInterstitial (Context context, String idAppId);
}
