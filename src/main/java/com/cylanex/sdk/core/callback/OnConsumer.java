/*
 * Single-method callback that receives one value of type T.
 */
package com.cylanex.sdk.core.callback;

public interface OnConsumer<T> {
    void accept(T t);
}
