/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: only the members this app
 * calls. Every load fails with "no fill", so no ad is ever shown and the screens work without one.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
