// Stand-in for Google Mobile Ads' NativeExpressAdView, which is not served here: loading shows the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
