/*
 * Shows a short toast through the application context, so ApplicationWrapper must be initialised
 * first.
 */
package com.cylanex.sdk.core.util;

import android.widget.Toast;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(String msg) {
        Toast.makeText(ApplicationWrapper.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
