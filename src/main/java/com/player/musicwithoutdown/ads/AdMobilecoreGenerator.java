/*
 * Shows a MobileCore interstitial through an overload that also takes the Activity. Both inherited
 * methods throw UnsupportedOperationException, so callers must use the three-argument form.
 */
package com.player.musicwithoutdown.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;

public class AdMobilecoreGenerator extends AdGenerator {

	@Override
	public View generateBanner(Context context, String idAd) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void showInterstitial(Context context, String idAppId) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Mostrar el interstisial de Mobilecore
	 */
	public void showInterstitial(Activity activity, Context context, String idAppId) {
		
		// Init runs on every call, just before the show, with debug logging and only the
		// interstitial unit.
		MobileCore.init(context, idAppId, MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);
		MobileCore.showInterstitial(activity, null);
	}
}
