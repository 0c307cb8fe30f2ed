package com.appnext.core.callbacks;

/**
 * Stand-in for Appnext's callback, which no registry serves: told when an ad fails to load.
 */
public interface OnAdError {

    void adError(String error);
}
