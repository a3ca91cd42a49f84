// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, pre-v20 API): a plain ad
// service that serves a placeholder ad for every request, so the code that shows ads can run.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Serves a placeholder banner of the ad size; fails with no fill when size or unit is missing. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (destroyed) return;
            if (adSize == null || adUnitId == null || adUnitId.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.rgb(255, 214, 0));
            int height = (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
