// A small replacement of alhazmy13's MediaPicker ImageActivity
// (net.alhazmy13.mediapicker.Image.ImageActivity), written from what ImagePicker.Builder asks of it:
// it opens the system picker for images, saves each picked picture (scaled down to fit the
// requested size, in the requested format and quality) to the app's cache and returns the paths
// as an ArrayList<String> under ImagePicker.EXTRA_IMAGE_PATH. It has no layout of its own.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ClipData;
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
import java.util.ArrayList;

public class ImageActivity extends Activity {

    private static final String TAG = "ImagePicker";
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ImagePicker.Mode mode = (ImagePicker.Mode) getIntent().getSerializableExtra(ImagePicker.EXTRA_MODE);
            Intent pick = new Intent(mode.action);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(ImagePicker.EXTRA_ALLOW_MULTIPLE, false));
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        try {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    paths.add(save(clipData.getItemAt(i).getUri()));
                }
            } else {
                paths.add(save(data.getData()));
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the picked image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_DEBUG, false)) {
            Log.d(TAG, "Images: " + paths);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_IMAGE_PATH, paths));
        finish();
    }

    private String save(Uri uri) throws IOException {
        Intent intent = getIntent();
        int reqWidth = intent.getIntExtra(ImagePicker.EXTRA_REQ_WIDTH, 0);
        int reqHeight = intent.getIntExtra(ImagePicker.EXTRA_REQ_HEIGHT, 0);
        ImagePicker.ComperesLevel level = (ImagePicker.ComperesLevel) intent.getSerializableExtra(ImagePicker.EXTRA_COMPRESS_LEVEL);
        ImagePicker.Directory directory = (ImagePicker.Directory) intent.getSerializableExtra(ImagePicker.EXTRA_DIRECTORY);
        ImagePicker.Extension extension = (ImagePicker.Extension) intent.getSerializableExtra(ImagePicker.EXTRA_EXTENSION);

        // Bounds first, so a large picture is decoded at the smallest power-of-two sample that
        // still covers the requested size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + uri);
        }

        if (reqWidth > 0 && reqHeight > 0
                && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
            float scale = Math.min(reqWidth / (float) bitmap.getWidth(), reqHeight / (float) bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }

        // Pictures go under the app's cache dir, where the library saves them under external
        // storage, so these files are private to the app and may be deleted by the system.
        File dir = new File(getCacheDir(), directory.path);
        dir.mkdirs();
        File file = File.createTempFile("IMG_", extension.suffix, dir);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(extension.format, level.quality, out);
        }
        return file.getAbsolutePath();
    }
}
