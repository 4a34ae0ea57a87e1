// A small replacement of the Appnext SDK's native ad (com.appnext.nativeads.NativeAd), written from
// its callers (CustomApp, VideoListAdapter, VideoDetailsAdapter). The ad service cannot be reached,
// so no ad data ever arrives: the getters return the (empty) ad fields.
package com.appnext.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NativeAd {

    // Filled by the ad service; the stand-in has none.
    private String adTitle;
    private String adDescription;
    private String iconURL;
    private String ctaText;
    private String storeRating;
    private String storeDownloads;

    public NativeAd(Context context, String placementId) {
    }

    public void downloadAndDisplayImage(ImageView imageView, String url) {
        Picasso.with(imageView.getContext()).load(url).into(imageView);
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getCTAText() {
        return ctaText;
    }

    public String getStoreRating() {
        return storeRating;
    }

    public String getStoreDownloads() {
        return storeDownloads;
    }

    public void setMediaView(MediaView mediaView) {
    }

    public void setNativeAdView(NativeAdView nativeAdView) {
    }

    public void registerClickableViews(List<View> views) {
    }
}
