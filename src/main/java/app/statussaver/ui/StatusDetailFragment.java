/*
 * Shows one status full-screen as either an image or a playable video, with actions to share to
 * WhatsApp, share generally, and download. onCreateView reads the status and its origin from the
 * arguments and hides every media view. It then reveals only the view that matches the status type
 * and syncs the download label. A download runs in SaveStatusTask off the main thread, then calls
 * back into onDownloadFinished to restore the button and re-check the saved state. The hosting
 * pager calls onPageSelected to start video playback when this page becomes current.
 */
package app.statussaver.ui;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.fragments.BaseFragment;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.ncrypt.helo.video.status.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;

import statussaver.ModelWhatsAppStatus;

public class StatusDetailFragment extends BaseFragment {

    private JZVideoPlayerStandard videoPlayer;
    private ImageView statusImage;

    private View shareWhatsAppButton;
    private View downloadButton;
    private View shareButton;
    private View downloadLayout;

    private ProgressBar progressBar;
    private ImageView downloadIcon;
    private TextView downloadText;

    private ModelWhatsAppStatus status;
    private int origin;

    private View playPauseLayout;

    /**
     * Origin is stored through putSerializable as a boxed Integer, which getInt in onCreateView
     * still reads back as an int.
     */
    public static StatusDetailFragment newInstance(ModelWhatsAppStatus status, int origin) {
        StatusDetailFragment fragment = new StatusDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_model", status);
        bundle.putSerializable("from", origin);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver_details, container, false);

        status = (ModelWhatsAppStatus) getArguments().getSerializable("extra_model");
        origin = getArguments().getInt("from");

        videoPlayer = view.findViewById(R.id.jzVideoPlayerStatusSaverVideo);
        statusImage = view.findViewById(R.id.imgStatusSaverImage);
        shareWhatsAppButton = view.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp);

        downloadButton = view.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver);
        shareButton = view.findViewById(R.id.viewBtnShareStatusSaver);

        downloadLayout = view.findViewById(R.id.layoutDownloadStatusSaver);

        progressBar = view.findViewById(R.id.progressBarDownloadingStatus);
        downloadIcon = view.findViewById(R.id.imgDownloadStatusSaver);
        downloadText = view.findViewById(R.id.txtDownloadStatusSaver);

        playPauseLayout = view.findViewById(R.id.layoutPlayPauseStatusSaver);

        // All three media views start hidden so that only the one chosen below by type becomes
        // visible. The progress bar appears only while a save runs.
        progressBar.setVisibility(View.GONE);

        videoPlayer.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);

        // Saved statuses cannot be downloaded again
        if (origin == StatusFileUtils.MODE_SAVED) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        // Type 102 takes the video path; every other type value is shown as an image.
        if (status.type == 102) {
            showVideo();
        } else {
            showImage();
        }

        setupButtons();

        // Colours the download icon and label from the file's current saved state, so a status
        // saved earlier already reads as downloaded when opened.
        updateDownloadState();

        return view;
    }

    private void setupButtons() {
        shareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusFileUtils.shareToWhatsApp(getActivity(), status);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusFileUtils.shareStatus(getActivity(), status);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSaved is checked again at click time. When it is false, the button content is
                // swapped for the spinner, and onDownloadFinished swaps it back once the task
                // reports.
                if (StatusFileUtils.isSaved(status)) {
                    Toast.makeText(getActivity(), "Already Saved", Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);

                    new SaveStatusTask(StatusDetailFragment.this, status).execute();
                }
            }
        });
    }

    private void showImage() {
        statusImage.setVisibility(View.VISIBLE);

        RequestBuilder<Drawable> requestBuilder = Glide
                .with(this)
                .load(status.path);

        requestBuilder.apply(new RequestOptions()
                .placeholder(R.color.placeholder_color_1)
                .centerInside());

        requestBuilder.into(statusImage);
    }

    private void showVideo() {
        videoPlayer.setVisibility(View.VISIBLE);
        playPauseLayout.setVisibility(View.VISIBLE);

        // This is a static field of the player library, so the portrait setting applies to every
        // player's full-screen mode, not only this one.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        RequestBuilder<Drawable> requestBuilder = Glide
                .with(this)
                .load(status.path);

        requestBuilder.apply(new RequestOptions()
                .placeholder(R.color.placeholder_color_1)
                .centerCrop());

        // Glide draws the thumbnail from the same video path, cropped to fill. setUp only prepares
        // the player; playback starts on a tap or in onPageSelected.
        requestBuilder.into(videoPlayer.thumbImageView);
        videoPlayer.setUp(status.path, JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One tap area toggles playback: a player that never started is started, a playing
                // one is paused, and any other state is resumed.
                if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                    videoPlayer.startVideo();
                } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                    JZVideoPlayer.goOnPlayOnPause();
                } else {
                    JZVideoPlayer.goOnPlayOnResume();
                }
            }
        });
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        try {
            // The null checks cover a call that arrives before onCreateView has set the fields.
            // Any player error is caught and printed so page switching carries on.
            if (videoPlayer != null && status != null && status.type == 102) {
                videoPlayer.startVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onDownloadFinished(File file) {
        // A null file means the save produced nothing or the task returned early. On success the
        // file goes to refreshGallery before the toast.
        if (file != null) {
            StatusFileUtils.refreshGallery(getActivity(), file);
            StatusFileUtils.showToast(getActivity(), "Status saved successfully");
        } else {
            StatusFileUtils.showToast(getActivity(), "Failed to Download");
        }

        progressBar.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.VISIBLE);

        updateDownloadState();
    }

    /**
     * If getActivity returns null after the fragment detaches, the colour lookup throws.
     * Exceptions like that are caught and printed, leaving the previous look in place.
     */
    private void updateDownloadState() {
        try {
            if (StatusFileUtils.isSaved(status)) {
                downloadIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                downloadText.setTextColor(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
                downloadText.setText("Downloaded");
            } else {
                downloadIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                downloadText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                downloadText.setText("Download");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a running task does not keep
     * a detached fragment alive. The status is held directly so the save does not depend on the
     * fragment.
     */
    private static class SaveStatusTask extends AsyncTask<Void, Void, File> {
        private WeakReference<StatusDetailFragment> fragmentRef;
        private ModelWhatsAppStatus status;

        SaveStatusTask(StatusDetailFragment fragment, ModelWhatsAppStatus status) {
            this.status = status;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected File doInBackground(Void... voids) {
            // If the fragment is already gone, nothing is saved and null is returned. Otherwise
            // the task waits one second, then passes whatever File saveStatus returns on to
            // onPostExecute.
            if (fragmentRef.get() != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return StatusFileUtils.saveStatus(this.status);
            }

            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            // Runs on the main thread. The result is dropped when the fragment has been collected
            // or holds no status, so no views of a dead fragment are touched.
            if (fragmentRef.get() == null || fragmentRef.get().status == null)
                return;

            fragmentRef.get().onDownloadFinished(file);
        }
    }
}
