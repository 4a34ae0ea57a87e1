// A small replacement of the Appnext SDK's ad media view (com.appnext.nativeads.MediaView), written
// from its callers (VideoListAdapter, VideoDetailsAdapter and their layouts): a FrameLayout that
// would hold the ad's video; no ad arrives, so the mute setting has nothing to act on.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMute(boolean mute) {
    }
}
