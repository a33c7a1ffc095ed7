// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app calls; no ad ever fills.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
