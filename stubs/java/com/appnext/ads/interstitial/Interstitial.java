// A small replacement of the Appnext SDK's interstitial (com.appnext.ads.interstitial.Interstitial),
// written from its callers (Sure, VDODet, StatusSaverFragment). The ad service cannot be reached,
// so this stand-in never has an ad loaded and never shows one.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {

    public Interstitial(Context context, String placementId) {
    }

    /** Requests an ad for the placement. No ad service answers, so nothing is loaded. */
    public void loadAd() {
    }

    /** Always false: the stand-in loads nothing. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; with nothing loaded, nothing is shown. */
    public void showAd() {
    }
}
