package app.util;

import android.app.Activity;

/**
 * Readies a screen for a blocking progress dialog.
 */
public class LoadingHelper {

    /**
     * Hides the soft keyboard, so it does not stay over the progress dialog shown next.
     */
    public static void prepare(Activity activity) {
        VideoAppHelper.hideKeyboard(activity);
    }
}
