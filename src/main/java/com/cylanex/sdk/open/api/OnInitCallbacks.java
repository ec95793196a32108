/*
 * Reports whether register found every required option set.
 */
package com.cylanex.sdk.open.api;

public interface OnInitCallbacks {
    void onInitSuccess();

    void onInitFailure(String msg);
}
