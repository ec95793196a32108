/*
 * Holds one shared result callback. notifyResult forwards each result to whichever callback was
 * set last.
 */
package com.cylanex.sdk.ui.pay;

import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;

/**
 * 把充值结果交给 recharge() 传入的回调：1 成功，0 失败或未完成
 */
public final class PayDispatcher {
    private static final PayDispatcher INSTANCE = new PayDispatcher();
    private OnRechargeResultCallbacks callbacks;

    public static PayDispatcher with() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier callback. Passing null stops delivery.
     */
    public void setOnRechargeResultCallbacks(OnRechargeResultCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void notifyResult(int result) {
        // When no callback is set, the result is dropped.
        if (callbacks != null) {
            callbacks.onResult(result);
        }
    }
}
