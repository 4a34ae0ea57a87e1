package app.util;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;

/**
 * Loads count Facebook native ads for one placement and serves the loaded ones round-robin.
 * adNetwork: 1 = no ads, 2 = AppNext, 3 = Facebook.
 */
public class AdConfig {
    public int adNetwork = 3;
    public final ArrayList<NativeAd> ads = new ArrayList<>();
    public final ArrayList<NativeAd> loadedAds = new ArrayList<>();
    public int nextIndex = 0;

    public AdConfig(Context context, String placementId, int count) {
        for (int i = 0; i < count; i++) {
            final NativeAd nativeAd = new NativeAd(context, placementId);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.log("AdConfig", "native ad failed: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (!loadedAds.contains(nativeAd))
                        loadedAds.add(nativeAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            ads.add(nativeAd);
            nativeAd.loadAd();
        }
    }

    public boolean isLoaded() {
        return !loadedAds.isEmpty();
    }

    /**
     * The loaded ads in turn (0, 1, 2, 0 ...); null while none has loaded.
     */
    public NativeAd nextNativeAd() {
        if (loadedAds.isEmpty())
            return null;
        return loadedAds.get(nextIndex++ % loadedAds.size());
    }
}
