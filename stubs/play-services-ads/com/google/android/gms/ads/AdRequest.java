// Stands in for com.google.android.gms.ads.AdRequest (built with AdRequest.Builder; no targeting options).
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
