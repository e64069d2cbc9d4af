/* Stand-in for the Audience Network SDK (com.facebook.ads): no ad server is called. */
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads at once (answering on the main thread); show() puts up a plain dialog that says it is a stand-in. */
public class InterstitialAd implements Ad {
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        new AlertDialog.Builder(context)
                .setMessage("Stand-in interstitial ad")
                .setOnDismissListener(dialog -> listener.onInterstitialDismissed(this))
                .show();
        listener.onInterstitialDisplayed(this);
        return true;
    }
}
