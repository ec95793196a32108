/*
 * Callback contract for asynchronous requests: a background prepare step turns the raw payload
 * into the result type, and the remaining methods report the outcome.
 */
package com.cylanex.sdk.core.callback;

/**
 * 异步请求回调
 */
public interface Callback {

    /**
     * prepare 在后台线程把原始结果转换为 R，其余回调在主线程执行
     */
    interface PrepareCallback<P, R> {
        R prepare(P data) throws Throwable;

        void onSuccess(R result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
