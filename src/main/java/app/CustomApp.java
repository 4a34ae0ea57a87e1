/*
 * Sets up process-wide state when the Android application starts and shares it through static
 * fields and the `instance` singleton. `onCreate` first registers itself and configures the video
 * player and the ad and analytics SDKs. It then loads `AppPrefs` and copies native-library values
 * into the static URL and key strings. After that it fires asynchronous requests whose callbacks
 * write into those prefs, and builds the ad loaders. `nextAd` and `nextNativeAd` serve their lists
 * round-robin, and the listener lists are created on first use.
 */
package app;

import androidx.multidex.MultiDexApplication;

import cn.jzvd.JZVideoPlayer;

import com.appnext.base.Appnext;
import com.appnext.nativeads.NativeAd;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeBannerAd;
import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import cn.jzvd.JZMediaSystem;

import app.videos.model.TextFields;

import org.json.JSONObject;

import app.util.AdConfig;
import app.util.ApiClient;
import app.util.AppPrefs;
import app.util.Logger;

import com.loopj.android.http.TextHttpResponseHandler;
import com.facebook.FacebookSdk;

public class CustomApp extends MultiDexApplication {
    /**
     * Read only through `nextAd`, whose counter `adIndex` only grows and is reduced modulo the
     * list size on each read.
     */
    public ArrayList<TextFields> ads = new ArrayList<>();
    public int adIndex = 0;
    public AdConfig adsLoader;
    public NativeBannerAd bannerAd;
    public AdConfig landscapeAdsLoader;
    public ArrayList<AdListener> listeners;
    public ArrayList<NativeAd> nativeAds;
    public int nativeIndex;
    public ArrayList<AdListener> otherListeners;
    public AppPrefs settings;
    /**
     * Set in `onCreate`, so `getInstance` returns null until the application object has been
     * created.
     */
    public static CustomApp instance = null;
    /**
     * These start empty (`shareText` and `shareTextWithLink` start null) and are overwritten in
     * `onCreate`, so code reading them earlier sees the initial values.
     */
    public static String domain = "";
    public static String apiUrl = "";
    public static String shareText;
    public static String serverKey = "";
    public static String updateUrl = "";
    public static String shareTextWithLink;
    public static String appName = "Hello Video Status";

    public interface AdListener {
    }

    // Values supplied by native-lib.
    public static native String get();

    /**
     * Its result is the URL that `verifyStatus` posts to.
     */
    public static native String getCount();

    /**
     * Becomes `domain`, from which `apiUrl` is built.
     */
    public static native String getDo();

    public static native String getPri();

    public static native String getStandard();

    /**
     * Stored into `serverKey`.
     */
    public static native String getT();

    public static native String getTerm();

    /**
     * Stored into `updateUrl`.
     */
    public static native String getUpd();

    public CustomApp() {
        this.nativeIndex = 0;
        this.nativeAds = new ArrayList<>();
    }

    public final void initPlaceholder() {
    }

    static {
        // Runs at class initialization, so the library is loaded before `onCreate` or anything
        // else can call a native method.
        System.loadLibrary("native-lib");
    }

    /**
     * Static accessor used by the anonymous handler in `verifyStatus`; it returns the same object
     * as `getSettings`.
     */
    public static AppPrefs settingsOf(CustomApp app) {
        return app.settings;
    }

    public static synchronized CustomApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so anything reached during the rest of startup can already use
        // `getInstance`.
        instance = this;
        JZVideoPlayer.setMediaInterface(new JZMediaSystem());
        JZVideoPlayer.SAVE_PROGRESS = false;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Appnext.init(this);
        // The prefs must be built and loaded before `fetchSettings`, `fetchAppConfig` and
        // `verifyStatus`, since their callbacks write into them and `verifyStatus` reads
        // `isVerified` right away.
        this.settings = new AppPrefs(this);
        this.settings.load();
        get();
        domain = getDo();
        serverKey = getT();
        // Plain concatenation, so `domain` must end with a slash: a domain of `"d/"` gives
        // `"d/api/"`.
        apiUrl = domain + "api/";
        updateUrl = getUpd();
        // Same message as `shareText` plus a referrer query parameter whose value is
        // percent-encoded, `%3D` standing for `=`.
        shareTextWithLink = "WhatsApp Status Lover? Get Unique collection of all type of Video Status.\n\nAvailable on Play Store: https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3DappShare";
        shareText = "WhatsApp Status Lover? Get Unique collection of all type of Video Status.\n\nAvailable on Play Store: https://play.google.com/store/apps/details?id=" + getPackageName();
        AdSettings.addTestDevice("TEST_DEVICE_HASH_1");
        // Both fetches are asynchronous: `onCreate` returns before any reply, and the order of
        // their callbacks is not fixed.
        fetchSettings();
        fetchAppConfig();
        initPlaceholder();
        initAds();
        initLandscapeAds();
        initBannerAd();
        verifyStatus();
        AdSettings.addTestDevice("TEST_DEVICE_HASH_2");
    }

    public void fetchSettings() {
        ApiClient.get(ApiClient.getSettingsUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response body is handed over unparsed; `AppPrefs` decides how to store it.
                CustomApp.this.getSettings().saveSettings(responseString);
                Logger.log("MYLnau", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only printed, so the prefs keep whatever `load()` restored.
                throwable.printStackTrace();
            }
        });
    }

    public void fetchAppConfig() {
        ApiClient.get(ApiClient.getAppConfigUrl(), null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CustomApp.this.getSettings().saveAppConfig(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public AppPrefs getSettings() {
        return this.settings;
    }

    public final void initLandscapeAds() {
        this.landscapeAdsLoader = new AdConfig(this, getString(R.string.facebook_native_landscape_details_as_details_list), 5);
    }

    public final void initAds() {
        this.adsLoader = new AdConfig(this, getString(R.string.facebook_native_ads_list), 5);
    }

    public void initBannerAd() {
        this.bannerAd = new NativeBannerAd(getApplicationContext(), getString(R.string.facebook_native_banner_details));
    }

    public NativeAd nextNativeAd() {
        if (this.nativeAds.size() == 0) {
            return null;
        }
        // The index is read, then incremented, then wrapped: with 3 ads, successive calls return
        // elements 0, 1, 2, 0. An empty list returns null and leaves the index untouched.
        return this.nativeAds.get(this.nativeIndex++ % this.nativeAds.size());
    }

    public TextFields nextAd() {
        if (this.ads.size() == 0) {
            return null;
        }
        // Same round-robin as `nextNativeAd`, with its own counter, so the two sequences advance
        // independently.
        return this.ads.get(this.adIndex++ % this.ads.size());
    }

    public void addAdListener(AdListener adListener) {
        // Created lazily, so `listeners` stays null until the first add and readers must allow for
        // that; the same listener can be added twice.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(adListener);
    }

    public void addOtherListener(AdListener adListener) {
        // Same lazy creation as `addAdListener`, kept in a separate list.
        if (this.otherListeners == null) {
            this.otherListeners = new ArrayList<>();
        }
        this.otherListeners.add(adListener);
    }

    // Skipped once the server has confirmed the status; a true "status" reply marks it in the settings.
    public final void verifyStatus() {
        // Checked synchronously before any request, so once verified no network call is made at
        // startup.
        if (this.settings.isVerified()) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        // The native `get()` value is sent as the form field `"oklol"`.
        requestParams.put("oklol", get());
        ApiClient.client.post(getCount(), requestParams, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String str, Throwable th) {
                th.printStackTrace();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String str) {
                try {
                    // A body that is not JSON, or lacks a boolean `"status"`, throws into the
                    // catch below and leaves the flag unset, so the check repeats on the next
                    // start.
                    if (new JSONObject(str).getBoolean("status")) {
                        settingsOf(CustomApp.this).setVerified();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
