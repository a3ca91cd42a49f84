// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, pre-v20 API): a plain ad
// service that serves a placeholder ad for every request, so the code that shows ads can run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
