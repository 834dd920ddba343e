package com.melmerix.imageresizer.adsManager;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.utils.SingleTonClass;

/**
 * The app's Application: starts the ad SDK, loads the app-open ad that the splash screen waits
 * for, and the first interstitial.
 */
public class MyApplication extends Application {
    private AppOpenAd appOpenAd = null;
    private boolean isShowingAd = false;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        AdMobManager.getInstance().loadInterstitialAd(this);
        loadAd();
    }

    /**
     * Marks openAdLoadedOrFail once the load ends, loaded or not, so the splash stops waiting.
     */
    private void loadAd() {
        AppOpenAd.load(this, getString(R.string.app_open_Ad_ID), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        SingleTonClass.getInstance().openAdLoadedOrFail = true;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("TAG:", "app open onAdFailedToLoad: " + loadAdError.getMessage());
                        SingleTonClass.getInstance().openAdLoadedOrFail = true;
                    }
                });
    }

    /**
     * Shows the loaded app-open ad and calls the listener when it is gone; with no ad loaded the
     * listener is called at once.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        if (isShowingAd) {
            return;
        }
        if (appOpenAd == null) {
            listener.onShowAdComplete();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                listener.onShowAdComplete();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onAdDismissedFullScreenContent();
            }
        });
        isShowingAd = true;
        appOpenAd.show(activity);
    }
}
