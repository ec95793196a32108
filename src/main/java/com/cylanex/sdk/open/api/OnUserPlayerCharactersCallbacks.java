/*
 * Reports whether uploading the player's role data succeeded.
 */
package com.cylanex.sdk.open.api;

public interface OnUserPlayerCharactersCallbacks {
    void onSuccess();

    void onFailure(String msg);
}
