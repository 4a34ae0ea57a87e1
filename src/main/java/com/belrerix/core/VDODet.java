/*
 * Shows a list of videos, one per screen, with a bottom sheet of comments for the video the list
 * has stopped on. onCreate reads the start position and list type from the intent and takes the
 * cached list for that type. Each time scrolling goes idle, the snapped page sets the shared
 * fields currentVideo, selectedIndex, the action bar views and videoPlayer, then playback starts
 * and a view is recorded. Scrolling near the end fetches the next page through loadingHelper and
 * appends it to the list the adapter shows. Comment add, edit and delete post to the server, keep
 * the affected item pending until the reply arrives, and ignore replies for a list that
 * clearComments has dropped. Completed downloads also drive the interstitial ads.
 */
package com.belrerix.core;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.SnapHelper;

import adapter.CommentAdapter;
import adapter.VideoDetailsAdapter;

import app.CustomApp;
import app.util.ApiClient;
import util.DownloadHelper;
import util.JsonParser;
import app.util.LikeStore;
import app.util.Logger;
import app.util.UserStorage;
import app.util.VideoAppHelper;
import util.VideoDownloader;
import app.videos.model.VideoLoadResult;
import dialog.LoadingDialog;

import com.ncrypt.helo.video.status.R;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelComment;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;
import pojo.UserModel;


public class VDODet extends BaseAct {

    public RecyclerView videoRecycler;
    public RecyclerView commentRecycler;
    public View noCommentView;
    /**
     * Player found in the page that scrolling last stopped on. It stays null until that first bind
     * and is replaced on every later bind; onResume restores this player's state.
     */
    public JZVideoPlayerStandard videoPlayer;

    public BottomSheetBehavior bottomSheetBehavior;

    public ProgressBar commentProgress;

    /**
     * The adapter and comments stay null until the sheet first expands, and clearComments sets
     * both back to null on each page change. Each comment request keeps its own reference to
     * comments and compares it with this field to spot a reply that belongs to a dropped list.
     */
    public CommentAdapter commentAdapter;
    public ArrayList<ModelComment> comments;

    public LinearLayout bottomSheetLayout;
    public EditText commentEdit;
    public Button addCommentButton;

    public TextView bottomSheetTitle;
    public View overlayView;
    public View closeView;
    /**
     * The next four views belong to the current page and are looked up again on each idle bind.
     * They are null before the first bind, which is why actionBarView is null-checked before use.
     */
    public View actionBarView;
    public TextView commentsCountView;
    public TextView downloadCountView;

    public View menuAnchorView;

    public PopupMenu popupMenu;

    /**
     * Index of the comment being edited, set by startEditComment and read by editComment and its
     * reply handlers.
     */
    public int editingIndex;
    /**
     * The adapter is built on this same list object; loadVideos appends to it and deleteVideo
     * checks whether it has become empty.
     */
    public ArrayList<ModelVideos> videos;

    /**
     * currentVideo and selectedIndex are set together on each idle scroll, and the menu, download,
     * comment and delete actions use them.
     */
    public ModelVideos currentVideo;

    public int selectedIndex;

    public LikeStore likeStore;

    /**
     * position is the start index from the intent (-1 when the extra is missing), fromTab is the
     * list type, and downloadCount counts completed downloads on this screen for the ad cadence.
     */
    public int position = 0, fromTab = 0, downloadCount = 0;
    /**
     * Paging state taken from the intent: page, isLoading, isLastPage and visibleThreshold. When
     * it is null, onScrolled returns early and no further pages load.
     */
    public ModelLoadingHelper loadingHelper;
    /**
     * Index of the last item before a page is appended; addVideos receives it so the adapter knows
     * where the new items start.
     */
    public int lastIndex;
    public VideoDetailsAdapter videoAdapter;
    public RecyclerView.OnScrollListener scrollListener;


    /**
     * scheduleHide posts hideActionBarTask on this handler, so removeCallbacks can cancel a
     * pending hide before a new one is posted.
     */
    public Handler handler = new Handler();
    public Runnable hideActionBarTask = new Runnable() {
        @Override
        public void run() {
            if (actionBarView != null) actionBarView.setVisibility(View.GONE);
        }
    };
    public Interstitial appnextAd;
    public InterstitialAd facebookAd;

    /**
     * Counts one completed download and shows an interstitial on some counts only. For example,
     * downloads 1, 2, 3, 5 and 7 each call showInterstitialAd, while 4, 6 and every count from 8
     * onward show nothing.
     */
    public void countDownload() {
        downloadCount++;
        Logger.log("myAds", "ADS_COUNTER_DOWNLOAD : " + downloadCount);
        if (downloadCount == 1 || downloadCount == 2 || downloadCount == 3 || downloadCount == 5 || downloadCount == 7) {
            showInterstitialAd();
        }
    }

    /**
     * Builds a one-item popup on the current page's menu anchor. An owner of currentVideo gets
     * "Delete" and any other user, or no logged-in user, gets "Report".
     */
    public final void showVideoMenu() {
        UserModel loggedInUser = VideoAppHelper.getLoggedInUser();
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenu);
        popupMenu = new PopupMenu(ctw, menuAnchorView, Gravity.END);
        // The click handler below chooses the action by comparing the item title with "delete"
        // regardless of case, so these labels and that comparison must change together.
        if (loggedInUser != null && loggedInUser.id == currentVideo.userId) {
            popupMenu.getMenu().add("Delete");
        } else {
            popupMenu.getMenu().add("Report");
        }
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getTitle().toString().equalsIgnoreCase("delete")) {

                    //__delete
                    AlertDialog.Builder mBuilder;
                    // The delete action asks for confirmation first; only the positive button
                    // calls deleteVideo.
                    mBuilder = new AlertDialog.Builder(getActivity());
                    mBuilder.setTitle("Delete");
                    mBuilder.setMessage("Are you sure you want to delete this video?");
                    mBuilder.setCancelable(true);
                    mBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteVideo();

                        }
                    });
                    mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    mBuilder.show();

                } else {

                    //__report

                    showReportDialog();

                }

                // Returning false leaves the click marked as not consumed once the action has
                // started.
                return false;

            }
        });


    }

    /**
     * Shows the report dialog.
     */
    public final void showReportDialog() {

        // Builds the report form from a custom layout. autoDismiss is off, so a failed validation
        // leaves the dialog open; only a valid submission dismisses it, by an explicit call.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title("Report");

        builder.customView(R.layout.dialog_report, true);

        builder.autoDismiss(false);

        builder.positiveText("submit");

        builder.negativeText("cancel");

        final MaterialDialog dialog = builder.build();

        final View dialogView = dialog.getCustomView();

        final RadioGroup reportTypes = (RadioGroup) dialogView.findViewById(R.id.radioGroupReport);

        final EditText messageEdit = (EditText) dialogView.findViewById(R.id.edtMessageReport);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.edtNameReport);
        final EditText emailEdit = (EditText) dialogView.findViewById(R.id.edtEmailReport);


        // One radio button is added per type, in this order, to the group from the layout.
        String[] rtypes = {"Copyrighted", "Sexual", "Other"};


        try {
            for (int i = 0; i < rtypes.length; i++) {
                RadioButton radioButton = new RadioButton(VDODet.this);
                // The ids 1, 2 and 3 never equal -1, the value getCheckedRadioButtonId returns
                // when nothing is checked, so the -1 test below detects "no type chosen".
                radioButton.setId(i + 1);
                radioButton.setText(rtypes[i]);

                reportTypes.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        dialog.show();

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                int selectedId = reportTypes.getCheckedRadioButtonId();
                // This lookup is null when nothing is checked, but radioButton is read only in the
                // final branch, which runs only once a type is selected.
                final RadioButton radioButton = (RadioButton) reportTypes.findViewById(selectedId);

                String message = messageEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();

                // Checks run in this order: report type, name, non-empty email, email format,
                // message. The first failure shows a toast or a field error, focuses that field,
                // and stops; nothing is sent.
                if (selectedId == -1) {
                    VideoAppHelper.showToast(getActivity(), "Please select any report type");
                } else if (TextUtils.isEmpty(name)) {
                    nameEdit.requestFocus();
                    nameEdit.setError("Required");
                } else if (TextUtils.isEmpty(email)) {
                    emailEdit.requestFocus();
                    emailEdit.setError("Required");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailEdit.requestFocus();
                    emailEdit.setError("Enter valid email");
                } else if (TextUtils.isEmpty(message)) {
                    messageEdit.requestFocus();
                    messageEdit.setError("Required");
                } else {
                    dialog.dismiss();
                    String selectedText = radioButton.getText().toString();
                    String version = Build.VERSION.RELEASE;
                    String app_version = "1.0";

                    // Packs the video, type and versions into the message text. For example,
                    // message "spam" on video 42 with type Other on OS 13 gives "spam ====
                    // VIDEO_ID: 42 ==== (REPORT_TYPE: Other) ==== (APP_VER: 1.0 ::: OS: 13)".
                    String message_report = message + " ==== VIDEO_ID: " + currentVideo.id + " ==== " + "(REPORT_TYPE: " + selectedText + ") " + "==== (APP_VER: " + app_version + " ::: OS: " + version + ")";

                    Logger.log("MYREPORT", message_report);

                    // submitReport sends only name, email and this combined message, so the video
                    // id reaches the server only inside the message text.
                    submitReport(name, email, message_report);

                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.cancel();
            }
        });

    }


    /**
     * Debounces the hide. Each call cancels any pending hide and posts a new one, so the action
     * bar disappears 2.5 s after the last call rather than the first.
     */
    public final void scheduleHide() {

        handler.removeCallbacks(hideActionBarTask);
        handler.postDelayed(hideActionBarTask, 2500);

    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded comment sheet; only a back press with the sheet not
        // expanded releases the players and closes the screen.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {

            JZVideoPlayer.releaseAllVideos();

            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing position gives -1 and a missing list type gives 0; both lead to finish()
        // below.
        position = getIntent().getIntExtra("position", -1);
        fromTab = getIntent().getIntExtra("from_tab", 0);
        videos = VideoAppHelper.getCachedVideos(fromTab);
        loadingHelper = (ModelLoadingHelper) getIntent().getSerializableExtra("model_loading_helper");
        // Each guard returns before setContentView, so none of the views, adapters or listeners
        // exist when the screen closes early here.
        if (videos == null || videos.isEmpty()) {
            finish();
            return;
        }

        if (position == -1) {
            finish();
            return;
        }

        if (fromTab == 0) {
            finish();
            return;
        }


        // Both interstitials start loading at creation, so they may be ready by the first
        // completed download.
        loadFacebookAd();
        loadAppnextAd();

        likeStore = new LikeStore(getActivity());

        setContentView(R.layout.activity_vdodet);

        initLayout();

        // Stops any player still running from an earlier screen before this list binds its own.
        JZVideoPlayer.releaseAllVideos();



        videoRecycler = (RecyclerView) findView(R.id.recyclerViewDetails);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        videoRecycler.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each fling stop on exactly one page, and findSnapView later tells
        // which page that is.
        final SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(videoRecycler);
        videoAdapter = new VideoDetailsAdapter(getActivity(), videos);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setListType(fromTab);

        // scrollToPosition does not report an idle state, so afterLayout is posted to run once the
        // list has laid out, and it binds the start page through the idle path.
        videoRecycler.scrollToPosition(position);

        videoRecycler.post(new Runnable() {
            @Override
            public void run() {
                afterLayout();
            }
        });

        //DELETE
        View btnDelete = findView(R.id.btnDeleteChirag);
        // The button is hidden, so the click listener wired below is reached only if the view is
        // made visible again.
        btnDelete.setVisibility(View.GONE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideo();
            }
        });

        // Nudges the list so that the page it settles on is bound through onScrollStateChanged.
        refreshVideoList();

        // Ads inside the video list are switched on 5 s after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoAdapter.enableAds();
            }
        }, 5000);


        videoRecycler.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // All binding happens only when the list stops moving, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The RecyclerView has stopped moving.
                    final View visibleView = snapHelper.findSnapView(layoutManager);
                    if (visibleView == null) {
                        return;
                    }

                    // selectedIndex and currentVideo change before the type check, so they follow
                    // the snapped item even when that item is not played.
                    selectedIndex = layoutManager.getPosition(visibleView);

                    currentVideo = videos.get(selectedIndex);

                    if (currentVideo.viewType != 1) {
                        // only items of type 1 are played
                        JZVideoPlayer.releaseAllVideos();

                        return;
                    }

                    // Drops the previous video's comments, so the next expand of the sheet fetches
                    // the comments for the new currentVideo.
                    clearComments();

                    // The previous page's action bar is made visible before the reference moves
                    // on, so a bar hidden there is shown again if that page comes back.
                    if (actionBarView != null) actionBarView.setVisibility(View.VISIBLE);

                    //bind action bar views
                    actionBarView = visibleView.findViewById(R.id.layoutActionBarDetails);
                    commentsCountView = visibleView.findViewById(R.id.txtCommentsCountDetails);
                    downloadCountView = visibleView.findViewById(R.id.txtDownloadCountDetails);
                    menuAnchorView = visibleView.findViewById(R.id.imgMenuDetails);
                    // The newly bound bar is shown and hides itself 2.5 s later unless
                    // scheduleHide runs again.
                    scheduleHide();

                    //binding video player
                    videoPlayer = (JZVideoPlayerStandard) visibleView.findViewById(R.id.jzVideoPlayerDetails);

                    if (videoPlayer == null) {
                        JZVideoPlayer.releaseAllVideos();
                    }

                    // A player only starts from the normal state, so a page whose player is
                    // already playing or paused is not restarted.
                    if (videoPlayer != null && videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {

                        videoPlayer.startVideo();

                    }

                    //Record view
                    ApiClient.recordVideoView(currentVideo);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging checks run in order: layout manager present, network connected, paging
                // state present. Any failure skips the check without side effects.
                LinearLayoutManager recyclerLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (recyclerLayoutManager == null) return;

                if (!VideoAppHelper.isNetworkConnected(getActivity())) return;

                if (loadingHelper == null) return;

                // layoutManager is the instance attached in onCreate, the same one just read from
                // recyclerView.
                loadingHelper.lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                loadingHelper.totalItemCount = layoutManager.getItemCount();
                if (!loadingHelper.isLoading && !loadingHelper.isLastPage) {

                    // Loads when the last visible item is within visibleThreshold of the end. For
                    // example, 20 items, last visible 17 and threshold 3 give 20 <= 20, so page
                    // loading starts; with last visible 16 it does not.
                    if (loadingHelper.totalItemCount <= (loadingHelper.lastVisibleItem + loadingHelper.visibleThreshold)) {
                        // isLoading is set at once, so further onScrolled calls before the posted
                        // runnable runs cannot schedule a second page.
                        loadingHelper.isLoading = true;
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                // page is advanced before the request; onFailure steps it back, so
                                // the next attempt asks for the same page again.
                                loadingHelper.page++;
                                loadVideos();
                            }
                        });
                    }
                }


            }
        });


        initBottomSheet();

        // Adapter callbacks pass the item position. Like uses that position, while profile, menu
        // and download act on selectedIndex or currentVideo.
        videoAdapter.setCommentListener(new VideoDetailsAdapter.VideoActionListener() {
            @Override
            public void onLikeClicked(int position, View itemView) {

                ModelVideos video = videos.get(position);

                final ImageView likeIcon = (ImageView) itemView.findViewById(R.id.imgLikeVideo);
                final TextView likeCount = (TextView) itemView.findViewById(R.id.txtLikeCountDetails);

                // Like toggles local state through likeStore. Liking adds the video, tints the
                // icon and, only when ApiClient.isLikeAllowed agrees, raises the shown count.
                // Unliking removes the video and clears the tint without lowering the count.
                if (likeStore.isLiked(video.id)) {
                    likeStore.remove(video.id);
                    likeIcon.clearColorFilter();
                } else {
                    likeStore.add(video);
                    likeIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));

                    if (ApiClient.isLikeAllowed(video)) {
                        video.likeCount++;
                        likeCount.setText(VideoAppHelper.formatCount(video.likeCount));
                    }
                }
            }


            @Override
            public void onPlayPauseClicked(int position) {

                if (actionBarView != null) {
                    actionBarView.setVisibility(View.VISIBLE);

                    scheduleHide();
                }

            }

            @Override
            public void onCommentsClicked(int position) {
                // Toggles the comment sheet between collapsed and expanded; a tap while it is
                // dragging, settling or hidden does nothing.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }

            @Override
            public void onUserClicked(int position) {


                // The profile shown is the owner of the video at selectedIndex, not the position
                // passed to this callback.
                openUserProfile();

            }

            @Override
            public void onMenuClicked(int position) {
                showVideoMenu();
            }

            @Override
            public void onDownloadActionClicked(int position, int type) {
                // The download type from the adapter is passed through unchanged and decides the
                // later "already downloaded" and mark-downloaded handling.
                downloadVideo(type);
            }

            @Override
            public void onBackClicked(int position) {
                onBackPressed();
            }


        });

    }




    /**
     * The video pages fill the whole screen, so the status bar is hidden.
     */
    public final void initLayout() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Binds the start item at position (action bar, counters, menu anchor, player, view record)
     * through the same idle-scroll path that binds every item the list settles on later.
     */
    public final void afterLayout() {
        scrollListener.onScrollStateChanged(videoRecycler, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Builds a UserModel from the owner fields of the selected video and passes it to the profile
     * screen as the "user_model" extra.
     */
    public final void openUserProfile() {

        UserModel user = new UserModel();
        user.id = videos.get(selectedIndex).userId;
        user.image = videos.get(selectedIndex).userImage;
        user.name = videos.get(selectedIndex).userName;

        Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);

        intent.putExtra("user_model", user);

        startActivity(intent);

        overridePendingTransition(R.anim.right_to_left, R.anim.nothing);

    }

    /**
     * Hides the empty-state view, then empties and detaches the comment list if there is one.
     * Setting comments to null changes its identity, so every comment reply still in flight sees
     * requested != comments and returns without touching the views.
     */
    public final void clearComments() {

        noCommentView.setVisibility(View.GONE);

        if (commentAdapter != null) {
            comments.clear();
            // reloadUser runs while the adapter still holds the emptied list; the recycler keeps
            // this adapter until loadComments sets a new one.
            commentAdapter.reloadUser();
            comments = null;
            commentAdapter = null;
        }

    }

    /**
     * Shows the adapter's actions and then smooth-scrolls by one pixel and by zero on later
     * frames. This puts the list through a scroll and back to idle, so the idle handler binds
     * whatever page it settles on, for example after a deletion.
     */
    public final void refreshVideoList() {

        videoAdapter.showActions();

        videoRecycler.post(new Runnable() {
            @Override
            public void run() {
                videoRecycler.smoothScrollBy(0, 1);
                videoRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoRecycler.smoothScrollBy(0, 0);
                    }
                });
            }
        });

    }

    /**
     * Shows the InterstitialAd when it is loaded and still valid. If it is not loaded or has been
     * invalidated, the Appnext interstitial is tried instead and a fresh InterstitialAd starts
     * loading for next time.
     */
    public final void showInterstitialAd() {

        if (facebookAd != null && facebookAd.isAdLoaded()) {
            if (facebookAd.isAdInvalidated()) {
                showAppnextAd();
                loadFacebookAd();
            } else {
                facebookAd.show();
            }
        } else {
            showAppnextAd();
            loadFacebookAd();
        }
    }

    /**
     * When the Appnext interstitial is not ready, nothing is shown this time; a new load is
     * started for a later call.
     */
    public final void showAppnextAd() {
        if (appnextAd.isAdLoaded()) {
            appnextAd.showAd();
        } else {
            loadAppnextAd();
        }
    }


    /**
     * Marks the comment pending and posts the delete. Only a reply with code 200 removes it at the
     * same position and lowers the video's comment count; any failure, other code or unreadable
     * reply clears pending so the item shows normally again.
     */
    public final void deleteComment(final int position) {

        final UserModel loggedInUser = VideoAppHelper.getLoggedInUser();
        // Reads the logged-in user without a null check; the comment menu that leads here assumes
        // a user is present.
        final int userId = loggedInUser.id;
        final String userKey = loggedInUser.key;
        // position is captured now, and every handler below uses this same index rather than
        // looking the comment up again.
        final int commentId = comments.get(position).id;
        final ModelComment comment = comments.get(position);
        comment.pending = true;

        commentAdapter.notifyItemChanged(position);


        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userId);
        requestParams.put("id", commentId);
        requestParams.put("key", userKey);

        // As for loading, a reply for a list that clearComments has dropped is ignored.
        final ArrayList<ModelComment> requested = comments;
        ApiClient.post(ApiClient.getDeleteCommentUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                throwable.printStackTrace();
                if (requested != comments) return;

                VideoAppHelper.showToast(getActivity(), "Failed to delete comment");

                comment.pending = false;

                commentAdapter.notifyItemChanged(position);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (requested != comments) return;


                try {
                    Logger.log("CommentDleted", responseString);
                    JSONObject jsonObject = new JSONObject(responseString.trim());

                    int code = jsonObject.getInt("code");


                    if (code == 200) {
                        commentAdapter.removeComment(position);
                        currentVideo.commentCount--;
                        updateCommentCount();
                    } else {
                        VideoAppHelper.showToast(getActivity(), "Failed to delete comment");
                        comment.pending = false;
                        commentAdapter.notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    VideoAppHelper.showToast(getActivity(), "Failed to delete comment");
                    comment.pending = false;
                    commentAdapter.notifyItemChanged(position);
                }


            }
        });

    }

    /**
     * Returns silently when no user is logged in. Otherwise a non-cancelable wait dialog blocks
     * the screen until onFinish, which runs after both success and failure, dismisses it.
     */
    public final void deleteVideo() {

        UserModel userModel = VideoAppHelper.getLoggedInUser();

        if (userModel == null) return;

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setMessage("Please wait while deleting video");
        dialog.setCancelable(false);
        dialog.show();

        RequestParams requestParams = new RequestParams();
        requestParams.put("user", userModel.id);
        requestParams.put("key", userModel.key);
        // The video id is sent here, as for comments and views.
        requestParams.put("id", currentVideo.id);

        // the user key is left out of the log
        Logger.log("MyVideoDeleteParams", "user=" + userModel.id + "&id=" + currentVideo.id);

        ApiClient.post(ApiClient.getDeleteVideoUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();

                VideoAppHelper.showToast(getActivity(), "Failed to delete");

            }

            @Override
            public void onFinish() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    Logger.log("MyVideoDelete", responseString);

                    JSONObject jsonObject = new JSONObject(responseString.trim());

                    int code = jsonObject.getInt("code");

                    // On code 200 the video is removed at selectedIndex, the list is nudged so the
                    // next page is bound, the video is removed from UserStorage, and the screen
                    // closes once no videos remain.
                    if (code == 200) {
                        VideoAppHelper.showToast(getActivity(), "Video Deleted");
                        videoAdapter.removeVideo(selectedIndex);
                        refreshVideoList();
                        // currentVideo still refers to the deleted video here, because
                        // refreshVideoList only posts its scroll and the rebind that replaces
                        // currentVideo runs later on the main thread.
                        UserStorage.removeVideo(currentVideo);
                        if (videos.isEmpty()) {
                            finish();
                        }
                    } else {
                        VideoAppHelper.showToast(getActivity(), "Failed to delete");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    VideoAppHelper.showToast(getActivity(), "Something went wrong");
                }

            }
        });

    }


    /**
     * Runs each time the sheet expands. When no comment list exists for the current video, it
     * creates one, attaches a new adapter and fetches from the server; otherwise it shows the list
     * already loaded.
     */
    public final void loadComments() {

        noCommentView.setVisibility(View.GONE);

        // The title and counter show the stored count at once; a successful fetch replaces it with
        // the fetched size.
        updateCommentCount();

        if (comments == null || commentAdapter == null) {

            comments = new ArrayList<>();

            commentAdapter = new CommentAdapter(getActivity(), comments);

            commentRecycler.setAdapter(commentAdapter);

            // The menu action text chooses the operation: exactly "Delete" removes the comment,
            // and any other action starts an edit.
            commentAdapter.setListener(new CommentAdapter.CommentMenuListener() {
                @Override
                public void onMenuAction(final String action, final int position) {

                    if (action.equals("Delete")) {
                        deleteComment(position);
                    } else {
                        startEditComment(position);
                    }

                }
            });

            // The spinner shows until the fetch finishes; onFinish hides it after both success and
            // failure.
            commentProgress.setVisibility(View.VISIBLE);

            // The reply belongs to this list. Once clearComments has dropped it, the reply is ignored.
            final ArrayList<ModelComment> requested = comments;
            ApiClient.get(ApiClient.getCommentsUrl(currentVideo.id), null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Stale replies are ignored, and fresh ones hide the spinner and show either
                    // the empty view or the newest comment, which is the last item.
                    if (requested != comments) return;
                    commentProgress.setVisibility(View.GONE);

                    commentAdapter.reloadUser();

                    if (comments.isEmpty()) {
                        noCommentView.setVisibility(View.VISIBLE);
                    } else {
                        commentRecycler.scrollToPosition(comments.size() - 1);
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    if (requested != comments) return;

                    try {

                        Logger.log("MyResComment", response);

                        JSONArray jsonArray = new JSONArray(response);

                        // Parsed comments are appended into comments, the list the adapter already
                        // holds, so reloadUser in onFinish is enough to show them.
                        JsonParser.parseComments(jsonArray, comments);

                        // The video's count becomes the number of comments parsed. For example, a
                        // stored 5 with 3 parsed comments now shows 3.
                        currentVideo.commentCount = comments.size();

                        updateCommentCount();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
            });


        } else {

            // Reopening the sheet for the same video shows the cached list: the empty view when
            // nothing was fetched, otherwise a reload of the adapter.
            if (comments.isEmpty()) {
                noCommentView.setVisibility(View.VISIBLE);
            } else {
                commentAdapter.reloadUser();
            }

        }

    }

    /**
     * Fetches the page named by loadingHelper for this list type and appends it. isLoading is
     * cleared in onFinish after success or failure, which allows the next page to be requested.
     */
    public final void loadVideos() {

        // List type 5 never fetches more pages from this screen.
        if (fromTab == 5) return;

        // Records the last index before the append. For example, 20 items give 19, and a reply of
        // 10 videos calls addVideos(19, 10).
        lastIndex = videos.size() - 1;
        loadingHelper.isLoading = true;

        Logger.log("MyModelHelper", loadingHelper.toString());

        ApiClient.get(VideoAppHelper.buildRequestUrl(fromTab, loadingHelper), loadingHelper.params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                loadingHelper.page--;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingHelper.isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {

                    Logger.log("MyResVideo", response);

                    JSONArray jsonArray = new JSONArray(response.trim());

                    // An empty array marks the last page, as does a reply that is not valid JSON.
                    // After that, onScrolled no longer requests pages.
                    if (jsonArray.length() > 0) {

                        JsonParser.parseVideos(jsonArray, videos, fromTab);

                        videoAdapter.addVideos(lastIndex, jsonArray.length());

                        VideoLoadResult loadResult = new VideoLoadResult();
                        loadResult.listType = fromTab;
                        loadResult.loadingHelper = loadingHelper;
                        loadResult.videos = videos;

                        // The grown list is handed to UserStorage together with its list type and
                        // paging state.
                        UserStorage.saveLoadResult(loadResult);

                    } else {
                        loadingHelper.isLastPage = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelper.isLastPage = true;
                }

            }
        });

    }

    /**
     * Looks up the sheet views, sizes the comment list, and wires the input, buttons and sheet
     * state changes. It must run after setContentView, and the sheet callbacks assume a page has
     * already been bound.
     */
    public final void initBottomSheet() {

        bottomSheetLayout = (LinearLayout) findView(R.id.llBottomSheet);

        commentRecycler = (RecyclerView) findView(R.id.recyclerViewCommentBottomSheet);
        commentProgress = (ProgressBar) findView(R.id.progressBarBottomSheet);
        commentEdit = (EditText) findView(R.id.edtCommentDetails);
        addCommentButton = (Button) findView(R.id.btnAddComment);
        overlayView = findView(R.id.viewOverlayBottomSheet);
        closeView = findView(R.id.imgCloseBottomSheetDetails);
        bottomSheetTitle = (TextView) findView(R.id.txtBottomSheetTitle);
        noCommentView = findView(R.id.imgNoCommentView);

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        //hide all
        commentProgress.setVisibility(View.GONE);
        noCommentView.setVisibility(View.GONE);

        //comment recycler weight
        int screenHeight = VideoAppHelper.getScreenHeight(getActivity());
        int h = screenHeight / 5;
        // The comment list takes two fifths of the screen height. For example, a 2000 px screen
        // gives h = 400 and a height of 800.
        commentRecycler.getLayoutParams().height = h * 2; //40%

        bottomSheetBehavior.setHideable(true);

        //comment recycler
        final LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
        commentRecycler.setLayoutManager(recyclerLayoutManager);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while the input holds something besides
                // whitespace.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    addCommentButton.setEnabled(false);
                } else {
                    addCommentButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // requireLogin returns false when no user is logged in, and then nothing is sent.
                if (!VideoAppHelper.requireLogin(getActivity())) {
                    return;
                }

                String comment = commentEdit.getText().toString().trim();

                if (TextUtils.isEmpty(comment)) {
                    commentEdit.setError("Required");
                } else {

                    VideoAppHelper.hideKeyboard(getActivity());

                    // The input is cleared here, and the trimmed text is passed on as a value.
                    commentEdit.setText("");

                    // The button label sets the mode. startEditComment sets "Edit" and editComment
                    // sets it back to "Reply", so any other label adds a new comment.
                    if (addCommentButton.getText().toString().equalsIgnoreCase("edit")) {
                        editComment(comment);
                    } else {
                        addComment(comment);
                    }

                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Any state other than collapsed, including dragging and settling, shows the
                // overlay and clears the input. Only the collapsed state hides the overlay.
                if (newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    overlayView.setVisibility(View.VISIBLE);
                    commentEdit.setText("");
                } else {
                    overlayView.setVisibility(View.GONE);
                }

                // Reaching expanded loads or shows the comments; collapsing hides the keyboard.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    loadComments();
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    VideoAppHelper.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

    }

    /**
     * load text
     */
    public final void updateCommentCount() {
        // Needs currentVideo and commentsCountView, which are set only after a page has been bound
        // by the idle scroll handler.
        bottomSheetTitle.setText("Comments(" + VideoAppHelper.formatCount(currentVideo.commentCount) + ")");
        commentsCountView.setText(VideoAppHelper.formatCount(currentVideo.commentCount));
    }

    /**
     * Creates a fresh InterstitialAd for the download placement and starts loading it;
     * showInterstitialAd checks later whether it has loaded.
     */
    public final void loadFacebookAd() {

        facebookAd = new InterstitialAd(getActivity(), getString(R.string.facebook_interstitial_after_download));
        facebookAd.loadAd();

    }

    public final void loadAppnextAd() {

        appnextAd = new Interstitial(this, getString(R.string.appnext_interstitial));
        appnextAd.loadAd();
    }

    /**
     * Checks permissions, an existing file and the network in that order, and only then starts
     * VideoDownloader. Each failed check returns before anything is downloaded.
     */
    public final void downloadVideo(final int type) {

        // When a permission is missing, this returns. onRequestPermissionsResult then calls
        // downloadVideo again with its request code as the type once write access is granted.
        if (!VideoAppHelper.checkStoragePermission(getActivity(), type)) {
            return;
        }

        if (!DownloadHelper.checkDownloadPermission(getActivity(), type)) {
            return;
        }

        File downloadFile = VideoAppHelper.getVideoFile(currentVideo);

        // A file that exists and is not empty counts as downloaded. Type 1 only shows a toast, and
        // other types are marked downloaded straight away without network access.
        if ((downloadFile != null && downloadFile.exists() && downloadFile.length() > 0)) {
            //Already downloaded
            if (type == 1) {
                VideoAppHelper.showToast(getActivity(), "Already downloaded");
            } else {
                DownloadHelper.markDownloaded(getActivity(), currentVideo, type);
            }
            return;
        }

        if (!VideoAppHelper.isNetworkConnected(getActivity())) {
            VideoAppHelper.showToast(getActivity(), "No internet connectivity");
            return;
        }


        VideoDownloader.download(currentVideo, type, new VideoDownloader.DownloadListener() {
            // The dialog is created in onStart, so onProgress relies on onStart having run first;
            // onFinish checks for null before dismissing.
            LoadingDialog progressDialog;

            @Override
            public void onProgress(int percent) {
                progressDialog.setProgress(percent);
            }

            @Override
            public void onFailed() {
                VideoAppHelper.showToast(getActivity(), "Downloading failed");
            }

            @Override
            public void onStart() {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onComplete(File result, ModelVideos video, int downloadType) {

                DownloadHelper.markDownloaded(getActivity(), video, downloadType);

                VideoAppHelper.showToast(getActivity(), "Downloading complete");

                // The download count is raised locally and shown on the current page's counter.
                currentVideo.downloadCount++;
                downloadCountView.setText(VideoAppHelper.formatCount(currentVideo.downloadCount));

                countDownload();

            }

            @Override
            public void onFinish() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Puts the comment's text into the input and switches the button to "Edit". After 200 ms it
     * sends a down and up touch at (0, 0) to the input to focus it, then moves the cursor to the
     * end.
     */
    public final void startEditComment(int position) {

        editingIndex = position;

        final ModelComment comment = comments.get(position);

        commentEdit.setText(comment.text);

        addCommentButton.setText("Edit");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                commentEdit.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                commentEdit.setSelection(commentEdit.getText().length());
            }
        }, 200);


    }

    public final void editComment(final String comment) {

        // The label goes back to "Reply" before the user check, so the input returns to add mode
        // even when nothing is sent.
        addCommentButton.setText("Reply");

        final UserModel loggedInUser = VideoAppHelper.getLoggedInUser();

        if (loggedInUser == null) return;

        // The comment is marked pending while the edit is in flight; every reply path below clears
        // pending again.
        final ModelComment modelComment = comments.get(editingIndex);
        modelComment.pending = true;
        commentAdapter.notifyItemChanged(editingIndex);

        RequestParams requestParams = new RequestParams();
        requestParams.put("commentid", modelComment.id);
        requestParams.put("user", loggedInUser.id);
        requestParams.put("comment", comment);
        requestParams.put("id", currentVideo.id);
        requestParams.put("key", loggedInUser.key);

        // the user key is left out of the log
        Logger.log("MyParamsComments", "commentid=" + modelComment.id + "&user=" + loggedInUser.id + "&comment=" + comment + "&id=" + currentVideo.id);

        // As for loading, a reply for a list that clearComments has dropped is ignored.
        final ArrayList<ModelComment> requested = comments;
        ApiClient.post(ApiClient.getEditCommentUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                if (requested != comments) return;
                VideoAppHelper.showToast(getActivity(), "Failed to edit comment");
                modelComment.pending = false;
                commentAdapter.notifyItemChanged(editingIndex);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (requested != comments) return;

                try {
                    JSONObject jsonObject = new JSONObject(responseString);

                    // A code other than 200 is raised as an exception, so it shares the failure
                    // path below and the old text stays.
                    if (jsonObject.getInt("code") != 200) throw new JSONException("edit refused");

                    // The new text is applied locally only here, after the server accepts it.
                    modelComment.text = comment;
                    modelComment.pending = false;
                    commentAdapter.notifyItemChanged(editingIndex);

                } catch (Exception e) {
                    e.printStackTrace();
                    VideoAppHelper.showToast(getActivity(), "Failed to edit comment");
                    modelComment.pending = false;
                    commentAdapter.notifyItemChanged(editingIndex);
                }
            }
        });


    }

    /**
     * Posts a report with name, email and message and reports the result in a toast; nothing else
     * on the screen changes.
     */
    public final void submitReport(String name, String email, String message) {

        VideoAppHelper.showToast(getActivity(), "Submitting reports");

        RequestParams requestParams = new RequestParams();
        requestParams.put("email", email);
        requestParams.put("name", name);
        requestParams.put("message", message);

        Logger.log("myParams", requestParams.toString());

        ApiClient.post(ApiClient.getReportUrl(), requestParams, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();

                VideoAppHelper.showToast(getActivity(), "Failed to submit report");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {

                try {

                    Logger.log("myRes", response);

                    JSONObject jsonObject = new JSONObject(response);

                    // getString also accepts a numeric code and returns it as text, so both 200
                    // and "200" pass this test.
                    String code = jsonObject.getString("code");

                    if (code.equals("200")) {
                        VideoAppHelper.showToast(getActivity(), "Report submitted successfully");
                    } else {
                        VideoAppHelper.showToast(getActivity(), "Failed to submit report");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    VideoAppHelper.showToast(getActivity(), "Failed to submit report");
                }

            }
        });

    }

    /**
     * Adds the comment to the list at once as pending, with id -1 and created time "now", then
     * posts it. A good reply fills in the real id; a failure removes the placeholder.
     */
    public final void addComment(final String comment) {

        final UserModel loggedInUser = VideoAppHelper.getLoggedInUser();

        if (loggedInUser == null) return;


        //add to list
        noCommentView.setVisibility(View.GONE);

        final ModelComment modelComment = new ModelComment();

        modelComment.userId = loggedInUser.id;
        modelComment.userImage = loggedInUser.image;
        modelComment.userName = loggedInUser.name;
        modelComment.createdAt = "now";
        modelComment.text = comment;
        modelComment.id = -1;
        modelComment.pending = true;
        comments.add(modelComment);
        commentAdapter.notifyItemInserted(comments.size() - 1);

        // index is the placeholder's position at insert time; onFailure and the success path both
        // use it.
        final int index = comments.indexOf(modelComment);
        commentRecycler.smoothScrollToPosition(index);

        RequestParams requestParams = new RequestParams();
        requestParams.put("user", loggedInUser.id);
        // The video id comes from selectedIndex, which the idle scroll handler sets together with
        // currentVideo.
        requestParams.put("id", videos.get(selectedIndex).id);
        requestParams.put("comment", comment.trim());
        requestParams.put("key", loggedInUser.key);

        // As for loading, a reply for a list that clearComments has dropped is ignored.
        final ArrayList<ModelComment> requested = comments;
        ApiClient.post(ApiClient.getAddCommentUrl(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                if (requested != comments) return;

                commentAdapter.removeComment(index);


                VideoAppHelper.showToast(getActivity(), "Failed to add comment");

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (requested != comments) return;
                // After a removed placeholder leaves the list empty, the empty-state view comes
                // back.
                if (comments.isEmpty()) {
                    noCommentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (requested != comments) return;

                try {

                    Logger.log("MyCommentAdd", responseString);

                    JSONObject jsonObject = new JSONObject(responseString);

                    int responseCode = jsonObject.getInt("code");

                    if (responseCode == 200) {

                        // The reply holds a "values" array of name and value pairs. Only the pair
                        // named "id" gives the comment its server id, clears pending and raises
                        // the count; when no such pair is present, the comment stays pending.
                        JSONArray jsonArray = jsonObject.getJSONArray("values");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String name = obj.getString("name");
                            if (name.equals("id")) {

                                modelComment.id = obj.getInt("value");
                                modelComment.pending = false;
                                commentAdapter.notifyItemChanged(index);
                                currentVideo.commentCount++;
                                updateCommentCount();
                            }
                        }
                    } else {
                        // Here the placeholder is found again by indexOf instead of the stored
                        // index before it is removed.
                        commentAdapter.removeComment(comments.indexOf(modelComment));
                        VideoAppHelper.showToast(getActivity(), "Failed to add comment");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    commentAdapter.removeComment(comments.indexOf(modelComment));
                    VideoAppHelper.showToast(getActivity(), "Failed to add comment");

                }

            }
        });

    }

    @Override
    public void onDestroy() {

        // Stops playback, frees the InterstitialAd, and takes the adapter's ad listener out of the
        // application-wide listener list, so that list no longer refers to this adapter.
        JZVideoPlayer.releaseAllVideos();

        if (facebookAd != null) {
            facebookAd.destroy();
        }

        if (videoAdapter != null) {
            CustomApp.getInstance().listeners.remove(videoAdapter.adListener);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands the paused state to the player library so that onResume can continue playback.
        JZVideoPlayer.goOnPlayOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After any permission result, a granted write permission retries the download, using the
        // request code as the download type. A download permission request therefore has to use
        // that type as its request code.
        if (ContextCompat.checkSelfPermission(VDODet.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            //using this requestcode for -- type for downloading videos
            downloadVideo(requestCode);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the bound player: one still in the normal state starts, one in the playing
        // state goes through goOnPlayOnPause, and any other state goes through goOnPlayOnResume.
        if (videoPlayer != null) {
            //restore player state
            switch (videoPlayer.currentState) {
                case JZVideoPlayer.CURRENT_STATE_NORMAL:
                    videoPlayer.startVideo();
                    break;
                case JZVideoPlayer.CURRENT_STATE_PLAYING:
                    JZVideoPlayer.goOnPlayOnPause();
                    break;
                default:
                    JZVideoPlayer.goOnPlayOnResume();
                    break;
            }
        }

        // When the screen returns with the comment sheet open, the comment adapter is reloaded.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (commentAdapter != null) {
                commentAdapter.reloadUser();
            }
        }
    }


}
