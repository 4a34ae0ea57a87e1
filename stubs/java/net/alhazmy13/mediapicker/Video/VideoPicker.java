// A small replacement of alhazmy13's MediaPicker video picker
// (net.alhazmy13.mediapicker.Video.VideoPicker), written from its caller (UploadVideoActivity).
// build() starts VideoActivity for VIDEO_PICKER_REQUEST_CODE; its result carries the copied
// videos' paths as an ArrayList<String> under EXTRA_VIDEO_PATH.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    static final String EXTRA_MODE = "EXTRA_MODE";
    static final String EXTRA_EXTENSION = "EXTRA_EXTENSION";
    static final String EXTRA_DEBUG = "EXTRA_DEBUG";

    public enum Mode {
        GALLERY(Intent.ACTION_GET_CONTENT);

        final String action;

        Mode(String action) {
            this.action = action;
        }
    }

    /** Suffix of the copy when the picked video has no file name of its own. */
    public enum Extension {
        MP4(".mp4");

        final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }
    }

    public static class Builder {
        private final Activity context;
        private final Intent intent;

        public Builder(Activity context) {
            this.context = context;
            intent = new Intent(context, VideoActivity.class);
            intent.putExtra(EXTRA_MODE, Mode.GALLERY);
            intent.putExtra(EXTRA_EXTENSION, Extension.MP4);
        }

        public Builder mode(Mode mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public Builder extension(Extension extension) {
            intent.putExtra(EXTRA_EXTENSION, extension);
            return this;
        }

        /** Logs the copied paths. */
        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra(EXTRA_DEBUG, debug);
            return this;
        }

        public void build() {
            context.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
