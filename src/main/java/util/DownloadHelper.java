package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.VideoAppHelper;

import java.io.File;

import pojo.ModelVideos;

/**
 * What follows a finished download: the gallery learns of the file, and type 2 shares it, type 3
 * shares it to WhatsApp.
 */
public class DownloadHelper {
    public static final String AUTHORITY = "com.ncrypt.helo.video.status.provider";

    /** The storage permission the download needs, asked with type as the request code. */
    public static boolean checkDownloadPermission(Activity activity, int type) {
        return VideoAppHelper.checkStoragePermission(activity, type);
    }

    public static void markDownloaded(Activity activity, ModelVideos video, int type) {
        File file = VideoAppHelper.getVideoFile(video);
        if (file == null)
            return;
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        if (type != 2 && type != 3)
            return;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (type == 3) {
                intent.setPackage("com.whatsapp");
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, "Share video"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoAppHelper.showToast(activity, type == 3 ? "WhatsApp is not installed" : "Not any app found to handle this operation");
        }
    }

    /**
     * A content Uri from the app's FileProvider; a file Uri for a file outside its paths.
     */
    public static Uri getShareUri(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (RuntimeException e) {
            return Uri.fromFile(file);
        }
    }
}
