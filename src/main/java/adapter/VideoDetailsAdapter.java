/*
 * Binds a shared list of ModelVideos to video, native-ad and loading rows, choosing the row from
 * each item's viewType. Video rows set up the player, the counts, the like icon and clickable
 * hashtags, and can carry a bottom ad slot. That slot takes the application's Facebook banner ad
 * first, then the AppNext bannerView, and is hidden otherwise. Ad rows show one native ad from
 * AppNext or Facebook, chosen by adConfig.adNetwork and cached per position inside each holder.
 * Every tap is forwarded to VideoActionListener with the adapter position read at tap time.
 * listType is read when a holder is built, so setListType must run before rows are created;
 * showAds and showActions rebind the whole list when switched on.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.banner.LoadingHolder;

import app.CustomApp;
import app.util.AdConfig;
import app.util.LikeStore;
import app.util.Logger;
import app.util.VideoAppHelper;

import androidx.core.view.ViewCompat;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.belrerix.core.VideoListByTagsAndCat;
import com.appnext.banners.BannerView;
import com.appnext.nativeads.NativeAdView;
import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableTextView;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pojo.ModelVideos;

/**
 * Detail-screen list. Each item's viewType picks its row: 1 for a video, 2 for a native ad, 3 for
 * a loading row.
 */
public class VideoDetailsAdapter extends AppRecyclerAdapter {

    /**
     * Used to inflate rows, load images with Picasso, build ad option views and start activities.
     */
    public Context context;
    /**
     * Owned by the caller. removeVideo edits it here, while addVideos only notifies, so the caller
     * appends items before calling it.
     */
    public ArrayList<ModelVideos> videos;

    /**
     * Read only in VideoViewHolder's constructor. Holders built before setListType keep the click
     * and visibility setup of the old value.
     */
    public int listType;

    /**
     * Controls whether populateVideo shows the action strip (functionHolder) on video rows.
     */
    public boolean showActions = false;
    /**
     * Gates both ad branches in populateVideo; while false, the ad slot of every video row is
     * hidden.
     */
    public boolean showAds = false;

    /**
     * Local like state, checked on every bind to choose the liked or the unliked icon.
     */
    public LikeStore likeStore;

    /**
     * Taken from the application at construction. Its adNetwork and nextNativeAd drive what
     * AdViewHolder shows.
     */
    public AdConfig adConfig;
    // Registered on the application; the detail screen removes it when it is destroyed.
    public CustomApp.AdListener adListener;
    /**
     * Receives every row action, not only comments. While it is null, all taps are ignored.
     */
    public VideoActionListener commentListener;

    /**
     * One banner view shared by all video rows. It must be set before hasBanner turns true,
     * because populateVideo then calls getParent on it.
     */
    public BannerView bannerView;
    /**
     * Second choice for the ad slot, used when showAds is on and the Facebook banner ad is not
     * loaded.
     */
    public boolean hasBanner = false;

    public VideoDetailsAdapter(Context context, ArrayList<ModelVideos> videos) {
        this.context = context;
        this.videos = videos;
        this.likeStore = new LikeStore(context);

        this.adConfig = CustomApp.getInstance().landscapeAdsLoader;
        // The assignment inside the call keeps the same instance the application holds, so that
        // exact object can be removed later.
        CustomApp.getInstance().addAdListener(adListener = new CustomApp.AdListener() {

        });
    }

    /**
     * Does not notify. It must run before any holders are created, because their constructors read
     * listType.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setCommentListener(VideoActionListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Returns the model's own viewType unchanged. onCreateViewHolder maps 1 and 2 to rows, and any
     * other value gets a loading row.
     */
    @Override
    public int getItemViewType(int position) {
        return videos.get(position).viewType;
    }

    /**
     * Rebinds every row so that visible video rows pick up the ad slot at once.
     */
    public void enableAds() {
        showAds = true;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so functionHolder turns visible on the rows already shown.
     */
    public void showActions() {
        showActions = true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.list_item_details, viewGroup, false);
            return new VideoViewHolder(root);
        } else if (i == 2) {
            View root = LayoutInflater.from(context).inflate(R.layout.list_item_ads_facebook_native_details_screen, viewGroup, false);
            return new AdViewHolder(root);
        }

        // Any type other than 1 or 2, such as 3, inflates a loading row that onBindViewHolder
        // never populates.
        return new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.item_loading, viewGroup, false));
    }

    public void removeVideo(int index) {
        videos.remove(index);
        notifyItemRemoved(index);
        // Example: removing index 4 of ten videos leaves nine. The rows after it move up one and
        // are rebound so their populate calls read the new positions.
        notifyItemRangeChanged(index, videos.size());
    }

    /**
     * Shows count items appended to the list after lastIndex.
     */
    public void addVideos(int lastIndex, int count) {
        // Example: with the last old item at index 9 and ten new items already appended, positions
        // 10 to 19 are announced as inserted.
        notifyItemRangeInserted(lastIndex + 1, count);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The row kind comes from the holder, not from the list, so loading rows (any other type)
        // fall through with nothing to bind.
        if (viewHolder.getItemViewType() == 1) {
            ((VideoViewHolder) viewHolder).populateVideo(i);
        } else if (viewHolder.getItemViewType() == 2) {
            ((AdViewHolder) viewHolder).populateAd(i);
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holds views for both ad networks. Both start hidden, and at most one is made visible by
     * populateAd.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        /**
         * Maps adapter position to the AppNext ad shown there. It lives in this holder only, so
         * the same ad is reused when this holder rebinds the same position, and a recycled holder
         * at a new position takes a fresh ad.
         */
        public SparseArray<com.appnext.nativeads.NativeAd> appNextAdCache;
        public NativeAdView appNextAdView;
        public ImageView appNextIcon;
        public TextView appNextTitle;
        public com.appnext.nativeads.MediaView appNextMediaView;
        public Button appNextInstallButton;
        public TextView appNextRating;
        public TextView appNextDownloads;
        public TextView appNextDescription;
        /**
         * Views that open the AppNext ad when tapped: install button, media, icon and title.
         */
        public final ArrayList<View> appNextClickViews;

        /**
         * Same per-holder, per-position cache as appNextAdCache, for Facebook ads.
         */
        public SparseArray<NativeAd> facebookAdCache = new SparseArray<>();
        public NativeAdLayout facebookAdLayout;
        public MediaView facebookIconView, facebookMediaView;
        public TextView facebookTitle, facebookSocialContext, facebookSponsoredLabel;
        public LinearLayout facebookChoicesContainer;
        public Button facebookCallToAction;

        public View backButton;

        public AdViewHolder(View v) {
            super(v);

            facebookAdLayout = (NativeAdLayout) v.findViewById(R.id.nativeAdLayout);
            facebookIconView = (MediaView) v.findViewById(R.id.native_ad_icon);
            facebookTitle = (TextView) v.findViewById(R.id.native_ad_title);
            facebookMediaView = (MediaView) v.findViewById(R.id.native_ad_media);
            facebookSocialContext = (TextView) v.findViewById(R.id.native_ad_social_context);
            facebookCallToAction = (Button) v.findViewById(R.id.native_ad_call_to_action);
            facebookSponsoredLabel = (TextView) v.findViewById(R.id.sponsored_label);
            facebookChoicesContainer = (LinearLayout) v.findViewById(R.id.ad_choices_container);

            // Ad rows carry their own back button, so back still reaches the listener while an ad
            // row is on screen.
            backButton = v.findViewById(R.id.imgBackDetails);

            facebookAdLayout.setVisibility(View.GONE);

            appNextAdCache = new SparseArray<>();
            appNextAdView = (NativeAdView) v.findViewById(R.id.na_view);
            appNextIcon = (ImageView) v.findViewById(R.id.na_icon);
            appNextTitle = (TextView) v.findViewById(R.id.na_title);
            appNextMediaView = (com.appnext.nativeads.MediaView) v.findViewById(R.id.na_media);
            appNextInstallButton = (Button) v.findViewById(R.id.na_install);
            appNextRating = (TextView) v.findViewById(R.id.na_rating);
            appNextDownloads = (TextView) v.findViewById(R.id.na_downloads);
            appNextDescription = (TextView) v.findViewById(R.id.na_description);

            appNextClickViews = new ArrayList<>();
            appNextClickViews.add(appNextInstallButton);
            appNextClickViews.add(appNextMediaView);
            appNextClickViews.add(appNextIcon);
            appNextClickViews.add(appNextTitle);

            appNextAdView.setVisibility(View.GONE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onBackClicked(getAdapterPosition());
                    }
                }
            });
        }

        public final void populateAd(int position) {

            // adNetwork: 1 = no ads, 2 = AppNext, 3 = Facebook
            if (adConfig.adNetwork == 1) {
                facebookAdLayout.setVisibility(View.GONE);
                appNextAdView.setVisibility(View.GONE);
            } else if (adConfig.adNetwork == 2 && !CustomApp.getInstance().nativeAds.isEmpty()) {
                com.appnext.nativeads.NativeAd appNextAd;

                // The size() check skips the lookup on an empty cache, and get(position, null)
                // returns null when this position has no ad yet.
                if (appNextAdCache.size() > 0 && appNextAdCache.get(position, null) != null) {
                    appNextAd = appNextAdCache.get(position);
                } else {
                    // Takes the application's next AppNext ad. The isEmpty check above keeps this
                    // branch from running with no ads loaded.
                    appNextAd = CustomApp.getInstance().nextNativeAd();
                    appNextAdCache.put(position, appNextAd);
                }

                // Leaves the ad's video sound on.
                appNextMediaView.setMute(false);
                appNextAd.downloadAndDisplayImage(appNextIcon, appNextAd.getIconURL());
                appNextTitle.setText(appNextAd.getAdTitle());
                appNextAd.setMediaView(appNextMediaView);

                // Example: a store rating of 4.5 is shown as "4.5/5".
                appNextRating.setText(appNextAd.getStoreRating() + "/5");
                appNextDescription.setText(appNextAd.getAdDescription());
                appNextInstallButton.setText(appNextAd.getCTAText());
                appNextDownloads.setText(appNextAd.getStoreDownloads() + " Downloads");

                // Clickable views are registered first, then the ad is attached to its container
                // view, and only after that is the container made visible.
                appNextAd.registerClickableViews(appNextClickViews);
                appNextAd.setNativeAdView(appNextAdView);

                appNextAdView.setVisibility(View.VISIBLE);

            } else if (adConfig.adNetwork == 3 && adConfig.isLoaded()) {

                NativeAd facebookAd;

                if (facebookAdCache.size() > 0 && facebookAdCache.get(position, null) != null) {
                    facebookAd = facebookAdCache.get(position);
                } else {
                    // May return null. The null is cached, so the next bind of this position asks
                    // again, and for now the layout keeps whatever visibility it already had.
                    facebookAd = adConfig.nextNativeAd();
                    facebookAdCache.put(position, facebookAd);
                }

                if (facebookAd != null) {

                    // Drops any earlier registration of this ad, so a rebind can register it again
                    // on this holder's views.
                    facebookAd.unregisterView();

                    // Cleared first so that repeated binds do not stack several AdOptionsView
                    // children.
                    facebookChoicesContainer.removeAllViews();

                    facebookTitle.setText(facebookAd.getAdvertiserName());
                    facebookSocialContext.setText(facebookAd.getAdSocialContext());
                    facebookCallToAction.setText(facebookAd.getAdCallToAction());
                    facebookSponsoredLabel.setText(facebookAd.getSponsoredTranslation());

                    AdOptionsView adOptionsView = new AdOptionsView(context, facebookAd, facebookAdLayout);
                    facebookChoicesContainer.addView(adOptionsView);

                    // Only the title and the call-to-action button open the ad; the rest of the
                    // layout is not clickable.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(facebookTitle);
                    clickableViews.add(facebookCallToAction);

                    facebookAd.registerViewForInteraction(facebookAdLayout, facebookMediaView, facebookIconView, clickableViews);
                    facebookAdLayout.setVisibility(View.VISIBLE);

                }
            } else {
                // Reached when network 2 has no ads loaded or network 3 is not loaded yet; both
                // layouts stay hidden.
                facebookAdLayout.setVisibility(View.GONE);
                appNextAdView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Row for one video: player, uploader, counts, actions and the bottom ad slot. Listeners are
     * attached once here and read the adapter position when tapped.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public JZVideoPlayerStandard videoPlayer;
        public View playPauseButton;
        public View functionHolder;
        public TextView userNameText;
        public ImageView userImage;
        public View commentButton;

        public View backButton;
        public View menuButton;
        public TextView commentsCountText;
        public TextView downloadCountText;
        public View downloadButton;
        public View downloadShareButton;
        public View downloadShareWhatsAppButton;
        public LinkableTextView titleAndDescText;
        public View likeLayout;
        public ImageView likeImage;
        public TextView likeCountText;
        public FrameLayout bannerContainer;
        public ViewGroup facebookAdContainer;
        public AdIconView facebookAdIcon;
        public TextView facebookAdTitle;
        public TextView facebookAdSocialContext;
        public Button facebookAdCallToAction;
        public RelativeLayout facebookAdChoicesContainer;
        public TextView facebookAdSponsoredLabel;

        /**
         * Built once in the constructor and passed to every bind, so the hashtag style and click
         * handler are shared by all descriptions this holder shows.
         */
        public List<Link> links = new ArrayList<>();

        public VideoViewHolder(View v) {
            super(v);

            videoPlayer = (JZVideoPlayerStandard) v.findViewById(R.id.jzVideoPlayerDetails);
            playPauseButton = v.findViewById(R.id.layoutPlayPause);
            functionHolder = v.findViewById(R.id.layoutFunctionHolder);
            userNameText = (TextView) v.findViewById(R.id.txtUserNameDetails);
            userImage = (ImageView) v.findViewById(R.id.imgUserDetails);
            commentButton = v.findViewById(R.id.layoutCommentDetails);

            backButton = v.findViewById(R.id.imgBackDetails);
            menuButton = v.findViewById(R.id.imgMenuDetails);
            commentsCountText = (TextView) v.findViewById(R.id.txtCommentsCountDetails);
            downloadCountText = (TextView) v.findViewById(R.id.txtDownloadCountDetails);
            downloadButton = v.findViewById(R.id.btnDownloadDetails);
            downloadShareButton = v.findViewById(R.id.btnDownloadShareDetails);
            downloadShareWhatsAppButton = v.findViewById(R.id.btnDownloadShareWhatsAppDetails);
            titleAndDescText = (LinkableTextView) v.findViewById(R.id.txtTitleAndDesc);
            likeLayout = v.findViewById(R.id.layoutLikeVideo);
            likeImage = (ImageView) v.findViewById(R.id.imgLikeVideo);
            likeCountText = (TextView) v.findViewById(R.id.txtLikeCountDetails);

            // Hidden until populateVideo applies showActions.
            functionHolder.setVisibility(View.GONE);

            facebookAdContainer = (ViewGroup) v.findViewById(R.id.layoutFbNativeContainer);
            facebookAdIcon = (AdIconView) v.findViewById(R.id.native_ad_icon);
            facebookAdTitle = (TextView) v.findViewById(R.id.native_ad_title);
            facebookAdSocialContext = (TextView) v.findViewById(R.id.native_ad_social_context);
            facebookAdCallToAction = (Button) v.findViewById(R.id.native_ad_call_to_action);
            facebookAdChoicesContainer = (RelativeLayout) v.findViewById(R.id.ad_choices_container);
            facebookAdSponsoredLabel = (TextView) v.findViewById(R.id.native_ad_sponsored_label);

            bannerContainer = (FrameLayout) v.findViewById(R.id.layoutAppNextBannerContainer);

            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is told first, and then the player is toggled here whatever the
                    // listener does.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onPlayPauseClicked(getAdapterPosition());
                    }

                    // player state 0 starts playback, 3 (playing) pauses, anything else resumes
                    if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_NORMAL) {
                        videoPlayer.startVideo();
                    } else if (videoPlayer.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                        JZVideoPlayer.goOnPlayOnPause();
                    } else {
                        JZVideoPlayer.goOnPlayOnResume();
                    }
                }
            });

            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onCommentsClicked(getAdapterPosition());
                    }
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onBackClicked(getAdapterPosition());
                    }
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onMenuClicked(getAdapterPosition());
                    }
                }
            });


            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        // Action code 1 comes from this button; 2 and 3 below come from the share
                        // and WhatsApp-share buttons, and the listener tells them apart only by
                        // this code.
                        commentListener.onDownloadActionClicked(getAdapterPosition(), 1);
                    }

                }
            });

            downloadShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onDownloadActionClicked(getAdapterPosition(), 2);
                    }

                }
            });

            downloadShareWhatsAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        commentListener.onDownloadActionClicked(getAdapterPosition(), 3);
                    }
                }
            });

            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                        // Passes the tapped view along with the position.
                        commentListener.onLikeClicked(getAdapterPosition(), v);
                    }
                }
            });

            // Matches a # followed by word characters; in "so #Funny!" the match is "#Funny".
            Link hashtagLink = new Link(Pattern.compile("(#\\w+)"));
            hashtagLink.setUnderlined(true);
            hashtagLink.setTextStyle(Link.TextStyle.ITALIC);
            hashtagLink.setClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String s) {
                    Intent intent = new Intent(context, VideoListByTagsAndCat.class);
                    intent.putExtra("from_tab", 8);
                    // Example: tapping "#Funny" sends extra_tag "Funny" and extra_tag_to_search
                    // "funny", together with from_tab 8.
                    intent.putExtra("extra_tag", s.replaceAll("#", ""));
                    intent.putExtra("extra_tag_to_search", s.replaceAll("#", "").toLowerCase());
                    context.startActivity(intent);
                }
            });
            links.add(hashtagLink);

            // listType is read here, at construction, so the avatar becomes clickable only for
            // holders created while the current type is not a special category.
            if (!VideoAppHelper.isSpecialCategory(listType)) {
                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                            commentListener.onUserClicked(getAdapterPosition());
                        }
                    }
                });
            }

            // Type 5 hides all three counts and attaches the avatar listener whatever
            // isSpecialCategory returns.
            if (listType == 5) {

                likeCountText.setVisibility(View.GONE);
                downloadCountText.setVisibility(View.GONE);
                commentsCountText.setVisibility(View.GONE);

                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && commentListener != null) {
                            commentListener.onUserClicked(getAdapterPosition());
                        }
                    }
                });

            }
        }

        /**
         * Each view is set on every branch because holders are recycled, so nothing from the
         * previous video may be left behind.
         */
        public final void populateVideo(int index) {
            ModelVideos modelVideos = videos.get(index);

            if (showActions) {
                functionHolder.setVisibility(View.VISIBLE);
            } else {
                functionHolder.setVisibility(View.GONE);
            }

            // Example: user name "sam" is shown as "@sam".
            userNameText.setText("@" + modelVideos.userName);
            commentsCountText.setText(VideoAppHelper.formatCount(modelVideos.commentCount));
            downloadCountText.setText(VideoAppHelper.formatCount(modelVideos.downloadCount));
            likeCountText.setText(VideoAppHelper.formatCount(modelVideos.likeCount));

            if (likeStore.isLiked(modelVideos.id)) {
                likeImage.setImageResource(R.drawable.ic_liked);
            } else {
                likeImage.setImageResource(R.drawable.ic_like);
            }

            if (!TextUtils.isEmpty(modelVideos.description)) {
                // Hashtag links are applied only to non-empty text; the else branch clears text a
                // recycled holder still shows.
                titleAndDescText.setText(modelVideos.description).addLinks(links).build();
            } else {
                titleAndDescText.setText("");
            }

            videoPlayer.setUp(modelVideos.videoUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL, modelVideos.title);
            Picasso.with(context).load(modelVideos.thumbnailUrl).into(videoPlayer.thumbImageView);

            Picasso.with(context).load(modelVideos.userImage).placeholder(R.drawable.ic_avatar_details_screen).fit().into(userImage);
            // The thumbnail URL doubles as the transition name, so a shared-element transition can
            // match this thumbnail to a view with the same name.
            ViewCompat.setTransitionName(videoPlayer.thumbImageView, modelVideos.thumbnailUrl);

            // Emptied on every bind, so the shared bannerView is not left in a row that no longer
            // qualifies.
            bannerContainer.removeAllViews();

            if (showAds && CustomApp.getInstance().bannerAd.isAdLoaded()) {

                // The single application banner ad is shared by all video rows, so it is
                // unregistered from any earlier row before it is registered on this one.
                CustomApp.getInstance().bannerAd.unregisterView();

                facebookAdContainer.setVisibility(View.VISIBLE);

                facebookAdChoicesContainer.removeAllViews();

                // Create native UI using the ad metadata.
                facebookAdTitle.setText(CustomApp.getInstance().bannerAd.getAdvertiserName());
                facebookAdSocialContext.setText(CustomApp.getInstance().bannerAd.getAdSocialContext());
                facebookAdCallToAction.setText(CustomApp.getInstance().bannerAd.getAdCallToAction());
                facebookAdSponsoredLabel.setText(CustomApp.getInstance().bannerAd.getSponsoredTranslation());

                AdChoicesView adChoicesView = new AdChoicesView(context, CustomApp.getInstance().bannerAd, true);
                facebookAdChoicesContainer.addView(adChoicesView);

                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(facebookAdTitle);
                clickableViews.add(facebookAdCallToAction);
                clickableViews.add(facebookAdContainer);

                // Title, call-to-action button and the whole container open the ad.
                CustomApp.getInstance().bannerAd.registerViewForInteraction(facebookAdContainer, facebookAdIcon, clickableViews);
            } else if (showAds && hasBanner) {

                facebookAdContainer.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                Logger.log("MyAppNext", "Added");

                // A view can have only one parent, and addView throws if bannerView is still
                // inside another row's container, so it is detached first.
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }

                bannerContainer.addView(bannerView);

            } else {

                Logger.log("MyAppNext", "NOT");

                // Reached when ads are off, or when neither the Facebook banner ad nor the AppNext
                // banner is ready.
                bannerContainer.setVisibility(View.GONE);
                facebookAdContainer.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Each callback gets the adapter position read at tap time; NO_POSITION is never sent.
     */
    public interface VideoActionListener {

        void onPlayPauseClicked(int currentPosition);

        void onCommentsClicked(int currentPosition);

        void onBackClicked(int currentPosition);

        void onMenuClicked(int currentPosition);

        void onLikeClicked(int currentPosition, View likeButton);

        void onUserClicked(int currentPosition);

        /**
         * action is 1, 2 or 3, set by the download, share and WhatsApp-share buttons.
         */
        void onDownloadActionClicked(int currentPosition, int action);

    }
}
