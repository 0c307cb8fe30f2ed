package com.appnext.core.callbacks;

/**
 * Stand-in for Appnext's callback, which no registry serves: told when an ad has loaded.
 */
public interface OnAdLoaded {

    void adLoaded();
}
