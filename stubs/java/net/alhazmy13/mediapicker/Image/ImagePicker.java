// A small replacement of alhazmy13's MediaPicker image picker
// (net.alhazmy13.mediapicker.Image.ImagePicker), written from its caller (EditUserActivity).
// build() starts ImageActivity for IMAGE_PICKER_REQUEST_CODE; its result carries the saved
// pictures' paths as an ArrayList<String> under EXTRA_IMAGE_PATH.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class ImagePicker {

    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    static final String EXTRA_MODE = "EXTRA_MODE";
    static final String EXTRA_COMPRESS_LEVEL = "EXTRA_COMPRESS_LEVEL";
    static final String EXTRA_DIRECTORY = "EXTRA_DIRECTORY";
    static final String EXTRA_EXTENSION = "EXTRA_EXTENSION";
    static final String EXTRA_ALLOW_MULTIPLE = "EXTRA_ALLOW_MULTIPLE";
    static final String EXTRA_REQ_WIDTH = "EXTRA_REQ_WIDTH";
    static final String EXTRA_REQ_HEIGHT = "EXTRA_REQ_HEIGHT";
    static final String EXTRA_DEBUG = "EXTRA_DEBUG";

    public enum Mode {
        /**
         * Only GALLERY exists in this stub; the library's Mode also has CAMERA and
         * CAMERA_AND_GALLERY.
         */
        GALLERY(Intent.ACTION_GET_CONTENT);

        final String action;

        Mode(String action) {
            this.action = action;
        }
    }

    /** JPEG/PNG quality the picture is saved with. */
    public enum ComperesLevel {
        /**
         * Only MEDIUM exists in this stub, while the library also offers other compression levels.
         */
        MEDIUM(50);

        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    /** Where the pictures are saved, under the app's cache dir. */
    public enum Directory {
        DEFAULT("mediapicker/images");

        final String path;

        Directory(String path) {
            this.path = path;
        }
    }

    public enum Extension {
        /**
         * Only JPG exists in this stub, while the library also has PNG.
         */
        JPG(".jpg", Bitmap.CompressFormat.JPEG);

        final String suffix;
        final Bitmap.CompressFormat format;

        Extension(String suffix, Bitmap.CompressFormat format) {
            this.suffix = suffix;
            this.format = format;
        }
    }

    public static class Builder {
        private final Activity context;
        private final Intent intent;

        public Builder(Activity context) {
            this.context = context;
            intent = new Intent(context, ImageActivity.class);
            intent.putExtra(EXTRA_MODE, Mode.GALLERY);
            intent.putExtra(EXTRA_COMPRESS_LEVEL, ComperesLevel.MEDIUM);
            intent.putExtra(EXTRA_DIRECTORY, Directory.DEFAULT);
            intent.putExtra(EXTRA_EXTENSION, Extension.JPG);
        }

        public Builder mode(Mode mode) {
            intent.putExtra(EXTRA_MODE, mode);
            return this;
        }

        public Builder compressLevel(ComperesLevel compressLevel) {
            intent.putExtra(EXTRA_COMPRESS_LEVEL, compressLevel);
            return this;
        }

        public Builder directory(Directory directory) {
            intent.putExtra(EXTRA_DIRECTORY, directory);
            return this;
        }

        public Builder extension(Extension extension) {
            intent.putExtra(EXTRA_EXTENSION, extension);
            return this;
        }

        public Builder allowMultipleImages(boolean allowMultiple) {
            intent.putExtra(EXTRA_ALLOW_MULTIPLE, allowMultiple);
            return this;
        }

        /** The largest width and height a saved picture may have (0 keeps the size). */
        public Builder scale(int width, int height) {
            intent.putExtra(EXTRA_REQ_WIDTH, width);
            intent.putExtra(EXTRA_REQ_HEIGHT, height);
            return this;
        }

        /** Logs the saved paths. */
        public Builder enableDebuggingMode(boolean debug) {
            intent.putExtra(EXTRA_DEBUG, debug);
            return this;
        }

        public void build() {
            context.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
