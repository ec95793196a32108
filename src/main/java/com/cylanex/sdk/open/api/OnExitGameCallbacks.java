/*
 * Called when the player confirms the exit prompt.
 */
package com.cylanex.sdk.open.api;

public interface OnExitGameCallbacks {
    void onCallback();
}
