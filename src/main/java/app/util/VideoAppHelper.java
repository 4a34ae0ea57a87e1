/*
 * Static helpers shared across the app's screens: screen and unit measures, count formatting,
 * toasts, intent launches for URLs, sharing and the store, and prompt dialogs for rating, sharing,
 * updating and storage permission. Many methods read the app's stored settings through CustomApp.
 * These are either the saved user data, a JSON array of name/value entries, or the app config
 * JSON, and the methods fall back to a default when a key is missing or parsing fails. The rate
 * and share prompts keep their counters and timestamps in those settings, so each call advances
 * state that later calls read. Static state (the last toast, the language id used in request URLs,
 * and the per-category video cache) is shared by every caller.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.CustomApp;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrerix.core.LoginActivity;
import com.facebook.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pojo.ModelLoadingHelper;
import pojo.ModelPromoBanner;
import pojo.ModelVideos;
import pojo.UserModel;

public class VideoAppHelper {

	/**
	 * Shared placeholder video instance; being static and final, every user holds the same object.
	 */
	public static final ModelVideos emptyVideo = new ModelVideos(3);
	/**
	 * Most recent toast, kept so showToast can cancel it before showing the next one.
	 */
	public static Toast toast;
	/**
	 * Language id sent with home, trending and latest requests by buildRequestUrl; callers set it
	 * directly.
	 */
	public static int languageId = 0;
	/**
	 * Per-category video lists filled by cacheVideos and read by getCachedVideos; the map itself
	 * is not synchronized.
	 */
	public static final HashMap<Integer, ArrayList<ModelVideos>> cachedVideos = new HashMap<>();

	/**
	 * The context must be an Activity because it is cast to reach the window manager. On API 17
	 * and up the real metrics include areas such as system bars, while older versions report only
	 * the usable display, so results can differ across versions.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		else
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Same as getScreenHeight but for width, with the same Activity requirement and version split.
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		else
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static final int[] placeholderColors = {
		R.color.placeholder_color_1,
		R.color.placeholder_color_2,
		R.color.placeholder_color_3,
		R.color.placeholder_color_4,
		R.color.placeholder_color_5,
		R.color.placeholder_color_6,
		R.color.placeholder_color_7,
		R.color.placeholder_color_8,
		R.color.placeholder_color_9,
		R.color.placeholder_color_10,
	};

	public static final int[] flowColors = {
		R.color.flow_color_1,
		R.color.flow_color_2,
		R.color.flow_color_3,
		R.color.flow_color_4,
		R.color.flow_color_5,
		R.color.flow_color_6,
		R.color.flow_color_7
	};

	/**
	 * Wraps a non-negative index onto the ten colours, e.g. index 23 gives 23 % 10 = 3, the fourth
	 * colour. Java's % keeps the sign, so a negative index must not be passed.
	 */
	public static int getPlaceholderColor(int index) {
		int idx = index % placeholderColors.length;
		return placeholderColors[idx];
	}

	/**
	 * Wraps the index onto the seven colours, e.g. 9 % 7 = 2, the third; the index must be
	 * non-negative as in getPlaceholderColor.
	 */
	public static int getFlowColor(int index) {
		int idx = index % flowColors.length;
		return flowColors[idx];
	}



	/**
	 * Builds the user from the stored user data, where each array entry holds a "name" key and a
	 * "value". Returns null when not logged in. If parsing fails midway, the model comes back with
	 * whatever fields were read before the error.
	 */
	public static UserModel getLoggedInUser() {
		if (!CustomApp.getInstance().getSettings().isLoggedIn())
			return null;
		String data = CustomApp.getInstance().getSettings().getUserData();
		UserModel userModel = new UserModel();
		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);


				if (jsonObject.getString("name").equals("id"))
					userModel.id = jsonObject.getInt("value");

				else if (jsonObject.getString("name").equals("name"))
					userModel.name = jsonObject.getString("value");

				else if (jsonObject.getString("name").equals("type"))
					jsonObject.getString("value");

				else if (jsonObject.getString("name").equals("token"))
					userModel.key = jsonObject.getString("value");

				else if (jsonObject.getString("name").equals("url"))
					userModel.image = jsonObject.getString("value");
			}
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}
		return userModel;
	}


	/**
	 * Cancelling the previous toast first makes rapid calls replace the message instead of
	 * queueing. A null context is logged and ignored, and any failure while creating or showing is
	 * caught.
	 */
	public static void showToast(final Context context, final String s) {
		Logger.log("myToast","in toast");
		if (context == null){
			Logger.log("myToast","Context is null");
			return;
		}
		try {

			if (toast != null)
				toast.cancel();

			toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
			toast.show();

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates an interstitial from the ads library using the id in string resources and starts
	 * loading it.
	 */
	public static void showInterstitialAd(Context context) {

		Logger.log("MyAds", "Showing Direct");
		new InterstitialAd(context, context.getString(R.string.facebook_interstitial)).loadAd();
	}

	/**
	 * Reads tab_latest.visible from the app config JSON; a missing config, a missing key or a
	 * parse error yields false.
	 */
	public static boolean isLatestTabVisible() {
		boolean result = false;
		try {
			JSONObject configObject = new JSONObject(CustomApp.getInstance().getSettings().getAppConfig());
			JSONObject latestObject = configObject.getJSONObject("tab_latest");
			result = latestObject.getBoolean("visible");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Returns true only when an active network exists and reports itself connected; a null context
	 * or any exception gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;
		if (context == null)
			return false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager.getActiveNetworkInfo() != null &&
				connectivityManager.getActiveNetworkInfo().isConnected()) {
				isConnected = true;
			}
		}
		catch (Exception e) {
			isConnected = false;
		}
		return isConnected;
	}

	/**
	 * Does nothing once the user has rated. After the wait, each call made while fewer than three
	 * dialogs have been shown bumps a call counter, and the dialog appears when that counter
	 * reaches 1, 5 or 10. Example: calls raise the count to 1 (dialog, shown count 1), then 2 to 4
	 * (nothing), 5 (dialog, 2), 6 to 9, and 10 (dialog, 3). From then on the shown count blocks
	 * further counting.
	 */
	public static void checkRateAppPrompt(final Activity activity) {

		AppPrefs settings = CustomApp.getInstance().getSettings();

		if (settings.isRated())
			return;

		Long date = settings.getRateFirstTime();
		// A stored zero means no start time yet, so this call starts the clock and the wait check
		// cannot pass on the same call.
		if (date == 0) {
			date = System.currentTimeMillis();
			settings.setRateFirstTime(date);
		}

		//if user has not rate and date is more than two days
		if (System.currentTimeMillis() >= (date + 172800000)) {
			//set Count
			if (settings.getRateShowCount() < 3) {

				// The counter is raised before being read back, so the first eligible call sees 1
				// and shows the dialog.
				settings.setRateCount(settings.getRateCount() + 1);

				if (settings.getRateCount() == 1 ||
					settings.getRateCount() == 5 ||
					settings.getRateCount() == 10) {

					settings.setRateShowCount(settings.getRateShowCount() + 1);

					showRateAppDialog(activity);
				}
			}
		}
		Logger.log("myRaterCount", "Date long : " + settings.getRateFirstTime());
		Logger.log("myRaterCount", "Threshold : " + settings.getRateShowCount() + "  Count : " + settings.getRateCount());
	}

	/**
	 * Runs only when the app with the hard-coded package is installed and enabled, and shows the
	 * share dialog at most twice. Each showing resets the timer to zero, so the next call restarts
	 * the wait. Example: a call stores now, and a call three days later shows the dialog with the
	 * count at 1. The following call stores a fresh time, three days after that the count reaches
	 * 2, and the method returns early from then on.
	 */
	public static void checkWhatsappSharePrompt(final Activity activity) {

		if (!isAppEnabled(activity, "com.whatsapp"))
			return;
		AppPrefs settings = CustomApp.getInstance().getSettings();

		if (settings.getWhatsappCount() >= 2)
			return;

		Long date = settings.getWhatsappTime();
		if (date == 0) {
			date = System.currentTimeMillis();
			settings.setWhatsappTime(date);
		}

		//if date is more than three days
		if (System.currentTimeMillis() >= (date + 259200000)) {
			settings.setWhatsappTime(0L);
			settings.setWhatsappCount(settings.getWhatsappCount() + 1);
			showShareAppDialog(activity);
		}
	}

	/**
	 * Names the file "<id>_<guessed name>", e.g. id 42 with a guessed name of clip.mp4 gives
	 * "42_clip.mp4" in the videos directory. Returns null when that directory cannot be created;
	 * the file itself is not created here.
	 */
	public static File getVideoFile(ModelVideos video) {
		String fileName = getFileNameFromUrl(video.videoUrl);
		String prefix = video.id + "_";
		String outFileName = prefix + fileName;

		File downloadsDir = getVideosDirectory();
		if (downloadsDir != null) {
			return new File(downloadsDir, outFileName);
		}
		return null;

	}

	/**
	 * Same naming as getVideoFile but placed in the temp directory; null when that directory
	 * cannot be created.
	 */
	public static File getTempVideoFile(ModelVideos video) {
		String fileName = getFileNameFromUrl(video.videoUrl);
		String prefix = video.id + "_";
		String outFileName = prefix + fileName;

		File downloadsDir = getTempDirectory();
		if (downloadsDir != null) {
			return new File(downloadsDir, outFileName);
		}
		return null;

	}

	/**
	 * The first call for a category stores a copy of the given list. Later calls clear and refill
	 * that same list object, so a list obtained earlier from getCachedVideos sees the new
	 * contents.
	 */
	public static void cacheVideos(int category, ArrayList<ModelVideos> videos) {
		if (!cachedVideos.containsKey(category)) {
			ArrayList<ModelVideos> cachedList = new ArrayList<>(videos);
			cachedVideos.put(category, cachedList);
		}
		else {
			ArrayList<ModelVideos> cacheList = cachedVideos.get(category);
			if (cacheList != null) {
				cacheList.clear();
				cacheList.addAll(videos);
				cachedVideos.put(category, cacheList);
			}
		}
	}

	/**
	 * Returns the stored list itself, not a copy, or null when the category was never cached.
	 */
	public static ArrayList<ModelVideos> getCachedVideos(int category) {
		return cachedVideos.get(category);
	}

	/**
	 * Relies on the platform's guess from the URL alone, with no content-disposition or MIME type
	 * given.
	 */
	public static String getFileNameFromUrl(String url) {
		return URLUtil.guessFileName(url, null, null);
	}

	/**
	 * Opens the system chooser with a plain-text share of the app name and share text; any
	 * failure, such as no receiving app, is silently dropped.
	 */
	public static void shareApp(Context context) {
		try {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.appName);
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, CustomApp.shareTextWithLink);
			context.startActivity(Intent.createChooser(sendIntent, "choose one"));

		}
		catch (Exception e) {
		}
	}

	/**
	 * Returns the videos folder under external storage, creating it when absent; null when it did
	 * not exist and mkdirs failed.
	 */
	public static File getVideosDirectory() {

		String downloadsPath = Environment.getExternalStorageDirectory() + File.separator + videosDirName;
		File downloadsDir = new File(downloadsPath);

		if (!downloadsDir.exists() && !downloadsDir.isDirectory()) {
			if (downloadsDir.mkdirs()) {
				return downloadsDir;
			}
			downloadsDir = null;
		}
		return downloadsDir;
	}

	/**
	 * Same as getVideosDirectory for the temp folder; mkdirs also creates the videos folder above
	 * it when needed.
	 */
	public static File getTempDirectory() {

		String downloadsPath = Environment.getExternalStorageDirectory() + File.separator + tempDirName;
		File downloadsDir = new File(downloadsPath);

		if (!downloadsDir.exists() && !downloadsDir.isDirectory()) {
			if (downloadsDir.mkdirs()) {
				return downloadsDir;
			}
			downloadsDir = null;
		}
		return downloadsDir;
	}

	public static final String videosDirName = "Hello Video Status" + File.separator + "Videos";
	/**
	 * The leading dot hides the temp folder from listings that skip dot-files.
	 */
	public static final String tempDirName = videosDirName + File.separator + ".temp";

	/**
	 * Scales by densityDpi / 160, since 160 dpi is the baseline where one dp is one pixel; e.g. 10
	 * dp at 480 dpi gives 30 px. The cast truncates, so 1 dp at 240 dpi gives 1 rather than 1.5.
	 */
	public static int dpToPx(int dp, Context context) {
		int px = (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
		return px;
	}

	/**
	 * start web browser
	 *
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		// A start failure, such as no app for the URL's scheme, is reported with a toast instead
		// of crashing.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
			VideoAppHelper.showToast(context, "Not any app found to handle this operation");
		}
	}

	/**
	 * Reads max_upload_count.count from the app config and falls back to 2 on any missing key or
	 * parse error.
	 */
	public static int getMaxUploadCount() {
		int max = 2;
		try {
			JSONObject configObject = new JSONObject(CustomApp.getInstance().getSettings().getAppConfig());
			JSONObject uploadObject = configObject.getJSONObject("max_upload_count");
			max = uploadObject.getInt("count");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return max;
	}

	/**
	 * Builds a custom dialog from the share layout. Its button dismisses the dialog and sends the
	 * share text to the hard-coded package through a chooser, ignoring any failure.
	 */
	public static void showShareAppDialog(final Activity activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
		LayoutInflater factory = LayoutInflater.from(activity);
		final View view = factory.inflate(R.layout.share_app_dialog, null);

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Clearing the window background lets the inflated layout's own background show instead of
		// the default dialog frame.
		dialog.getWindow()
			.getDecorView()
			.setBackgroundColor(Color.TRANSPARENT);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		View yesBtn = view.findViewById(R.id.txtBntShare);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();

				try {

					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.setPackage("com.whatsapp");
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, CustomApp.appName);
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, CustomApp.shareTextWithLink);
					activity.startActivity(Intent.createChooser(sendIntent, "choose one"));
				}
				catch (Exception e) {
				}

			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Back dismisses the dialog; returning false leaves the key to default handling as
				// well.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * The rate button marks the app rated, which stops checkRateAppPrompt for good, and opens this
	 * app's store page. The exit button only dismisses, so the counters decide later prompts.
	 */
	public static void showRateAppDialog(final Activity activity) {
		final AppPrefs settings = CustomApp.getInstance().getSettings();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialog);
		LayoutInflater factory = LayoutInflater.from(activity);
		final View view = factory.inflate(R.layout.rate_app_dialog, null);

		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.getWindow()
			.getDecorView()
			.setBackgroundColor(Color.TRANSPARENT);
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		View yesBtn = view.findViewById(R.id.txtBntRate);
		View noBtn = view.findViewById(R.id.txtBtnExit);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();

				settings.setRated();
				openOwnPlayStore(activity);
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Shortens a count with a unit suffix and at most one decimal. Example: 1234 floors to the
	 * 1000 "k" entry and 1234 / 100 = 12; since 1.2 is not whole, the result is "1.2k". For 15000
	 * the value is 150, which is not under 100, so the output is "15k". For 1000 the value is 10,
	 * a whole 1.0, so the output is "1k".
	 */
	public static String formatCount(long count) {
		// Negating Long.MIN_VALUE overflows back to itself, so it is nudged up by one before the
		// sign is stripped.
		if (count == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
		if (count < 0) return "-" + formatCount(-count);
		// Values under 1000 have no floor entry in the suffix map, so they must return before the
		// lookup.
		if (count < 1000) return Long.toString(count); //deal with easy case

		Map.Entry<Long, String> e = unitSuffixes.floorEntry(count);
		Long divideBy = e.getKey();
		String suffix = e.getValue();

		// Dividing by a tenth of the unit keeps one extra digit; integer division truncates, so
		// 1999 shows as "1.9k".
		long truncated = count / (divideBy / 10); //the number part of the output times 10
		// A decimal is shown only below 10 units and only when the tenths digit is non-zero.
		boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
		return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
	}

	/**
	 * floorEntry on this map picks the largest threshold not above the count; the static block
	 * fills it when the class loads.
	 */
	public static final NavigableMap<Long, String> unitSuffixes = new TreeMap<Long, String>();

	static {
		unitSuffixes.put(1_000L, "k");
		unitSuffixes.put(1_000_000L, "M");
		unitSuffixes.put(1_000_000_000L, "G");
		unitSuffixes.put(1_000_000_000_000L, "T");
		unitSuffixes.put(1_000_000_000_000_000L, "P");
		unitSuffixes.put(1_000_000_000_000_000_000L, "E");
	}

	/**
	 * Like openUrl, but also grants the receiving app read access to the URI, which matters for
	 * this app's own content URIs.
	 */
	public static void openExternalUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
			VideoAppHelper.showToast(context, "Not any app found to handle this operation");
		}
	}

	/**
	 * Reads promo_banner.visible from the app config; false on any missing key or parse error.
	 */
	public static boolean isPromoBannerVisible() {
		boolean result = false;
		try {
			JSONObject configObject = new JSONObject(CustomApp.getInstance().getSettings().getAppConfig());
			JSONObject bannerObject = configObject.getJSONObject("promo_banner");
			result = bannerObject.getBoolean("visible");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Opens the store app's page for the package and falls back to the web page when no app
	 * handles the market scheme; the fallback launch is not caught. From Lollipop on, NEW_DOCUMENT
	 * with MULTIPLE_TASK gives the store its own recents entry, while older versions use NEW_TASK
	 * with CLEAR_TASK. NO_HISTORY keeps the page off the back stack once left.
	 */
	public static void openPlayStore(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		}
		else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException anf) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	/**
	 * If any of the five keys is missing, the whole result is null, so callers never get a
	 * half-filled banner.
	 */
	public static ModelPromoBanner getPromoBanner() {
		ModelPromoBanner promoBanner = null;
		try {
			JSONObject configObject = new JSONObject(CustomApp.getInstance().getSettings().getAppConfig());
			JSONObject bannerObject = configObject.getJSONObject("promo_banner");
			promoBanner = new ModelPromoBanner();
			promoBanner.imageUrl = bannerObject.getString("appIcon");
			promoBanner.title = bannerObject.getString("title");
			promoBanner.description = bannerObject.getString("desc");
			promoBanner.storeLink = bannerObject.getString("storeLink");
			promoBanner.backgroundColor = bannerObject.getString("color");
		}
		catch (Exception e) {
			e.printStackTrace();
			promoBanner = null;
		}
		return promoBanner;
	}

	/**
	 * A throwaway view stands in when nothing has focus, so the window-token call has an object to
	 * use.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		View view = activity.getCurrentFocus();
		if (view == null)
			view = new View(activity);

		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Returns true when logged in. Otherwise it opens the login screen sliding up from the bottom
	 * and returns false, so the caller should stop the guarded action.
	 */
	public static boolean requireLogin(Activity activity) {
		if (!CustomApp.getInstance().getSettings().isLoggedIn()) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			activity.overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
			return false;
		}
		return true;
	}

	/**
	 * Same launch and fallback logic as openPlayStore, using this app's own package.
	 */
	public static void openOwnPlayStore(Context context) {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		}
		else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException anf) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
		}
	}

	/**
	 * Rewrites the "value" of the "name" and "url" entries and saves the array back; absent
	 * entries are not added. If parsing fails, nothing is saved.
	 */
	public static void updateUserInfo(String name, String newProfileUrl) {
		String data = CustomApp.getInstance().getSettings().getUserData();
		try {
			JSONArray jArray = new JSONArray(data);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);

				if (jsonObject.getString("name").equals("name"))
					jsonObject.put("value", name);

				else if (jsonObject.getString("name").equals("url"))
					jsonObject.put("value", newProfileUrl);
			}
			Logger.log("MyUpdatedUser", jArray.toString());
			CustomApp.getInstance().getSettings().setUserData(jArray);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Maps a request type to an API URL for the page. Types 3 and 6 use the logged-in user's id
	 * and stay empty when no one is logged in, and unlisted types return the empty string. Type 1
	 * also puts languageId into the helper's params, creating them if needed, so they keep it on
	 * later calls.
	 */
	public static String buildRequestUrl(int requestType, ModelLoadingHelper loadingHelper) {
		String url = "";
		if (requestType == 1) {
			if (loadingHelper.params == null) {
				loadingHelper.params = new RequestParams();
			}
			loadingHelper.params.put("languageId", languageId);
			url = ApiClient.getHomeUrl(loadingHelper.page);
		}
		else if (requestType == 10) {
			url = ApiClient.getTrendingUrl(loadingHelper.page, languageId);
		}
		else if (requestType == 2) {
			url = ApiClient.getLatestUrl(loadingHelper.page, languageId);
		}
		else if (requestType == 3) {
			UserModel me = VideoAppHelper.getLoggedInUser();
			if (me != null)
				url = ApiClient.getUserVideosUrl(loadingHelper.page, me.id);
		}
		else if (requestType == 4) {
			url = ApiClient.getUserVideosUrl(loadingHelper.page, loadingHelper.userId);
		}
		else if (requestType == 6) {
			UserModel me = VideoAppHelper.getLoggedInUser();
			if (me != null)
				url = ApiClient.getUserLikedUrl(loadingHelper.page, me.id);
		}
		else if (requestType == 7) {
			url = ApiClient.getTagUrl(loadingHelper.page, loadingHelper.tag);
		}
		else if (requestType == 8) {
			url = ApiClient.getCategoryUrl(loadingHelper.page, loadingHelper.categoryId);
		}
		return url;
	}

	/**
	 * Throws JSONException when update_dialog or any of its four keys is missing, and shows
	 * nothing unless the store version code is higher. "none" shows nothing, "force" shows only
	 * Update and cannot be cancelled, and "normal" adds Cancel and is cancelable. Any other type
	 * returns, and an empty package falls back to this app's own.
	 */
	public static void showUpdateDialog(final Activity activity, String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		int storeVersionCode = jsonObject.getJSONObject("update_dialog").getInt("store_version_code");
		String type = jsonObject.getJSONObject("update_dialog").getString("type");
		String storeLink = jsonObject.getJSONObject("update_dialog").getString("package");
		String message = jsonObject.getJSONObject("update_dialog").getString("message");
		if (TextUtils.isEmpty(storeLink))
			storeLink = activity.getPackageName();
		// 1 is the version code of this build
		if (1 < storeVersionCode) {
			Logger.log("myDialog", "in condition");
			if (!type.equalsIgnoreCase("none")) {
				boolean cancelable = false;
				if (type.equalsIgnoreCase("force")) {
					cancelable = false;
				}
				else if (type.equalsIgnoreCase("normal")) {
					cancelable = true;
				}
				else {
					return;

				}
				Logger.log("myDialog", "create dialog");
				if (TextUtils.isEmpty(message))
					message = "New version of app available on play store please update for more interesting features.!";
				// These copies exist because the anonymous listeners can only capture effectively
				// final locals, and the originals are reassigned.
				boolean finalCancelable = cancelable;
				String finalStoreLink = storeLink;
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(finalCancelable);
				builder.setTitle("Update");
				builder.setMessage(message);
				builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VideoAppHelper.openPlayStore(activity, finalStoreLink);
						// After sending the user to the store, finishAffinity closes this activity
						// and those below it in the task with the same affinity.
						activity.finishAffinity();
					}
				});
				if (finalCancelable) {
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				builder.show();
			}
		}
	}

	/**
	 * Returns true when writing is already allowed, including below Marshmallow where permissions
	 * are granted at install. Otherwise it starts one of three flows and returns false, so the
	 * caller must wait for the permission result. With a rationale it explains and then requests,
	 * and on the first ask it requests directly. When asked before with no rationale offered, it
	 * sends the user to the app's settings page instead.
	 */
	public static boolean checkStoragePermission(final Activity activity, final int requestCode) {

		final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

		/* android 6+ apis */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			boolean granted = ContextCompat.checkSelfPermission(activity, permission)
				== PackageManager.PERMISSION_GRANTED;

			if (!granted) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Need Storage Permission");
					builder.setMessage("This app needs storage permission.");
					builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							ActivityCompat.requestPermissions(activity, new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, requestCode);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.show();
				}
				else {
					if (!CustomApp.getInstance().getSettings().isPermissionAsked(permission)) {
						ActivityCompat.requestPermissions(activity, new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE
						}, requestCode);
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Need Storage Permission");
						builder.setMessage("This app needs storage permission.");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
								intent.setData(uri);
								activity.startActivity(intent);
								showToast(activity, "Go to Permissions to Grant Storage");
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					}
				}
				// Recorded on every denied path, so a later call without a rationale takes the
				// settings flow.
				CustomApp.getInstance().getSettings().setPermissionAsked(permission, true);
				return false;
			}
			else {
				return true;
			}
		}
		else {
			/* older versions */
			return true;
		}
	}

	/**
	 * True only for category ids 3, 4 and 5.
	 */
	public static boolean isSpecialCategory(int categoryId) {
		return categoryId == 3 ||
			categoryId == 4 ||
			categoryId == 5;
	}

	/**
	 * False when the package is not installed; otherwise the package's enabled flag, so an
	 * installed but disabled app also gives false.
	 */
	public static boolean isAppEnabled(Context context, String packageName) {
		ApplicationInfo ai;
		try {
			ai = context.getPackageManager().getApplicationInfo(packageName, 0);
		}
		catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return ai.enabled;
	}
}
