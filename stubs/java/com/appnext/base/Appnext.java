// A small replacement of the Appnext SDK (com.appnext.base.Appnext), written from its callers
// (CustomApp). No registry serves the SDK and its ad service cannot be reached, so this stand-in
// loads nothing.
package com.appnext.base;

import android.content.Context;

public class Appnext {

    /**
     * Starts the SDK. The stand-in has no ad service to start.
     */
    public static void init(Context context) {
    }
}
