/*
 * Keeps the logged-in uid, token and username, plus a persistent device id, in the private
 * preferences file "yc_sdk_account" behind one shared instance. Every call reopens that file
 * through ApplicationWrapper's context, so the context must exist before any method here runs.
 */
package com.cylanex.sdk.ui.data.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

import java.util.UUID;

/**
 * 当前登录账号与设备 ID
 */
public final class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    private static final String KEY_UID = "uid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_DEVICE_ID = "device_id";

    private AccountManager() {
    }

    public static AccountManager with() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return ApplicationWrapper.getContext().getSharedPreferences("yc_sdk_account", Context.MODE_PRIVATE);
    }

    public void save(String uid, String token, String username) {
        // apply() commits the values in memory at once and writes them to disk in the background.
        preferences().edit().putString(KEY_UID, uid).putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).apply();
    }

    public void clear() {
        // The device id is not removed here, so it survives a logout.
        preferences().edit().remove(KEY_UID).remove(KEY_TOKEN).remove(KEY_USERNAME).apply();
    }

    public String getUid() {
        // Returns "" rather than null when no account is saved.
        return preferences().getString(KEY_UID, "");
    }

    public String getToken() {
        return preferences().getString(KEY_TOKEN, "");
    }

    public String getUsername() {
        return preferences().getString(KEY_USERNAME, "");
    }

    // 首次使用时生成，之后一直保留
    public String getDeviceId() {
        // The null default tells a missing id apart from a stored one, so a UUID is generated and
        // saved only the first time.
        String deviceId = preferences().getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
