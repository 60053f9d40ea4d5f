package com.netease.gamecenter.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same camera scanner base as com.netease.ypw.android.barcodescanner's, for the copy of
 * ZXingScannerView in this package.
 */
public abstract class BarcodeScannerView extends com.netease.ypw.android.barcodescanner.BarcodeScannerView {

    public BarcodeScannerView(Context context) {
        super(context);
    }

    public BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
