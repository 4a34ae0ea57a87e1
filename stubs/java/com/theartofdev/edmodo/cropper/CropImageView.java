// A small replacement of ArthurHub's Android-Image-Cropper CropImageView
// (com.theartofdev.edmodo.cropper.CropImageView), written from its caller (EditUserActivity), which
// uses only its nested types: the Guidelines option and the CropResult of a crop.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {

    private CropImageView() {
    }

    /** When the crop window shows its guidelines (CropImageActivity crops without a window). */
    public enum Guidelines {
        ON
    }

    /** The result of a crop: the Uri of the cropped picture. */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
