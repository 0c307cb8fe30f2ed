package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for StartApp's ads, which no registry serves: no splash ad is shown.
 */
public class StartAppAd {

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }
}
