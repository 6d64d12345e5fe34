// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, not served): plain, no ads.
// Why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
