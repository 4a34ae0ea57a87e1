/*
 * Robolectric tests of the main activity and some standalone pieces: bottom-tab switching and
 * login gates, the double-back exit, the rate and share prompts at start-up, the ad counter that
 * list taps advance, the house ad screen and the IResultReceiver binder stub and proxy. The main
 * looper's clock only moves when idle advances it, so every timed step below is an explicit idle.
 * A login is made by saving login values in settings and pausing and resuming the activity.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.InterstitialAmazonActivity;
import com.belrerix.core.LoginActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.UploadVideoActivity;
import com.belrerix.core.VDODet;
import com.ncrypt.helo.video.status.R;

import adapter.banner.NativeBannerHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.ExploreFragment;
import app.fragments.ProfileFragment;
import app.resultreceiver.IResultReceiver;
import app.util.AppPrefs;
import app.videos.model.TextFields;

public class MainScreenTest extends AppTest {

    /**
     * Runs every main-looper task due within ms of fake time; timed behaviour such as the
     * back-press window depends on this amount.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so a second call
     * will not see the same start again; returns null when nothing was started.
     */
    static String started(android.app.Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Checks hide/show tab switching, that signed-out users are sent to login, the tabs after a
     * login, the two-press exit and that ad listeners are removed on destroy.
     */
    @Test
    public void tabsLoginGatesAndDoubleBack() throws Exception {
        ActivityController<Sure> controller = Robolectric.buildActivity(Sure.class).setup();
        Sure sure = controller.get();
        FragmentManager fm = sure.getSupportFragmentManager();
        int selected = ContextCompat.getColor(sure, R.color.selected_tab_color);

        sure.findViewById(R.id.layoutTabPopular).performClick();
        idle(300);
        Fragment explore = fm.findFragmentByTag(Sure.getTagExplore());
        // Switching tabs hides the home fragment rather than removing it, and the explore label
        // takes the selected colour.
        assertTrue(explore instanceof ExploreFragment && explore.isVisible() && fm.findFragmentByTag(Sure.getTagHome()).isHidden());
        assertEquals(selected, ((TextView) sure.findViewById(R.id.txtTabSearch)).getCurrentTextColor());
        sure.findViewById(R.id.layoutTabHome).performClick();
        idle(300);
        assertTrue(explore.isHidden() && fm.findFragmentByTag(Sure.getTagHome()).isVisible());
        sure.findViewById(R.id.layoutTabPopular).performClick();
        idle(300);
        assertTrue(explore.isVisible() && fm.findFragmentByTag(Sure.getTagHome()).isHidden());
        // Exactly two fragments with tags ending in "_f" after returning to explore show that the
        // existing explore fragment was shown again and not added a second time.
        assertEquals(2, fm.getFragments().stream().filter(f -> f.getTag().endsWith("_f")).count()); // not re-added

        // While signed out, each of these three tabs only starts LoginActivity and adds no
        // fragment.
        for (int tab : new int[]{R.id.layoutTabFollow, R.id.layoutTabProfile, R.id.layoutTabUpload}) {
            sure.findViewById(tab).performClick();
            idle(300);
            assertEquals(LoginActivity.class.getName(), started(sure));
        }
        assertNull(fm.findFragmentByTag(Sure.getTagFollow()));
        assertNull(fm.findFragmentByTag(Sure.getTagProfile()));
        assertTrue(explore.isVisible()); // the current tab stays, highlighted
        assertEquals(selected, ((TextView) sure.findViewById(R.id.txtTabSearch)).getCurrentTextColor());

        // Login values are stored as name/value pairs with an avatar URL on the stub server.
        // Pausing and resuming lets the activity pick up the stored user.
        CustomApp.getInstance().getSettings().saveLoginValues(new JSONArray("[{\"name\":\"id\",\"value\":1},"
                + "{\"name\":\"name\",\"value\":\"Asha Rao\"},{\"name\":\"token\",\"value\":\"tok-asha-1\"},"
                + "{\"name\":\"url\",\"value\":\"" + server.domain() + "media/avatar1.png\"}]"));
        controller.pause().resume();
        View icon = sure.findViewById(R.id.imgTabProfile);
        // Top padding on the profile icon marks a loaded picture; each poll idles because image
        // loading posts its result to the main looper.
        waitFor(() -> { // the stored user's picture has loaded
            idle(50);
            return icon.getPaddingTop() > 0;
        });
        sure.findViewById(R.id.layoutTabUpload).performClick();
        assertEquals(UploadVideoActivity.class.getName(), started(sure));
        sure.findViewById(R.id.layoutTabProfile).performClick();
        idle(300);
        assertTrue(fm.findFragmentByTag(Sure.getTagProfile()) instanceof ProfileFragment);
        assertEquals(selected, ((TextView) sure.findViewById(R.id.txtTabProfile)).getCurrentTextColor());

        // The first press only shows the toast. After 2100 ms the next press counts as a first
        // press again, so the activity stays; the third press comes right after it and finishes
        // the activity.
        sure.onBackPressed();
        assertEquals("Tap again to exit", ShadowToast.getTextOfLatestToast());
        idle(2100);
        sure.onBackPressed();
        assertFalse(sure.isFinishing());
        sure.onBackPressed();
        assertTrue(sure.isFinishing());
        controller.pause().stop().destroy(); // the lists' ad listeners go with their views
        assertTrue(CustomApp.getInstance().listeners.isEmpty());
    }

    /**
     * The rate prompt's first time is set three days back and the last share four days back, with
     * a messaging app installed. Start-up then shows two dialogs: the rate prompt at index 0 and
     * the share prompt at index 1.
     */
    @Test
    public void ratePromptAndWhatsappShareOnSureStart() {
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        prefs.setRateFirstTime(System.currentTimeMillis() - 3 * AppRulesTest.DAY);
        prefs.setWhatsappTime(System.currentTimeMillis() - 4 * AppRulesTest.DAY);
        AppRulesTest.installWhatsapp();

        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        shown.get(1).findViewById(R.id.txtBntShare).performClick();
        // Share opens a chooser whose wrapped intent targets the messaging app's package with the
        // app's share text.
        Intent share = shadowOf(sure).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(CustomApp.shareTextWithLink, share.getStringExtra(Intent.EXTRA_TEXT));

        shown.get(0).findViewById(R.id.txtBntRate).performClick();
        assertEquals("market://details?id=" + sure.getPackageName(), shadowOf(sure).getNextStartedActivity().getDataString());
        // Rating opens the store page for this package and records the app as rated, so the second
        // start below adds no dialogs.
        assertTrue(prefs.isRated());
        Robolectric.buildActivity(Sure.class).setup();
        assertEquals(2, ShadowDialog.getShownDialogs().size()); // neither prompt again on the next start
    }

    /**
     * Two list taps both open VDODet, including the ad turn, because no ad is loaded. Four more
     * ticks then find the next ad turn, and the ad loader and a native banner row are checked with
     * nothing loaded.
     */
    @Test
    public void listTapsTickAdCounterAndOpenVideosWithoutLoadedAds() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        waitFor(() -> {
            RecyclerView list = sure.findViewById(R.id.recyclerViewVideoList);
            return list != null && list.getChildCount() > 1;
        });
        RecyclerView list = sure.findViewById(R.id.recyclerViewVideoList);
        for (int i = 0; i < 2; i++) { // the 2nd tap is an ad turn: no ad loaded, so the video opens
            list.getChildAt(i).performClick();
            Intent open = shadowOf(sure).getNextStartedActivity();
            assertEquals(VDODet.class.getName(), open.getComponent().getClassName());
            assertEquals(i, open.getIntExtra("position", -1));
        }
        List<Boolean> ticks = new ArrayList<>(); // the taps ticked twice: the 6th tick is the next ad turn
        for (int i = 0; i < 4; i++) ticks.add(sure.tickAdCounter());
        assertEquals(List.of(false, false, false, true), ticks);

        CustomApp app = CustomApp.getInstance();
        // The loader holds five ad entries, none loaded, so it hands out no native ad.
        assertEquals(5, app.adsLoader.ads.size());
        assertFalse(app.adsLoader.isLoaded());
        assertNull(app.adsLoader.nextNativeAd());

        // A banner holder built on a details row keeps its ad container invisible one second
        // later, because its ad never loads.
        View row = sure.getLayoutInflater().inflate(R.layout.list_item_details, null);
        NativeBannerHolder holder = new NativeBannerHolder(row, sure.getString(R.string.facebook_native_banner_details));
        idle(1000);
        assertEquals(View.INVISIBLE, holder.adContainer.getVisibility());
        assertFalse(holder.nativeBannerAd.isAdLoaded());
    }

    /**
     * With no house ad entries the activity finishes at once. With one entry it shows the entry's
     * text and image, and both the call-to-action button and the whole layout open the entry's
     * click URL.
     */
    @Test
    public void houseAdShowsEntryAndOpensLinkOrClosesWithout() {
        assertTrue(Robolectric.buildActivity(InterstitialAmazonActivity.class).setup().get().isFinishing());

        TextFields ad = new TextFields();
        ad.title = "Frames";
        ad.description = "For photos";
        ad.price = "Free";
        ad.callToAction = "Get";
        ad.clickUrl = "https://example.com/frames";
        ad.imageUrl = server.domain() + "media/promo.png";
        CustomApp.getInstance().ads.add(ad);
        InterstitialAmazonActivity house = Robolectric.buildActivity(InterstitialAmazonActivity.class).setup().get();
        assertFalse(house.isFinishing());
        assertEquals("Frames|For photos|Free|Get", house.titleText.getText() + "|" + house.descText.getText() + "|"
                + house.priceText.getText() + "|" + house.ctaButton.getText());
        waitFor(() -> { // the entry's image (Picasso's layout wait and batching run on the clock)
            idle(50);
            return house.adImage.getDrawable() instanceof BitmapDrawable;
        });
        house.ctaButton.performClick();
        assertEquals(ad.clickUrl, shadowOf(house).getNextStartedActivity().getDataString());
        house.layout.performClick();
        assertEquals(ad.clickUrl, shadowOf(house).getNextStartedActivity().getDataString());
    }

    /**
     * Checks both IResultReceiver paths: a local stub, which asInterface returns as itself, and a
     * Proxy over a separate Binder.
     */
    @Test
    public void resultReceiverGetsCodeAndBundleLocallyAndThroughProxy() throws Exception {
        List<String> got = new ArrayList<>();
        IResultReceiver.Stub receiver = new IResultReceiver.Stub() {
            @Override
            public void send(int code, Bundle bundle) {
                got.add(code + ":" + (bundle == null ? null : bundle.getString("k")));
            }
        };
        // A plain Binder has no local interface attached, so asInterface wraps it in a Proxy. The
        // Proxy writes the code and bundle into a Parcel and calls transact, and forwarding that
        // to the stub makes the stub read them back, which tests both halves of the marshalling.
        Binder remote = new Binder() { // not local: asInterface gives a Proxy
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return receiver.transact(code, data, reply, flags);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        IResultReceiver.Stub.asInterface(receiver).send(1, bundle);
        IResultReceiver proxy = IResultReceiver.Stub.asInterface(remote);
        assertTrue(proxy instanceof IResultReceiver.Stub.Proxy);
        proxy.send(2, bundle);
        // A null bundle must also arrive as null, not as an empty bundle.
        proxy.send(3, null);
        assertEquals(List.of("1:v", "2:v", "3:null"), got);
    }
}
