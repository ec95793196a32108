/*
 * Receives the outcome of a recharge started through YCSDKApi.recharge.
 */
package com.cylanex.sdk.open.api;

/** 1 = 支付成功，0 = 未支付 */
public interface OnRechargeResultCallbacks {
    void onResult(int result);
}
