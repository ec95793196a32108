/*
 * Process-wide holder for the application context, used where no Activity is at hand, plus the
 * shared image placeholder; getContext returns null until init has run.
 */
package com.cylanex.sdk.core.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * SDK 持有的 Application Context，由 YCSDKApi.register 设置
 */
public final class ApplicationWrapper {
    private static Context context;

    private ApplicationWrapper() {
    }

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }

    // 图片加载选项：加载完成前（或失败时）显示的占位图
    public static Drawable getImageDefaultOption() {
        // Each call returns a new drawable.
        return new ColorDrawable(Color.DKGRAY);
    }
}
