/* Stand-in for Google Mobile Ads' LoadAdError: the error every load in this build reports. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** No fill (code 3): ads are not served in this build. */
    public static LoadAdError noAd() {
        return new LoadAdError(3, "No ad: ads are a stand-in in this build", "com.google.android.gms.ads");
    }
}
