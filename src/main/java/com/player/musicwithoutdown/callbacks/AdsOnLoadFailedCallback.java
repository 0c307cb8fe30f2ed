package com.player.musicwithoutdown.callbacks;

/**
 * Told by an ad source when a banner or an interstitial fails to load.
 */
public interface AdsOnLoadFailedCallback {

	/**
	 * On Failed load banner error
     */
	void onFailedLoadBannerError();

	/**
	 * On failed load interstitial error
     */
	void onFailedLoadInterstitialError();
}
