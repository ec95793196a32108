/*
 * Used only when automatic re-login after an account switch is turned off.
 */
package com.cylanex.sdk.open.api;

import com.cylanex.sdk.open.data.AuthResult;

/** 账号被切换到其他小号时回调，code 为 2 */
public interface OnSecondAccountSwitchCallbacks {
    void onResult(AuthResult authResult);
}
