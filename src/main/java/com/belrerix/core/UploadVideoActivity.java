/*
 * Lets a logged-in user pick one MP4 from the gallery, preview it, add a description, language and
 * category, and post it with a JPEG thumbnail as a multipart upload. The path goes from the picker
 * result through extension, size and dimension checks, then to the preview player. The upload
 * button validates the form, then hands the selected path and spinner ids to uploadVideo. Upload
 * progress, cancel, success and failure all flow back into showUploadResult, which either clears
 * the form or keeps it for another try. The videoPath, orientation, languageId, categoryId and
 * uploadCall fields carry state between these callbacks.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import app.CustomApp;

import adapter.ItemAdapter;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableEditText;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.ModelLanguageAndCategory;
import pojo.UserModel;

import app.util.ApiClient;
import app.util.Logger;
import util.JsonParser;
import app.util.VideoAppHelper;

public class UploadVideoActivity extends BaseAct {

    /**
     * Views found in onCreate; all later methods assume onCreate got past the login and limit
     * checks, because otherwise none of these are set.
     */
    private View selectBgLayout, addVideoLayout, uploadButtonLayout, progressLayout, playPauseLayout, joinButton;
    private JZVideoPlayerStandard videoPlayer;
    private TextView addVideoText, warningText, uploadingTitle,loginTocText;
    private LinkableEditText descEdit;
    private NumberProgressBar progressBar;
    private ImageView cancelImage;
    /**
     * An empty videoPath means no video is selected; refreshVideoLabel, the upload button and
     * showUploadResult all test or reset it against "".
     */
    private String videoPath = "", termsText, privacyText;
    /**
     * Stays null until the first upload starts; while it is non-null and not finished, the upload
     * button does nothing and the cancel icon can abort it.
     */
    private RequestHandle  uploadCall = null;
    private LayerDrawable selectLayerDrawable;
    private GradientDrawable selectBgDrawable;
    /**
     * Set from the picked video's dimensions: 1 for portrait, 2 for landscape, and 0 before any
     * pick; it chooses the thumbnail box and the displayType field sent with the upload.
     */
    private int orientation;
    private Spannable termsSpannable;
    private ItemAdapter languageAdapter,categoryAdapter;
    private AppCompatSpinner languageSpinner,categorySpinner;
    private ArrayList<ModelLanguageAndCategory> languageItems, categoryItems;

    private MenuItem clearMenuItem;

    /**
     * languageId and categoryId are written by the spinner listeners, and the placeholder row
     * carries -1. termStart and privacyStart are character offsets of the two markers in the terms
     * text.
     */
    private int languageId,categoryId,termStart, privacyStart;

    public UploadVideoActivity() {
        // The spannable is built once here, and onCreate later attaches click and colour spans to
        // the two bracketed markers inside it.
        this.termsSpannable = Spannable.Factory.getInstance().newSpannable("By uploading video, you agree to\n<Terms of use> and <Privacy policy>");
        this.termsText = "<Terms of use>";
        this.privacyText = "<Privacy policy>";

        this.languageItems = new ArrayList<ModelLanguageAndCategory>();
        this.categoryItems = new ArrayList<ModelLanguageAndCategory>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the video picker with data is handled; any other request
        // code or a cancelled pick leaves the current selection as it is.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            String vPath;
            try {
                // The picker returns a list of paths, and only the first is used; a missing extra
                // throws and ends in the "Please try again" toast.
                vPath = intent.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH).get(0);
                if (isMp4File(vPath)) {
                    // The path is stored before the size check, so an oversized pick stays in
                    // videoPath; the upload button checks the size again, which blocks sending it.
                    this.videoPath = vPath;
                    Logger.log("myVidPath", this.videoPath);
                    if (isVideoSizeValid(this.videoPath)) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(this, Uri.fromFile(new File(this.videoPath)));

                        String metaHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String metaWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        mediaMetadataRetriever.release();
                        // If either metadata value is null, parseInt throws and the catch below
                        // shows the retry toast. A square video, for example 720x720, is not wider
                        // than tall, so it counts as portrait.
                        if (Integer.parseInt(metaWidth) > Integer.parseInt(metaHeight)) {
                            this.orientation = 2;//landscape
                        } else {
                            this.orientation = 1;//portrait
                        }
                        showSelectedVideo();
                        refreshVideoLabel();
                        return;
                    }
                    VideoAppHelper.showToast(getActivity(), "Max file size allowed 8.0MB");
                    return;
                }
                VideoAppHelper.showToast(getActivity(), "Select only mp4 video file");
            } catch (Exception e) {
                e.printStackTrace();
                VideoAppHelper.showToast(getActivity(), "Please try again");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves only when backPress() is false. Before finishing, the same isFinished()/cancel(true)
        // step as the cancel icon runs on any upload call still held.
        if (!JZVideoPlayer.backPress()) {
            if (this.uploadCall != null) {
                if (!this.uploadCall.isFinished()) {
                    this.uploadCall.cancel(true);
                }
            }
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.bottom_down);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requireLogin returning false means no logged-in user, and the screen closes without
        // building any views.
        if (VideoAppHelper.requireLogin(getActivity())) {
            // The limit is checked before the layout is set, so a user at the limit never sees the
            // form; uploadVideo checks it again just before sending.
            if (isUploadLimitReached()) {
                VideoAppHelper.showToast(getActivity(), "Max video upload limit of this hour is finished");
                finish();
                return;
            } else {
                setContentView(R.layout.activity_upload_video);
                setupToolbar("Upload Video");
                showBackButton();

                this.selectBgLayout = findViewById(R.id.layoutSelectBg);
                this.addVideoText = (TextView) findViewById(R.id.txtAddVideoUpload);
                this.warningText = (TextView) findViewById(R.id.txtWarningMsgUpload);
                this.addVideoLayout = findViewById(R.id.layoutBtnAddVideo);
                this.uploadButtonLayout = findViewById(R.id.layoutBtnUpload);
                this.descEdit = (LinkableEditText) findViewById(R.id.edtVideoDesc);
                this.progressLayout = findViewById(R.id.layoutProgressUpload);
                this.progressBar = (NumberProgressBar) findViewById(R.id.progressBarDownload);
                this.cancelImage = (ImageView) findViewById(R.id.imgCancelUpload);
                this.uploadingTitle = (TextView) findViewById(R.id.txtUploadingTitle);
                this.videoPlayer = (JZVideoPlayerStandard) findView(R.id.jzVideoPlayerUpload);
                this.loginTocText = (TextView) findView(R.id.txtLoginTOCAndUpload);
                this.playPauseLayout = findView(R.id.layoutPlayPauseUpload);
                this.joinButton = findView(R.id.txtBtnJoinInActivity);
                this.languageSpinner = (AppCompatSpinner) findView(R.id.spinnerLanguageUpload);
                this.categorySpinner = (AppCompatSpinner) findView(R.id.spinnerCategoryUpload);


                this.progressLayout.setVisibility(View.INVISIBLE);
                this.progressBar.setProgress(0);//0 to 100
                this.progressBar.setMax(100);
                this.videoPlayer.setVisibility(View.GONE);
                this.playPauseLayout.setVisibility(View.GONE);

                // In the fixed text the first line is 32 characters plus a newline, so termStart
                // is 33 and the terms span covers 33 to 47; " and " follows, so privacyStart is 52
                // and the privacy span ends at 68, the end of the text.
                termStart = this.termsSpannable.toString().indexOf(termsText);
                privacyStart = this.termsSpannable.toString().indexOf(privacyText);

                this.termsSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
                        intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.termsOfUseType);
                        startActivity(intent);
                    }
                }, termStart, termStart + termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                this.termsSpannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PrivacyPolicy.class);
                        intent.putExtra(PrivacyPolicy.pageTypeExtra, PrivacyPolicy.privacyPolicyType);
                        startActivity(intent);
                    }
                }, privacyStart, privacyStart + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                this.termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.term_of_privacy)), termStart, termStart + termsText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.termsSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.term_of_privacy)), privacyStart, privacyStart + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                this.loginTocText.setText(this.termsSpannable);
                // Without LinkMovementMethod the ClickableSpans would be drawn but taps on them
                // would not reach onClick.
                this.loginTocText.setMovementMethod(LinkMovementMethod.getInstance());

                this.addVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When permission is missing, the request goes out with code 101 and the
                        // picker opens later from onRequestPermissionsResult.
                        if (VideoAppHelper.checkStoragePermission(getActivity(), 101)) {
                            openVideoPicker();
                        }
                    }
                });

                this.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldDesc=descEdit.getText().toString();
                        // Appends a "#" and moves the cursor to the end so the user can type a
                        // hashtag straight away; the Link below then styles each "#word" run.
                        descEdit.setText(oldDesc + "#");
                        descEdit.setSelection(descEdit.getText().length());
                    }
                });

                Link link = new Link(Pattern.compile("(#\\w+)"));
                link.setUnderlined(true);
                link.setTextStyle(Link.TextStyle.ITALIC);
                link.setTextColor(ContextCompat.getColor(getActivity(), R.color.term_of_privacy));

                this.descEdit.addLink(link);

                // The select box background must be a LayerDrawable with a GradientDrawable layer
                // of this id; isVideoSizeValid later recolours that layer, so it must be set
                // before any size check runs.
                this.selectLayerDrawable = (LayerDrawable) this.selectBgLayout.getBackground();
                this.selectBgDrawable = (GradientDrawable) this.selectLayerDrawable.findDrawableByLayerId(R.id.selectFileBg);
                this.selectBgDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.select_gb));

                refreshVideoLabel();

                this.cancelImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping cancel does something only while a request is running; it aborts
                        // the request and shows the canceled state but keeps the selected video
                        // and form.
                        if (uploadCall != null) {
                            if (!uploadCall.isFinished()) {
                                uploadCall.cancel(true);
                                showUploadResult(false);
                            }
                        }
                    }
                });

                this.uploadButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!VideoAppHelper.isNetworkConnected(getActivity())) {
                            VideoAppHelper.showToast(getActivity(), "No Network");
                        } else if (uploadCall == null || uploadCall.isFinished()) {
                            String desc = descEdit.getText().toString().trim();

                            // Checks run in this order: video chosen, size, description, language,
                            // category; only the first failing one is reported.
                            if (videoPath.equals("")) {
                                VideoAppHelper.showToast(getActivity(), "Please select video");
                            } else if (!isVideoSizeValid(videoPath)) {
                                VideoAppHelper.showToast(getActivity(), "Max length of video is 8.0MB");
                            } else if (desc.equals("")) {
                                descEdit.requestFocus();
                                descEdit.setError("Required");
                            } else if (languageId == -1) {
                                VideoAppHelper.showToast(getActivity(), "Please select language");
                            } else if (categoryId == -1) {
                                VideoAppHelper.showToast(getActivity(), "Please select category");
                            } else {
                                // Writes the trimmed description back to the field so the screen
                                // shows exactly what is sent.
                                descEdit.setText(desc);
                                uploadVideo(desc);
                            }

                        }
                    }
                });


                setupLanguageSpinner();
                setupCategorySpinner();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        // Kept so the pick and result methods can show or hide it; they null-check it because the
        // menu may not have been created yet when they run.
        this.clearMenuItem = menu.findItem(R.id.menu_clear_upload);
        this.clearMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_clear_upload) {
            // Clears the form locally; it does not touch uploadCall.
            resetUpload();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // The request code and grant array are not read; whenever write-storage permission is
        // granted at this point, the picker opens.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openVideoPicker();
        }
    }


    /**
     * Opens the gallery limited to MP4; the chosen path comes back through onActivityResult under
     * VideoPicker.VIDEO_PICKER_REQUEST_CODE.
     */
    private void openVideoPicker() {
        VideoPicker.Builder builder = new VideoPicker.Builder(getActivity());
        builder.mode(VideoPicker.Mode.GALLERY);
        builder.extension(VideoPicker.Extension.MP4);
        builder.enableDebuggingMode(true);
        builder.build();
    }

    private void resetUpload() {
        // The icon ends as ic_close, the same idle state the delayed runnable in showUploadResult
        // restores.
        this.cancelImage.setImageResource(R.drawable.ic_complete);
        this.progressLayout.setVisibility(View.INVISIBLE);
        this.cancelImage.setImageResource(R.drawable.ic_close);
        this.uploadingTitle.setText("Uploading");
        if (this.clearMenuItem != null) {
            this.clearMenuItem.setVisible(false);
        }
        JZVideoPlayer.releaseAllVideos();
        this.videoPlayer.setVisibility(View.GONE);
        this.playPauseLayout.setVisibility(View.GONE);
        this.descEdit.setText("");
        this.videoPath = "";
        // Selecting row 0 brings back the placeholder, whose listener sets the id to -1 so a new
        // upload needs a fresh choice.
        this.languageSpinner.setSelection(0);
        this.categorySpinner.setSelection(0);
        refreshVideoLabel();
    }

    private void setupCategorySpinner() {
        // The list is filled only once per activity instance, so calling this again does not add a
        // second placeholder; row 0 is always the -1 placeholder.
        if (this.categoryItems.isEmpty()) {
            ModelLanguageAndCategory selectCategory = new ModelLanguageAndCategory();
            selectCategory.id = -1;
            selectCategory.name = "Select Category";
            this.categoryItems.add(selectCategory);

            JSONArray categories;
            try {
                categories = new JSONArray(CustomApp.getInstance().getSettings().getCategoriesJson());
                // Categories go through the same parser as languages; if the stored JSON is
                // missing or malformed, the exception is printed and the spinner offers only the
                // placeholder.
                JsonParser.parseLanguages(categories, this.categoryItems, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.categoryAdapter = new ItemAdapter(getActivity(), this.categoryItems,true);
        this.categorySpinner.setAdapter(this.categoryAdapter);
        this.categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                // The id is read by position, so the adapter must show categoryItems in list
                // order.
                categoryId = categoryItems.get(i).id;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setupLanguageSpinner() {
        if (this.languageItems.isEmpty()) {
            ModelLanguageAndCategory selectLan = new ModelLanguageAndCategory();
            selectLan.id = -1;
            selectLan.name = "Select Language";
            this.languageItems.add(selectLan);

            JSONArray lanArray;
            try {
                // Language rows come from settings JSON stored in the app, so no network call is
                // made here.
                lanArray = new JSONArray(CustomApp.getInstance().getSettings().getLanguagesJson());
                JsonParser.parseLanguages(lanArray, this.languageItems, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.languageAdapter = new ItemAdapter(getActivity(), this.languageItems, false);
        this.languageSpinner.setAdapter(this.languageAdapter);
        this.languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                languageId = languageItems.get(i).id;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Reached when the stored count is equal to or above the maximum; for example, count 5 with
     * max 5 blocks further uploads. onSuccess raises the count by one after each accepted upload.
     */
    private boolean isUploadLimitReached() {
        boolean limitReached = false;

        int uploadedCount = CustomApp.getInstance().getSettings().getUploadCount();
        int maxUploadCount = VideoAppHelper.getMaxUploadCount();

        if (uploadedCount >= maxUploadCount) {
            limitReached = true;
        }

        return limitReached;
    }

    /**
     * Shows the player, loads a centre-cropped thumbnail from the file and starts playback at
     * once; the play/pause layer then drives the player by its current state.
     */
    private void showSelectedVideo() {
        if (this.clearMenuItem != null) {
            this.clearMenuItem.setVisible(true);
        }
        this.videoPlayer.setVisibility(View.VISIBLE);
        this.playPauseLayout.setVisibility(View.VISIBLE);
        this.videoPlayer.setUp(this.videoPath,  JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");


        RequestBuilder<Drawable> requestBuilder=Glide.with(getActivity()).load(this.videoPath);
        requestBuilder.apply(new RequestOptions().centerCrop());
        requestBuilder.into(this.videoPlayer.thumbImageView);

        this.videoPlayer.startVideo();

        this.playPauseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // From the normal state playback starts fresh; while playing it pauses; from any
                // other state, such as paused, it resumes.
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

    private void refreshVideoLabel() {
        if (!this.videoPath.equals("")) {
            this.warningText.setVisibility(View.GONE);
            // Shows only the file name, for example "a.mp4" for "/sdcard/DCIM/a.mp4", and hides
            // the warning while a video is chosen.
            this.addVideoText.setText(getFileName(this.videoPath));
            Logger.log("myName",getFileName(this.videoPath));
        } else {
            this.warningText.setVisibility(View.VISIBLE);
            this.addVideoText.setText("+ Select Video");
        }
    }

    /**
     * Scales to fit inside the wanted box and keeps the aspect ratio. A 1280x720 bitmap into
     * 270x480: the box ratio 0.5625 is not above 1.78, so width becomes 270 and height 270/1.78,
     * or 151. Into 480x270 the ratios are equal, so the result is 480x270. If either wanted size
     * is zero or less, the input comes back unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {

        int scaledHeight;
        int scaledWidth;
        if (wantedHeight > 0 && wantedWidth > 0) {
            float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            if (((float) wantedWidth) / ((float) wantedHeight) > ratio) {
                scaledHeight = wantedHeight;
                scaledWidth = (int) (((float) wantedHeight) * ratio);
            } else {
                scaledWidth = wantedWidth;
                scaledHeight = (int) (((float) wantedWidth) / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }

        return bitmap;
    }


    private boolean isMp4File(String path) {
        // The match is case-sensitive, so a path ending in ".MP4" is rejected.
        if (path.endsWith(".mp4")) {
            return true;
        }
        return false;
    }

    private void uploadVideo(String desc) {

        String url;
        UserModel userModel = VideoAppHelper.getLoggedInUser();
        // With no logged-in user the method returns without any message or UI change.
        if (userModel == null) {
            return;
        }
        RequestParams params = new RequestParams();

        try {
            // The file is attached before anything is sent; if it is gone, the upload stops with a
            // toast and the progress panel never appears.
            params.put("uploaded_file", new File(this.videoPath));
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            VideoAppHelper.showToast(getActivity(), "Video file not exist");
            return;
        }

        try {
            // The thumbnail is boxed to 270x480 for portrait or 480x270 otherwise. If the call
            // returns null, scaleBitmap throws on it, and the catch reports the file as corrupted.
            Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(this.videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (this.orientation == 1) {
                videoBitmap = scaleBitmap(videoBitmap, 270, 480);
            } else {
                videoBitmap = scaleBitmap(videoBitmap, 480, 270);
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            videoBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byte[] bitmapdata = baos.toByteArray();
            params.put("uploaded_file_thum", new ByteArrayInputStream(bitmapdata), "image.jpg");

        } catch (Exception ex) {
            ex.printStackTrace();
            VideoAppHelper.showToast(getActivity(), "Video file corrupted");
            return;
        }

        // The limit is checked again here, which covers uploads made since the screen opened.
        if (isUploadLimitReached()) {
            VideoAppHelper.showToast(getActivity(), "Max upload video limit is finished ");
        } else {

            this.progressLayout.setVisibility(View.VISIBLE);
            this.uploadingTitle.setText("Uploading");
            // Pauses the preview so playback does not run during the upload.
            JZVideoPlayer.goOnPlayOnPause();
            url = ApiClient.getUploadUrl();

            params.put("id", userModel.id);
            params.put("key", userModel.key);
            params.put("title", desc);//video title
            params.put("description", desc);
            // Ids are sent with a leading underscore; for example, language id 3 becomes "_3".
            params.put("language", "_" + this.languageId);
            params.put("categories", "_" + this.categoryId);
            params.put("displayType", (this.orientation == 1) ? "portrait" : "landscape");
            params.put("oklol", CustomApp.get());

            // Keeping the handle lets the upload button block repeats and lets the cancel icon and
            // back press abort this request.
            this.uploadCall = ApiClient.client.post(url, params, new AsyncHttpResponseHandler() {
                private int lastProgress = 0;

                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Progress is an integer percent computed in long arithmetic; for example,
                    // 3,000,000 of 8,000,000 bytes gives 37. lastProgress keeps the bar from
                    // moving backwards.
                    int progress_bar = (int) (100 * bytesWritten / totalSize);
                    if (this.lastProgress < progress_bar) {
                        progressBar.setProgress(progress_bar);//0 to 100
                        this.lastProgress = progress_bar;
                    }
                }

                public void onCancel() {
                    super.onCancel();
                }

                public void onFinish() {
                    super.onFinish();
                }

                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody);
                        JSONObject object = new JSONObject(result);
                        // Only a JSON body with code 200 counts as success and raises the stored
                        // upload count; any other code or an unparsable body shows the canceled
                        // state.
                        if (object.getInt("code") == 200) {
                            CustomApp.getInstance().getSettings().setUploadCount(CustomApp.getInstance().getSettings().getUploadCount() + 1);

                            showUploadResult(true);
                            VideoAppHelper.showToast(getActivity(), "Thank you for uploading video");
                            VideoAppHelper.showInterstitialAd(getActivity());
                        } else {
                            showUploadResult(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showUploadResult(false);
                    }
                }

                // Network and HTTP errors show the same canceled state as a user cancel, so the
                // form is kept for another try.
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                    throwable.printStackTrace();
                    showUploadResult(false);
                }
            });
        }
    }


    private boolean isVideoSizeValid(String path) {
        // video max size 8 MBs
        if ((((double) new File(path).length()) / 1024.0d) / 1024.0d > 8.0d) {
            this.selectBgDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.select_gb_error));
            return false;
        }
        this.selectBgDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.select_gb));
        return true;
    }

    /**
     * Both branches put the progress panel back to idle after 2000 ms. Success clears the video,
     * description and spinners at once, while failure keeps them and shows the clear item so the
     * user can retry or discard.
     */
    private void showUploadResult(boolean complete) {
        if (complete) {
            this.cancelImage.setImageResource(R.drawable.ic_complete);
            this.uploadingTitle.setText("Uploading Complete");
            // The delay leaves the complete or canceled title on screen for two seconds before the
            // panel resets its icon, title and bar to zero.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.INVISIBLE);
                    cancelImage.setImageResource(R.drawable.ic_close);
                    uploadingTitle.setText("Uploading");
                    progressBar.setProgress(0);
                }
            }, 2000);
            this.descEdit.setText("");
            this.videoPath = "";
            refreshVideoLabel();
            this.languageSpinner.setSelection(0);
            this.categorySpinner.setSelection(0);
            if (this.clearMenuItem != null) {
                this.clearMenuItem.setVisible(false);
            }
            JZVideoPlayer.releaseAllVideos();
            this.videoPlayer.setVisibility(View.GONE);
            this.playPauseLayout.setVisibility(View.GONE);
        } else {
            if (this.clearMenuItem != null) {
                this.clearMenuItem.setVisible(true);
            }
            // The same text is used for a user cancel, a server error code and a network failure.
            this.uploadingTitle.setText("Upload canceled");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.INVISIBLE);
                    cancelImage.setImageResource(R.drawable.ic_close);
                    uploadingTitle.setText("Uploading");
                    progressBar.setProgress(0);
                }
            }, 2000);
        }
    }

    private String getFileName(String filePath) {
        // With no "/" in the path, lastIndexOf gives -1 and the whole string is returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }


}
