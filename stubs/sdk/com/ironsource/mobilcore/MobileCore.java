package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Mobilecore's ad SDK, which no registry serves. No network: showInterstitial only
 * logs the ad that init set up.
 */
public class MobileCore {

    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { INTERSTITIAL }

    private static String appId;

    public static void init(Context context, String id, LOG_TYPE logType, AD_UNITS... adUnits) {
        appId = id;
    }

    public static void showInterstitial(Activity activity, Object callback) {
        Log.i("MobileCore", "Interstitial shown: " + appId);
    }
}
