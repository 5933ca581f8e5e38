/*
 * Wraps one private SharedPreferences file with a fixed key per setting. String reads default to
 * "", the first-start flag defaults to true and the cancelled version to 0. Every write goes
 * through edit().apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a getter called right after a setter already sees the new value.
 */
package com.weltarix.shopmanager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings: the login (account, AES-encrypted password, token, area code), the server
 * address, the first-start flag and the app version whose update the user cancelled.
 * String getters give "" when nothing is stored.
 */
public class SettingsHelper {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_IP = "ip";
    private static final String KEY_FIRST_START = "firstStart";
    private static final String KEY_CANCEL_VERSION = "cancelVersion";

    private final SharedPreferences preferences;

    public SettingsHelper(Context context) {
        // The file name is fixed, so every SettingsHelper in the app reads and writes the same
        // stored values. MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        return preferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // apply() does not report a failed disk write; commit() would, but it blocks the caller
        // until the write ends.
        preferences.edit().putString(key, value).apply();
    }

    public String getAccount() {
        return getString(KEY_ACCOUNT);
    }

    public void setAccount(String account) {
        putString(KEY_ACCOUNT, account);
    }

    public String getPassword() {
        return getString(KEY_PASSWORD);
    }

    public void setPassword(String password) {
        // Stores exactly what is passed; nothing is encrypted here, so producing the encrypted
        // form the class note describes is up to the caller.
        putString(KEY_PASSWORD, password);
    }

    public String getToken() {
        return getString(KEY_TOKEN);
    }

    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public String getAreaCode() {
        return getString(KEY_AREA_CODE);
    }

    public void setAreaCode(String areaCode) {
        putString(KEY_AREA_CODE, areaCode);
    }

    public String getIP() {
        return getString(KEY_IP);
    }

    public void setIP(String ip) {
        putString(KEY_IP, ip);
    }

    public boolean getFirstStart() {
        // Defaults to true, so a fresh install or cleared data reads as a first start until
        // setFirstStart(false) is stored.
        return preferences.getBoolean(KEY_FIRST_START, true);
    }

    public void setFirstStart(boolean firstStart) {
        preferences.edit().putBoolean(KEY_FIRST_START, firstStart).apply();
    }

    public int getCancelVersion() {
        // 0 when no cancelled version has ever been stored.
        return preferences.getInt(KEY_CANCEL_VERSION, 0);
    }

    public void setCancelVersion(int cancelVersion) {
        preferences.edit().putInt(KEY_CANCEL_VERSION, cancelVersion).apply();
    }
}
