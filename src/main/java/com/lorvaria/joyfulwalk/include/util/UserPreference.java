package com.lorvaria.joyfulwalk.include.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.joyfulwalk.MyApplication;

/**
 * What the app keeps between launches, in the SharedPreferences named MyApplication.PREFS_NAME:
 * the push device token, the session and refresh ids of the last login, and the font scale
 * (0 small, 1 middle, 2 big; null until one is chosen).
 */
public class UserPreference {
    private static final String DEVICE_TOKEN = "device_token";
    private static final String SESSION_ID = "session_id";
    private static final String REFRESH_ID = "refresh_id";
    private static final String FONT_SCALE = "font_scale";

    private final SharedPreferences preferences;

    public UserPreference(Context context) {
        preferences = context.getSharedPreferences(MyApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getDeviceToken() {
        return preferences.getString(DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String deviceToken) {
        preferences.edit().putString(DEVICE_TOKEN, deviceToken).apply();
    }

    public String getSessionId() {
        return preferences.getString(SESSION_ID, null);
    }

    public void setSessionId(String sessionId) {
        preferences.edit().putString(SESSION_ID, sessionId).apply();
    }

    public String getRefreshId() {
        return preferences.getString(REFRESH_ID, null);
    }

    public void setRefreshId(String refreshId) {
        preferences.edit().putString(REFRESH_ID, refreshId).apply();
    }

    public Integer getFontScale() {
        return preferences.contains(FONT_SCALE) ? preferences.getInt(FONT_SCALE, 1) : null;
    }

    public void setFontScale(Integer fontScale) {
        if (fontScale == null) preferences.edit().remove(FONT_SCALE).apply();
        else preferences.edit().putInt(FONT_SCALE, fontScale).apply();
    }
}
