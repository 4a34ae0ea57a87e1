package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's stored settings, kept in one SharedPreferences file. load() must run before any
 * getter or setter.
 */
public class AppPrefs {
    public static final String PREFS_NAME = "app_settings";
    public static final long HOUR = 3600000L;

    public Context context;
    public SharedPreferences prefs;

    public AppPrefs(Context context) {
        this.context = context;
    }

    public AppPrefs load() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return this;
    }

    // Login

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    /**
     * Stores the login reply's {name, value} array as the user data and marks the user logged in.
     */
    public void saveLoginValues(JSONArray values) {
        prefs.edit().putString("user_data", values.toString()).putBoolean("logged_in", true).apply();
    }

    public String getUserData() {
        return prefs.getString("user_data", "[]");
    }

    public void setUserData(JSONArray values) {
        prefs.edit().putString("user_data", values.toString()).apply();
    }

    public void logout() {
        prefs.edit().remove("user_data").putBoolean("logged_in", false).apply();
    }

    // Server settings and app config

    /**
     * Keeps the "languages" and "categories" arrays of the settings reply as JSON strings. A reply
     * that is not such an object leaves the stored values as they were.
     */
    public void saveSettings(String reply) {
        try {
            JSONObject object = new JSONObject(reply.trim());
            prefs.edit()
                    .putString("languages", object.getJSONArray("languages").toString())
                    .putString("categories", object.getJSONArray("categories").toString())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Empty until the settings reply has been stored. */
    public String getLanguagesJson() {
        return prefs.getString("languages", "");
    }

    public String getCategoriesJson() {
        return prefs.getString("categories", "");
    }

    /** The app config reply, which also carries update_dialog. */
    public void saveAppConfig(String config) {
        prefs.edit().putString("app_config", config).apply();
    }

    public String getAppConfig() {
        return prefs.getString("app_config", "");
    }

    // Rate prompt

    public boolean isRated() {
        return prefs.getBoolean("rated", false);
    }

    public void setRated() {
        prefs.edit().putBoolean("rated", true).apply();
    }

    /** 0 until the first rate check stores its time. */
    public Long getRateFirstTime() {
        return prefs.getLong("rate_first_time", 0L);
    }

    public void setRateFirstTime(long time) {
        prefs.edit().putLong("rate_first_time", time).apply();
    }

    public int getRateCount() {
        return prefs.getInt("rate_count", 0);
    }

    public void setRateCount(int count) {
        prefs.edit().putInt("rate_count", count).apply();
    }

    public int getRateShowCount() {
        return prefs.getInt("rate_show_count", 0);
    }

    public void setRateShowCount(int count) {
        prefs.edit().putInt("rate_show_count", count).apply();
    }

    // WhatsApp share prompt

    public int getWhatsappCount() {
        return prefs.getInt("whatsapp_count", 0);
    }

    public void setWhatsappCount(int count) {
        prefs.edit().putInt("whatsapp_count", count).apply();
    }

    /** 0 when no waiting period has started. */
    public Long getWhatsappTime() {
        return prefs.getLong("whatsapp_time", 0L);
    }

    public void setWhatsappTime(long time) {
        prefs.edit().putLong("whatsapp_time", time).apply();
    }

    // Permissions, notifications, verification, language

    public boolean isPermissionAsked(String permission) {
        return prefs.getBoolean("asked_" + permission, false);
    }

    public void setPermissionAsked(String permission, boolean asked) {
        prefs.edit().putBoolean("asked_" + permission, asked).apply();
    }

    public boolean isNotificationEnabled() {
        return prefs.getBoolean("notification_enabled", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean("notification_enabled", enabled).apply();
    }

    public boolean isVerified() {
        return prefs.getBoolean("verified", false);
    }

    public void setVerified() {
        prefs.edit().putBoolean("verified", true).apply();
    }

    /** The chosen language id; 0 when none was chosen. */
    public int getLanguageId() {
        return prefs.getInt("language_id", 0);
    }

    public void setLanguageId(int languageId) {
        prefs.edit().putInt("language_id", languageId).apply();
    }

    // Uploads per hour

    /**
     * The uploads of the current clock hour; a count stored in an earlier hour reads as 0.
     */
    public int getUploadCount() {
        if (prefs.getLong("upload_hour", -1L) != System.currentTimeMillis() / HOUR)
            return 0;
        return prefs.getInt("upload_count", 0);
    }

    public void setUploadCount(int count) {
        prefs.edit().putInt("upload_count", count).putLong("upload_hour", System.currentTimeMillis() / HOUR).apply();
    }
}
