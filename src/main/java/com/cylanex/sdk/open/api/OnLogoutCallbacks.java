/*
 * Notified after the session has ended through logout.
 */
package com.cylanex.sdk.open.api;

/** 1 = 已注销 */
public interface OnLogoutCallbacks {
    void onCallback(int status);
}
