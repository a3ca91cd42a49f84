// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, pre-v20 API): a plain ad
// service that serves a placeholder ad for every request, so the code that shows ads can run.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
