// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): only the members the app calls; no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner that never fills: it stays an empty view of no size. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
