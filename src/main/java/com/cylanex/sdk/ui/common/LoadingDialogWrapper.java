/*
 * Non-cancelable progress dialog bound to one activity; show and dismiss are guarded, so repeated
 * calls do nothing.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 请求进行中的加载框
 */
public final class LoadingDialogWrapper {
    private final Activity activity;
    private final ProgressDialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCancelable(false);
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        // No dialog is shown for an activity that is already finishing.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
