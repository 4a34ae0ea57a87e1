/*
 * Builds a row that loads its own Facebook native banner ad when the holder is constructed, using
 * the ad id passed in. The container stays invisible until onAdLoaded fills in the title, social
 * context, call-to-action and sponsored label, adds an AdChoices icon, registers the clickable
 * views and shows it. Errors, clicks, impressions and media downloads are ignored. A failed load
 * therefore leaves the row invisible, but because it is INVISIBLE rather than GONE it still takes
 * up its space.
 */
package adapter.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import app.util.Logger;

public class NativeBannerHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ViewGroup adContainer;
    public TextView socialContext;
    public Button callToAction;
    public RelativeLayout choicesContainer;
    public TextView sponsoredLabel;
    public AdIconView adIcon;

    public NativeBannerAd nativeBannerAd;

    public NativeBannerHolder(View itemView, String facebookAdId) {
        super(itemView);

        final Context context = itemView.getContext();

        adContainer = (ViewGroup) itemView.findViewById(R.id.layoutFbNativeContainer);
        adIcon = (AdIconView) itemView.findViewById(R.id.native_ad_icon);
        title = (TextView) itemView.findViewById(R.id.native_ad_title);
        socialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
        callToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
        choicesContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choices_container);
        sponsoredLabel = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);

        adContainer.setVisibility(View.INVISIBLE);

        // One ad per holder: in this class the constructor is the only place a request starts, so
        // later rebinding does not load again.
        nativeBannerAd = new NativeBannerAd(context, facebookAdId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log("FACEBOOK", "onAdLoaded");

                // Clears any earlier registration before the views are registered again below.
                if (nativeBannerAd != null) {
                    nativeBannerAd.unregisterView();
                }

                title.setText(nativeBannerAd.getAdvertiserName());
                socialContext.setText(nativeBannerAd.getAdSocialContext());
                callToAction.setText(nativeBannerAd.getAdCallToAction());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeBannerAd, true);
                choicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(title);
                clickableViews.add(callToAction);
                // The whole container is clickable, not only the title and the button.
                clickableViews.add(adContainer);

                nativeBannerAd.registerViewForInteraction(adContainer, adIcon, clickableViews);

                // Shown only after every field is filled and the clicks are registered.
                adContainer.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeBannerAd.loadAd();
    }
}
