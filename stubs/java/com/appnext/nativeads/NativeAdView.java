// A small replacement of the Appnext SDK's native ad container (com.appnext.nativeads.NativeAdView),
// written from its callers (VideoListAdapter, VideoDetailsAdapter and their layouts): a plain
// FrameLayout holding the ad's views.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
