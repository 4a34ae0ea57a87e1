/*
 * Feeds a RecyclerView from a list of ModelVideos, where each item's viewType picks the row kind:
 * a video row, a native ad row or a loading row. onCreateViewHolder inflates the layout for the
 * type, and onBindViewHolder passes the position to that holder's bind method; loading rows get no
 * binding. Ad rows read the adConfig taken from the application at construction to choose an ad
 * network, and draw ads from application-wide pools. Video rows report taps through the listener
 * field inherited from AppRecyclerAdapter.
 */
package adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.CustomApp;

import androidx.core.view.ViewCompat;

import com.appnext.nativeads.NativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import adapter.banner.LoadingHolder;

import app.util.AdConfig;
import app.util.VideoAppHelper;

import pojo.ModelVideos;

import views.DynamicHeightNetworkImageView;

public class VideoListAdapter extends AppRecyclerAdapter {

    /**
     * The list passed to the constructor is stored as is, so item count and view types follow
     * whatever the caller puts in it once the adapter is notified.
     */
    public ArrayList<ModelVideos> videos;
    public Activity activity;
    /**
     * Read by VideoHolder's constructor and by bindVideo: value 5 hides the view count, and values
     * that VideoAppHelper.isSpecialCategory accepts hide the user picture and force a 0.8 aspect
     * ratio.
     */
    public int viewMode;
    /**
     * Taken from the application singleton once in the constructor, so every ad row checks the
     * same adNetwork value and loaded state.
     */
    public AdConfig adConfig;
    // Registered on the application; the owner removes it when the list's view goes.
    public CustomApp.AdListener adListener;


    public VideoListAdapter(Activity activity, ArrayList<ModelVideos> videos) {
        this.activity = activity;
        this.videos = videos;
        adConfig = CustomApp.getInstance().adsLoader;

        // The reference is kept in adListener because only that same instance can be removed
        // again; a new anonymous instance would not match it.
        CustomApp.getInstance().addAdListener(adListener = new CustomApp.AdListener() {});

    }

    /**
     * Visibility in VideoHolder is read only when a holder is created, while the aspect ratio is
     * read on each bind, so a change here reaches visibility only in holders created afterwards.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored viewType maps to the row kinds in onCreateViewHolder: 1 is a video, 2 is an
        // ad and 3 is a loading row.
        return videos.get(position).viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View videoRow = LayoutInflater.from(activity).inflate(R.layout.list_item_video, parent, false);
            return new VideoHolder(videoRow);
        } else if (viewType == 2) {
            View facebookAdView = LayoutInflater.from(activity).inflate(R.layout.list_item_ads_facebook_native_portrait, parent, false);
            return new FacebookAdHolder(facebookAdView);
        } else if (viewType == 3) {
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingHolder(loadingView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 3 loading rows match neither check and are not bound. The raw position is passed on
        // because holders use it to index videos and their per-position ad caches.
        if (holder.getItemViewType() == 1) {
            ((VideoHolder) holder).bindVideo(position);
        } else if (holder.getItemViewType() == 2) {
            ((FacebookAdHolder) holder).bindAd(position);
        }
    }


    /**
     * Holds both a Facebook and an AppNext ad layout, and bindAd shows at most one of them, chosen
     * by adConfig.adNetwork. The SparseArrays cache the ad picked for each adapter position, so
     * rebinding that position reuses the same ad instead of drawing a new one. The caches belong
     * to this holder, so a recycled holder draws a fresh ad for any position it has not shown
     * before.
     */
    public class FacebookAdHolder extends RecyclerView.ViewHolder {

        /**
         * The AppNext views handed to registerClickableViews. The list is built once per holder,
         * not once per bind.
         */
        public final ArrayList<View> clickableViews;
        public SparseArray<NativeAd> nativeAds = new SparseArray<>();
        public SparseArray<com.appnext.nativeads.NativeAd> appNextAds = new SparseArray<>();

        // Facebook
        public NativeAdLayout adLayout;
        public MediaView adIcon;
        public TextView adTitle;
        public MediaView adMedia;
        public TextView socialContext;
        public Button callToAction;
        public TextView sponsoredLabel;
        public LinearLayout choicesContainer;

        // AppNext
        public NativeAdView appNextView;
        public ImageView appNextIcon;
        public TextView appNextTitle;
        public com.appnext.nativeads.MediaView appNextMedia;
        public Button appNextInstall;
        public TextView appNextRating;
        public TextView appNextDescription;


        public FacebookAdHolder(View itemView) {
            super(itemView);

            // Facebook Native Ad Views
            //===========================================

            adLayout = (NativeAdLayout) itemView.findViewById(R.id.nativeAdLayout);

            adIcon = (MediaView) itemView.findViewById(R.id.native_ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            adMedia = (MediaView) itemView.findViewById(R.id.native_ad_media);
            socialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            callToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
            sponsoredLabel = (TextView) itemView.findViewById(R.id.sponsored_label);
            choicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);

            // The Facebook layout starts hidden, so the row shows nothing until bindAd makes one
            // of the two ad layouts visible.
            adLayout.setVisibility(View.GONE);

            // AppNext Native Ad Views
            //===========================================

            appNextView = (NativeAdView) itemView.findViewById(R.id.na_view);
            appNextIcon = (ImageView) itemView.findViewById(R.id.na_icon);
            appNextTitle = itemView.findViewById(R.id.na_title);
            appNextMedia = (com.appnext.nativeads.MediaView) itemView.findViewById(R.id.na_media);
            appNextInstall = itemView.findViewById(R.id.na_install);
            appNextRating = itemView.findViewById(R.id.na_rating);
            appNextDescription = itemView.findViewById(R.id.na_description);


            clickableViews = new ArrayList<>();
            clickableViews.add(appNextInstall);
            clickableViews.add(appNextMedia);
            clickableViews.add(appNextIcon);
            clickableViews.add(appNextTitle);


            appNextView.setVisibility(View.GONE);

        }

        public final void bindAd(int position) {
            // adNetwork 1 hides both ad layouts.
            if (adConfig.adNetwork == 1) {

                adLayout.setVisibility(View.GONE);
                appNextView.setVisibility(View.GONE);

            } else if (adConfig.adNetwork == 2 && !CustomApp.getInstance().nativeAds.isEmpty()) {

                com.appnext.nativeads.NativeAd nativeAd = null;
                // get(position, null) returns the cached ad or null. On a miss, a new ad is drawn
                // from the application pool and stored under that position. For example, binding
                // position 4 twice in the same holder draws one ad and reuses it on the second
                // bind.
                if (appNextAds.size() > 0 && appNextAds.get(position, null) != null) {
                    nativeAd = appNextAds.get(position);
                } else {
                    nativeAd = CustomApp.getInstance().nextNativeAd();
                    appNextAds.put(position, nativeAd);
                }

                // The media view is muted before the ad is attached to it.
                appNextMedia.setMute(true);
                nativeAd.downloadAndDisplayImage(appNextIcon, nativeAd.getIconURL());

                appNextTitle.setText(nativeAd.getAdTitle());
                nativeAd.setMediaView(appNextMedia);
                appNextRating.setText(nativeAd.getStoreRating());
                appNextDescription.setText(nativeAd.getAdDescription());
                appNextInstall.setText(nativeAd.getCTAText());

                // Click registration and setNativeAdView both run before the view is made visible.
                nativeAd.registerClickableViews(clickableViews);
                nativeAd.setNativeAdView(appNextView);

                appNextView.setVisibility(View.VISIBLE);

            } else if (adConfig.adNetwork == 3 && adConfig.isLoaded()) {

                NativeAd nativeAd = null;
                // Same per-position caching as the AppNext branch. If nextNativeAd gives null, the
                // null check below hides this row's layout.
                if (nativeAds.size() > 0 && nativeAds.get(position, null) != null) {
                    nativeAd = nativeAds.get(position);
                } else {
                    nativeAd = adConfig.nextNativeAd();
                    nativeAds.put(position, nativeAd);
                }

                if (nativeAd != null) {

                    // Unregister the ad from any previously bound view
                    nativeAd.unregisterView();

                    // Cleared on every bind so that the AdOptionsView added below does not pile up
                    // when a holder is rebound.
                    choicesContainer.removeAllViews();
                    adTitle.setText(nativeAd.getAdvertiserName());
                    socialContext.setText(nativeAd.getAdSocialContext());
                    callToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adLayout);
                    choicesContainer.addView(adOptionsView);

                    // Only the title and the call-to-action are clickable; media and icon go to
                    // registerViewForInteraction as separate arguments.
                    List<View> adViews = new ArrayList<>();
                    adViews.add(adTitle);
                    adViews.add(callToAction);

                    // Register the Title and CTA button to listen for clicks.
                    nativeAd.registerViewForInteraction(
                            adLayout,
                            adMedia,
                            adIcon,
                            adViews);

                    adLayout.setVisibility(View.VISIBLE);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
            } else {
                // Any other adNetwork, an empty AppNext pool, or a Facebook config that is not loaded
                // hides both layouts.
                adLayout.setVisibility(View.GONE);
                appNextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one video as a thumbnail sized by aspect ratio, a view count, an in-review badge and
     * the uploader's picture.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {

        public DynamicHeightNetworkImageView thumbnail;
        public ImageView userPicture;
        public TextView viewCount;
        public View viewCountLayout;
        public View inReviewLayout;

        public VideoHolder(View itemView) {
            super(itemView);

            thumbnail = (DynamicHeightNetworkImageView) itemView.findViewById(R.id.imgThumbList);
            userPicture = (ImageView) itemView.findViewById(R.id.imgUserPicList);
            viewCount = (TextView) itemView.findViewById(R.id.txtViewCountList);
            viewCountLayout = itemView.findViewById(R.id.layoutViewCount);
            inReviewLayout = itemView.findViewById(R.id.layoutInReview);


            // Visibility is set here once per holder, from viewMode at creation time. Example: for
            // viewMode 5 the user picture ends up visible even if isSpecialCategory(5) hid it,
            // because the second check runs last.
            if (VideoAppHelper.isSpecialCategory(viewMode)) {
                userPicture.setVisibility(View.GONE);
            } else {
                userPicture.setVisibility(View.VISIBLE);
            }

            if (viewMode == 5) {
                viewCountLayout.setVisibility(View.GONE);
                userPicture.setVisibility(View.VISIBLE);
            } else {
                viewCountLayout.setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder can be tapped while it is unbound or waiting for layout.
                    // NO_POSITION means no item maps to it, so the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The listener is optional; without one, taps on video rows do nothing.
                    if (outerAdapter().listener != null) {
                        outerAdapter().listener.onItemClick(getAdapterPosition(), v);
                    }
                }
            });
        }

        public final void bindVideo(int position) {
            ModelVideos video = videos.get(position);

            // The special-category check takes priority over orientation. Orientation 1 gives 0.7,
            // and any other orientation gives 1.3.
            if (VideoAppHelper.isSpecialCategory(viewMode)) {
                thumbnail.setAspectRatio(0.8F);
            } else if (video.orientation == 1) {
                thumbnail.setAspectRatio(0.7F);
            } else {
                thumbnail.setAspectRatio(1.3F);
            }

            // Using the thumbnail URL as the transition name gives each row's thumbnail a distinct
            // name whenever the URLs differ.
            ViewCompat.setTransitionName(thumbnail, video.thumbnailUrl);
            viewCount.setText(VideoAppHelper.formatCount(video.viewCount));

            // Set in both directions on every bind, because a recycled holder may still show the
            // previous row's badge.
            if (video.inReview) {
                inReviewLayout.setVisibility(View.VISIBLE);
            } else {
                inReviewLayout.setVisibility(View.GONE);
            }

            // The placeholder color comes from the position, so neighboring rows can show
            // different colors while their images load.
            Picasso.with(activity)
                    .load(video.thumbnailUrl)
                    .placeholder(VideoAppHelper.getPlaceholderColor(position))
                    .into(thumbnail);

            // fit() sizes the image to the ImageView's bounds, and the avatar drawable shows until
            // the user image arrives.
            Picasso.with(activity)
                    .load(video.userImage)
                    .placeholder(R.drawable.ic_avatar_list)
                    .fit()
                    .into(userPicture);
        }

        /**
         * Gives the anonymous click listener a way to reach the adapter's inherited listener
         * field.
         */
        final VideoListAdapter outerAdapter() {
            return VideoListAdapter.this;
        }
    }
}
