// A small replacement of the Appnext SDK's banner (com.appnext.banners.BannerView), written from its
// caller (VideoDetailsAdapter, which only adds it to a row). The ad service cannot be reached, so
// the banner is a plain FrameLayout that loads nothing.
package com.appnext.banners;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public BannerView(Context context) {
        super(context);
    }
}
