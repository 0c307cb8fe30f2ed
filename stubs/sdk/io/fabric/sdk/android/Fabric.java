package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's crash-report SDK, which no registry serves: it takes the kits and does
 * nothing with them.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
