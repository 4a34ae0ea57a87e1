// A small replacement of alhazmy13's MediaPicker VideoActivity
// (net.alhazmy13.mediapicker.Video.VideoActivity), written from what VideoPicker.Builder asks of it:
// it opens the system picker for a video, copies the picked video under its own file name to the
// app's cache and returns the path as an ArrayList<String> under VideoPicker.EXTRA_VIDEO_PATH.
// It has no layout of its own.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoActivity extends Activity {

    private static final String TAG = "VideoPicker";
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            VideoPicker.Mode mode = (VideoPicker.Mode) getIntent().getSerializableExtra(VideoPicker.EXTRA_MODE);
            Intent pick = new Intent(mode.action);
            pick.setType("video/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ArrayList<String> paths = new ArrayList<>();
        try {
            paths.add(copy(data.getData()));
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy the picked video", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (getIntent().getBooleanExtra(VideoPicker.EXTRA_DEBUG, false)) {
            Log.d(TAG, "Videos: " + paths);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        finish();
    }

    private String copy(Uri uri) throws IOException {
        VideoPicker.Extension extension = (VideoPicker.Extension) getIntent().getSerializableExtra(VideoPicker.EXTRA_EXTENSION);
        String name = fileName(uri);
        if (name == null) {
            name = "VID_" + System.currentTimeMillis() + extension.suffix;
        }

        File dir = new File(getCacheDir(), "mediapicker/videos");
        dir.mkdirs();
        File file = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    /** The picked file's own name: the provider's display name, or the file Uri's last segment. */
    private String fileName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            return null;
        }
        return uri.getLastPathSegment();
    }
}
