/*
 * Stores the app's typed settings, counters and account names under fixed keys in one private
 * SharedPreferences file. Every public accessor goes through a typed get or put helper, which
 * opens the file through prefs() from the static context set by init, so init must run before any
 * other call. Getters return a fixed default for a key never written, and setters save one key at
 * a time.
 */
package com.zallalix.moviemaker.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's settings and counters, kept in one SharedPreferences file. Callers pass no Context:
 * the application (MovieMakerApplication) hands it in when the process starts.
 */
public class PreferenceManager {

    /**
     * Values saved under another file name are never read, so changing this makes every getter
     * fall back to its default.
     */
    private static final String PREFS_NAME = "moviemaker_prefs";

    /**
     * Set by init and read on every access; while it is null, prefs() throws a
     * NullPointerException.
     */
    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * MODE_PRIVATE keeps the file to this app's own user id; the file is looked up on each call
     * rather than held in a field.
     */
    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each key is always read and written here with one type; SharedPreferences throws
     * ClassCastException when a key stored as one type is read as another.
     */
    private static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /**
     * apply() changes the in-memory values at once, so a get right after sees the new value, and
     * writes to disk in the background; each setter is its own edit, so two setters in a row are
     * not saved as one unit.
     */
    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** "square", "portrait" or "landscape". */
    public static String getAspectRatio() {
        return getString("aspect_ratio", "square");
    }

    public static void setAspectRatio(String ratio) {
        putString("aspect_ratio", ratio);
    }

    /** Side of a square frame in px. */
    public static int getSquareSize() {
        return getInt("square_size", 0);
    }

    public static void setSquareSize(int size) {
        putInt("square_size", size);
    }

    /** Size of a portrait frame in px; a landscape frame is the same pair swapped. 0 until computed. */
    public static int getPortraitWidth() {
        // Example: stored values 720 and 1280 give a 720x1280 portrait frame and a 1280x720
        // landscape frame.
        return getInt("portrait_width", 0);
    }

    public static void setPortraitWidth(int width) {
        putInt("portrait_width", width);
    }

    public static int getPortraitHeight() {
        return getInt("portrait_height", 0);
    }

    public static void setPortraitHeight(int height) {
        putInt("portrait_height", height);
    }

    /** The next frame row id. */
    public static int getFrameCounter() {
        // Reading a counter and storing its successor takes two separate calls, so the step is not
        // atomic if two threads do it at once.
        return getInt("frame_counter", 0);
    }

    public static void setFrameCounter(int counter) {
        putInt("frame_counter", counter);
    }

    /** The next pick-order number. */
    public static int getSelectionCounter() {
        return getInt("selection_counter", 0);
    }

    public static void setSelectionCounter(int counter) {
        putInt("selection_counter", counter);
    }

    /** 1 = show the intro, 2 = dismissed. */
    public static int getIntroState() {
        // A fresh install reads 1, so the intro shows.
        return getInt("intro_state", 1);
    }

    public static void setIntroState(int state) {
        putInt("intro_state", state);
    }

    /** 0 = show the tutorial, 1 = seen. */
    public static int getTutorialState() {
        // A fresh install reads 0, so the tutorial shows until 1 is stored.
        return getInt("tutorial_state", 0);
    }

    public static void setTutorialState(int state) {
        putInt("tutorial_state", state);
    }

    public static int getBackPressCount() {
        return getInt("back_press_count", 0);
    }

    public static void setBackPressCount(int count) {
        putInt("back_press_count", count);
    }

    public static int getRateYesCount() {
        return getInt("rate_yes", 0);
    }

    public static void setRateYesCount(int count) {
        putInt("rate_yes", count);
    }

    public static int getRateLaterCount() {
        return getInt("rate_later", 0);
    }

    public static void setRateLaterCount(int count) {
        putInt("rate_later", count);
    }

    /** Video background colour, Color.BLACK or Color.WHITE. */
    public static int getColor() {
        // A fresh install gets a black background.
        return getInt("bg_color", Color.BLACK);
    }

    public static void setColor(int color) {
        putInt("bg_color", color);
    }

    /** "" when logged out. */
    public static String getFacebookName() {
        return getString("facebook_name", "");
    }

    public static void setFacebookName(String name) {
        putString("facebook_name", name);
    }

    public static String getDropboxName() {
        return getString("dropbox_name", "");
    }

    public static void setDropboxName(String name) {
        putString("dropbox_name", name);
    }

    public static String getDropboxToken() {
        return getString("dropbox_token", "");
    }

    public static void setDropboxToken(String token) {
        putString("dropbox_token", token);
    }

    /**
     * Kept as its own flag, so setting the Dropbox name or token does not change it.
     */
    public static boolean isDropboxLoggedIn() {
        return getBoolean("dropbox_logged_in", false);
    }

    public static void setDropboxLoggedIn(boolean loggedIn) {
        putBoolean("dropbox_logged_in", loggedIn);
    }

    public static void setInstagramToken(String token) {
        putString("insta_token", token);
    }

    public static String getInstagramUserName() {
        return getString("insta_user_name", "");
    }

    public static void setInstagramUserName(String name) {
        putString("insta_user_name", name);
    }

    public static long getLastNotifiedTime() {
        // Uses prefs() directly because the helpers cover only int, String and boolean; 0 means no
        // time has been stored.
        return prefs().getLong("last_notified", 0L);
    }

    public static void setLastNotifiedTime(long time) {
        prefs().edit().putLong("last_notified", time).apply();
    }

    public static int getVersionCode() {
        return getInt("version_code", 0);
    }

    public static void setVersionCode(int code) {
        putInt("version_code", code);
    }

    public static void setSelectedCount(int count) {
        putInt("selected_count", count);
    }

    public static void setTotalCount(int count) {
        putInt("total_count", count);
    }

    public static int getMusicPosition() {
        return getInt("music_position", 0);
    }

    public static void setMusicPosition(int position) {
        putInt("music_position", position);
    }

    public static int getThemePosition() {
        return getInt("theme_position", 0);
    }

    public static void setThemePosition(int position) {
        putInt("theme_position", position);
    }

    public static int getFramePosition() {
        return getInt("frame_position", 0);
    }

    public static void setFramePosition(int position) {
        putInt("frame_position", position);
    }

    public static boolean isVideoSaved() {
        return getBoolean("video_saved", false);
    }

    public static void setVideoSaved(boolean saved) {
        putBoolean("video_saved", saved);
    }
}
