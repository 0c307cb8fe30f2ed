package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for StartApp's ad SDK, which no registry serves: initialising it does nothing.
 */
public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
