// A small replacement of ArthurHub's Android-Image-Cropper CropImageActivity
// (com.theartofdev.edmodo.cropper.CropImageActivity), written from what CropImage.ActivityBuilder
// asks of it. It has no crop window: it crops the largest centred region of the requested aspect
// ratio, scales it to fit the requested size, saves it as a JPEG in the cache dir and returns
// RESULT_OK with a CropImage.ActivityResult under CropImage.CROP_IMAGE_EXTRA_RESULT.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Uri result = crop(getIntent());
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result)));
        } catch (IOException e) {
            Log.e(TAG, "Cannot crop the image", e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        int reqWidth = intent.getIntExtra(CropImage.EXTRA_REQ_WIDTH, 0);
        int reqHeight = intent.getIntExtra(CropImage.EXTRA_REQ_HEIGHT, 0);

        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        // No crop window is shown: the largest centred region of the ratio is cut at once, where
        // the library lets the user move and resize the window first.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        if (reqWidth > 0 && reqHeight > 0) {
            // This scales small crops up as well as down, where the library's default resize
            // option only shrinks a crop larger than the requested size.
            float scale = Math.min(reqWidth / (float) cropWidth, reqHeight / (float) cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
