/*
 * Keeps at most one loaded interstitial ad in a lazily made singleton and shows it on request.
 * loadInterstitialAd starts an asynchronous load whose callback stores the ad or clears it.
 * showInterstitialAd uses up the stored ad; its dismiss callback sets the shared
 * isShowedInterstitialAd flag, loads the next ad with the saved application context and then calls
 * the listener. A show finds an ad only after a load has finished, and MyApplication starts the
 * first load when the app starts.
 */
package com.melmerix.imageresizer.adsManager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melmerix.imageresizer.R;
import com.melmerix.imageresizer.utils.SingleTonClass;

/**
 * Holds one interstitial ad, shown when a screen is left; a new one is loaded after each show.
 */
public class AdMobManager {
    private static AdMobManager instance = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Application context, kept so the reload after a dismiss does not hold on to the activity
     * that showed the ad.
     */
    private Context appContext;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        if (instance == null) {
            instance = new AdMobManager();
        }
        return instance;
    }

    public void loadInterstitialAd(Context context) {
        // Saved here so the dismiss callback can start the next load without a context of its own.
        appContext = context.getApplicationContext();
        InterstitialAd.load(appContext, appContext.getString(R.string.interstitial_Ad_ID), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("TAG:", "interstitial onAdFailedToLoad: " + loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    public boolean shouldShowAd() {
        // True only between a finished load and the next show, since showing clears the field.
        return interstitialAd != null;
    }

    /**
     * Shows the loaded ad over the activity; the listener, when given, is called once the ad is
     * gone, or at once when there is none.
     */
    public void showInterstitialAd(Activity activity, MyApplication.OnShowAdCompleteListener listener) {
        if (interstitialAd == null) {
            if (listener != null) listener.onShowAdComplete();
            return;
        }
        // Only dismissal is handled, so the listener runs only after the user closes the ad.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                SingleTonClass.getInstance().isShowedInterstitialAd = true;
                loadInterstitialAd(appContext);
                if (listener != null) listener.onShowAdComplete();
            }
        });
        interstitialAd.show(activity);
        // Cleared at once so a second call cannot show the same ad again; a fresh one arrives only
        // after the reload that dismissal starts.
        interstitialAd = null;
    }
}
