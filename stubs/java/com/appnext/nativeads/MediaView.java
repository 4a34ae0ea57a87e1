// A small replacement of the Appnext SDK's ad media view (com.appnext.nativeads.MediaView), written
// from its callers (VideoListAdapter, VideoDetailsAdapter and their layouts): a FrameLayout that
// keeps the mute setting the ad's video would use.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    private boolean mute;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
