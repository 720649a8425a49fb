/*
 * Process-wide wrapper over the default SharedPreferences, created on the first getInstance call
 * and reused whatever context is passed later. Raw string access and the typed getters read the
 * same store, so what putString writes under "user" is what getUserInfo parses.
 */
package com.selrotia.holly.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrotia.holly.model.UserInfo;

/**
 * The app's settings: "user" holds the signed-in UserInfo as JSON (empty when signed out),
 * "wifi_autoplay" the Wi-Fi autoplay setting, and list paging keys.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;

    public final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * synchronized on the class, so two threads cannot each create an instance.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public final void putString(String key, String value) {
        // commit writes synchronously on the calling thread.
        preferences.edit().putString(key, value).commit();
    }

    public final String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Null when nobody is signed in.
     */
    public final UserInfo getUserInfo() {
        String json = preferences.getString("user", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed JSON is not caught here, so Gson's exception reaches the caller.
        return new Gson().fromJson(json, UserInfo.class);
    }

    public final boolean isWifiAutoplay() {
        // Defaults to true when the key was never written.
        return preferences.getBoolean("wifi_autoplay", true);
    }
}
