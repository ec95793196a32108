/*
 * Window helper for a colored status bar laid over full-height content.
 */
package com.cylanex.sdk.core.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    // 内容延伸到状态栏下，状态栏着色
    public static void translucent(Window window, int color) {
        // setStatusBarColor only takes effect with the translucent flag cleared and system-bar
        // background drawing switched on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }
}
