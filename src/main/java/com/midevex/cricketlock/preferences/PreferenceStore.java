/*
 * A single shared wrapper around one private SharedPreferences file that holds the lock screen's
 * settings, URLs, liveness timestamps and dismissed notifications. The instance is created when
 * the class loads, so the application object must already exist by then. Getters return a fixed
 * default when a key is absent, and setters commit synchronously. Three update methods keep an
 * in-memory copy so they can skip a repeated write. Dismissed notifications live in one
 * comma-separated string: addDismissed appends to it, getDismissed splits it, and
 * filterDismissedNotifications both filters against it and rewrites it.
 */
package com.midevex.cricketlock.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;

import com.midevex.cricketlock.LockApplication;
import com.midevex.cricketlock.R;

import java.util.ArrayList;

public class PreferenceStore {

    private static PreferenceStore instance;
    /**
     * Evaluated once at class load; getResourceName gives the "package:type/entry" form of the
     * bundled drawable, which getBackgroundUrl returns when no URL is stored.
     */
    private static final String defaultBackground =
            LockApplication.getInstance()
                    .getResources()
                    .getResourceName(R.drawable.cricket);
    private SharedPreferences prefs;

    /**
     * These stay null until the matching update method first runs, so that first call always
     * writes; afterwards they hold the last value written through this object, not necessarily
     * what is stored.
     */
    private Boolean displayTutorialCache = null;
    private Boolean firstTimeCache = null;
    private Boolean displayTutorial2Cache = null;

    static {
        // Runs after defaultBackground is set, since static initializers run in text order.
        instance = new PreferenceStore();
    }

    protected PreferenceStore() {
        prefs = LockApplication.getInstance().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance() {
        return instance;
    }

    // Drops dismissed notifications and keeps only the dismissed entries that still match a notification.
    public ArrayList<StatusBarNotification> filterDismissedNotifications(StatusBarNotification[] list) {
        // Null when nothing is stored, so the first branch handles both a missing and an empty
        // list.
        String[] dismissed = getDismissed();
        ArrayList<StatusBarNotification> result = new ArrayList<StatusBarNotification>();
        SharedPreferences.Editor editor = prefs.edit();
        // Collects only the stored entries that match a current notification; it becomes the new
        // stored list.
        StringBuilder builder = new StringBuilder();
        // With nothing dismissed, every notification passes and the builder stays empty, so the
        // stored list is rewritten as an empty string.
        if (dismissed == null || dismissed.length <= 0) {
            for (StatusBarNotification sbn : list) {
                result.add(sbn);
            }
        } else {
            boolean isDismissed;
            for (StatusBarNotification sbn : list) {
                isDismissed = false;
                // If getKey throws, matching falls back to this fixed prefix joined with the
                // notification text.
                String key = "error";
                try {
                    key = sbn.getKey();
                } catch (RuntimeException e) {
                }
                for (String dis : dismissed) {
                    // An entry is the key concatenated with the "android.text" extra, e.g. key
                    // "k1" and text "Hi" give "k1Hi"; a missing text extra becomes the string
                    // "null" in the concatenation.
                    if (dis.equals(key + sbn.getNotification().extras.getString("android.text"))) {
                        isDismissed = true;
                        // An entry matched by several notifications is appended once per match.
                        builder.append(dis);
                        builder.append(",");
                    }
                }
                if (!isDismissed) {
                    result.add(sbn);
                }
            }
        }
        // Replaces the whole stored list, so entries whose notification is no longer in the array
        // are dropped.
        editor.putString("dismissed", builder.toString());
        // commit writes synchronously and returns a success flag that the setters here ignore.
        editor.commit();
        return result;
    }

    public void setAliveFirebaseCounter(int aliveFirebaseCounter) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("is_alive_firebase_counter", aliveFirebaseCounter);
        editor.commit();
    }

    public void setAlive(long alive) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("is_alive", alive);
        editor.commit();
    }

    public void setClickedOnStartupPermission(boolean clicked) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("clicked_on_startup_permission", clicked);
        editor.commit();
    }

    public void setAliveFirebase(long aliveFirebase) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("is_alive_firebase", aliveFirebase);
        editor.commit();
    }

    public void setEnablePaging(boolean paging) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("enable_paging", paging);
        editor.commit();
    }

    public boolean isEnableLock() {
        return prefs.getBoolean("enable_lock", true);
    }

    public void setWebviewRefresh(long webviewRefresh) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("webview_refresh", webviewRefresh);
        editor.commit();
    }

    public void setBackgroundAngular(boolean backgroundAngular) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("background_angular", backgroundAngular);
        editor.commit();
    }

    public boolean isClickedOnStartupPermission() {
        return prefs.getBoolean("clicked_on_startup_permission", false);
    }

    public void setButtonLayout(String layout) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("button_layout", layout);
        editor.commit();
    }

    public boolean isEnablePaging() {
        return prefs.getBoolean("enable_paging", true);
    }

    /**
     * Returns false and writes nothing when the value equals the cached one; otherwise stores it
     * and returns true. The comparison unboxes the cache, which is safe because of the null check
     * before it.
     */
    public boolean updateDisplayTutorial(boolean displayTutorial) {
        if (displayTutorialCache != null && displayTutorialCache == displayTutorial) {
            return false;
        }
        displayTutorialCache = displayTutorial;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("display_tutorial", (displayTutorial));
        editor.commit();
        return true;
    }

    public boolean updateDisplayTutorial2(boolean displayTutorial) {
        if (displayTutorial2Cache != null && displayTutorial2Cache == displayTutorial) {
            return false;
        }
        displayTutorial2Cache = displayTutorial;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("display_tutorial2", (displayTutorial));
        editor.commit();
        return true;
    }

    public void setUniqueId(String uniqueId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("unique_id", (uniqueId));
        editor.commit();
    }

    public void setDisplayStoragePermission(boolean displayPermission) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("display_storage_permission", (displayPermission));
        editor.commit();
    }

    /**
     * Always returns true, whether or not the commit succeeded.
     */
    public boolean setDisplaySmsPermission(boolean displayPermission) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("display_sms_permission", (displayPermission));
        editor.commit();
        return true;
    }

    public boolean setDisplayPermission(boolean displayPermission) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("display_permission", (displayPermission));
        editor.commit();
        return true;
    }

    /**
     * Same caching rule as updateDisplayTutorial, applied to the "FIRST_TIME" key.
     */
    public boolean updateFirstTime(boolean firstTime) {
        if (firstTimeCache != null && firstTimeCache == firstTime) {
            return false;
        }
        firstTimeCache = firstTime;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FIRST_TIME", (firstTime));
        editor.commit();
        return true;
    }

    public void setSearchUrlFull(String search) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("search_url_full", (search));
        editor.commit();
    }

    public void setHpUrlFull(String hp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("hp_url_full", (hp));
        editor.commit();
    }

    public void setBackgroundUrl(String backgroundUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("background_url", (backgroundUrl));
        editor.commit();
    }

    public void setBackgroundAngularUrl(String backgroundAngularUrl) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("background_angular_url", (backgroundAngularUrl));
        editor.commit();
    }

    public void setBackgroundImageName(String backgroundImageName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("background_image_name", (backgroundImageName));
        editor.commit();
    }


    public int getAliveFirebaseCounter() {
        return prefs.getInt("is_alive_firebase_counter", 0);
    }

    public long getAlive() {
        return prefs.getLong("is_alive", 0L);
    }

    public long getAliveFirebase() {
        return prefs.getLong("is_alive_firebase", 0L);
    }

    public long getWebviewRefresh() {
        return prefs.getLong("webview_refresh", 0L);
    }

    public String getSearchUrlBasic() {
        // This class never writes "search_url_basic", so the default is returned unless the key
        // gets into the file some other way.
        return prefs.getString("search_url_basic", "https://seekv.appvendor.example/?");
    }

    public String getHpUrlFull() {
        return prefs.getString("hp_url_full", "");
    }

    public String getSearchUrlFull() {
        return prefs.getString("search_url_full", "");
    }

    public String getUniqueId() {
        return prefs.getString("unique_id", "");
    }

    /**
     * Lower-cased, as the layout styles are registered, whatever case the feed page sent.
     */
    public String getButtonLayout() {
        return prefs.getString("button_layout", "circle").toLowerCase();
    }

    /**
     * Seven unless "num_of_buttons" is present; no method of this class writes it.
     */
    public int getNumOfButtons() {
        return prefs.getInt("num_of_buttons", 7);
    }

    public String getAppId() {
        return prefs.getString("app_id", "YOUR_APP_ID");
    }

    public String getBackgroundUrl() {
        // Falls back to the bundled drawable's resource name rather than to an empty string.
        return prefs.getString("background_url", defaultBackground);
    }

    public boolean isBackgroundAngular() {
        return prefs.getBoolean("background_angular", false);
    }

    public String getBackgroundAngularUrl() {
        return prefs.getString("background_angular_url", "");
    }

    public String getBackgroundImageName() {
        return prefs.getString("background_image_name", "");
    }

    public String getBasicReportUrl() {
        return prefs.getString("basic_repot_url", "http://doc.appvendor.example/api/report/?");
    }


    public boolean isDisplayTutorial() {
        return prefs.getBoolean("display_tutorial", true);
    }
    public boolean isDisplayTutorial2() {
        return prefs.getBoolean("display_tutorial2", true);
    }

    public boolean isDisplayPermission() {
        return prefs.getBoolean("display_permission", true);
    }

    public String[] getDismissed() {
        final String storedDismissed = prefs.getString("dismissed", null);
        // Returns null rather than an empty array for both a missing and an empty value, so
        // callers must check for null.
        if (storedDismissed == null || storedDismissed.isEmpty()) {
            return null;
        } else {
            // The trailing comma that writers add leaves no empty last element, because split
            // drops trailing empty strings: "a,b," gives ["a","b"].
            return storedDismissed.split(",");
        }
    }

    /**
     * Does not check for duplicates; adding a key already in the list stores it twice.
     */
    public void addDismissed(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        final String storedDismissed = prefs.getString("dismissed", null);
        StringBuilder dismissed = new StringBuilder();
        if (storedDismissed == null || storedDismissed.isEmpty()) {
            // do nothing
        } else {
            // Splitting and re-joining rebuilds the list with one trailing comma per entry, e.g.
            // stored "a,b," plus key "c" becomes "a,b,c,".
            String[] entries = storedDismissed.split(",");

            for (int i = 0; i < entries.length; i++) {
                dismissed.append(entries[i]).append(",");
            }
        }
        dismissed.append(key).append(",");
        editor.putString("dismissed", dismissed.toString());
        editor.commit();
    }
}
