/*
 * Receives an anti-addiction status whenever a heartbeat reports a changed value.
 */
package com.cylanex.sdk.open.api;

/** 防沉迷状态 0-3，2、3 时会话结束 */
public interface OnAntiAddictionCallbacks {
    void onCallback(int status);
}
