// Stand-in for Google Mobile Ads' InterstitialAd, which is not served here: loads at once, and show opens
// a plain dialog with the word "Ad".
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class InterstitialAd {

    private final Context mContext;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        new AlertDialog.Builder(mContext).setMessage("Ad").show();
    }
}
