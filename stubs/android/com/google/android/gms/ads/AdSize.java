// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, pre-v20 API): a plain ad
// service that serves a placeholder ad for every request, so the code that shows ads can run.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full width, 50 dp high (the phone banner height). */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
