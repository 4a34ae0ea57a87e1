/*
 * Downloads one video on a new background thread per call and reports back through listener
 * callbacks run on the main thread. fetch streams the body into a temporary file and only renames
 * it to the final path after the whole transfer succeeds, so a partial download never sits under
 * the final name. Progress is posted only when the whole percent changes. On failure the temporary
 * file is deleted and the listener gets onFailed; onFinish follows in both cases.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import app.util.VideoAppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pojo.ModelVideos;

/**
 * Downloads a video file in the background into the app's Videos folder (through its .temp
 * folder) and reports on the main thread.
 */
public class VideoDownloader {

    public interface DownloadListener {
        void onStart();

        void onProgress(int percent);

        void onFailed();

        void onComplete(File result, ModelVideos video, int type);

        void onFinish();
    }

    /**
     * onStart, then onProgress(0..100), then onComplete or onFailed, then onFinish. type (1
     * download, 2 share, 3 WhatsApp) is handed back with onComplete.
     */
    public static void download(final ModelVideos video, final int type, final DownloadListener listener) {
        // Posting through the main looper's queue keeps onStart ahead of the progress and result
        // posts the worker makes later.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File result = fetch(video, listener);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // A null from fetch is the only failure signal.
                        if (result != null)
                            listener.onComplete(result, video, type);
                        else
                            listener.onFailed();
                        listener.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the downloaded file, or null when the folders are missing or the transfer fails.
     */
    public static File fetch(ModelVideos video, final DownloadListener listener) {
        File tempFile = VideoAppHelper.getTempVideoFile(video);
        File videoFile = VideoAppHelper.getVideoFile(video);
        // Without both paths, the download fails before any network call.
        if (tempFile == null || videoFile == null)
            return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(video.videoUrl).openConnection();
            // Any response code other than 200 counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLength gives -1 when the size is unknown, and the percent then stays 0.
            long length = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Using long avoids overflow in done * 100; with length 1,000,000 and done
                    // 500,000 the percent is 50.
                    final int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // With a known length, this bounds the posts to at most 101.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(percent);
                            }
                        });
                    }
                }
            }
            // Deleting any earlier copy first keeps an existing file from blocking the rename.
            videoFile.delete();
            if (!tempFile.renameTo(videoFile))
                throw new IOException("cannot move " + tempFile + " to " + videoFile);
            return videoFile;
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the partial temporary file so it is never mistaken for a finished download.
            tempFile.delete();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Runs inline when already on the main thread; otherwise the runnable is queued there.
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }
}
