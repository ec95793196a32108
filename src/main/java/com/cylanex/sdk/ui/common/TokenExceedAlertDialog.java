/*
 * Non-cancelable prompt telling the player the login has expired. Confirming is the only way out:
 * it logs out through YCSDKApi, which stops the session check and fires the logout callback, and
 * then runs the optional follow-up.
 */
package com.cylanex.sdk.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cylanex.sdk.open.YCSDKApi;

/** 登录已失效：确认后注销账号，再执行 then */
public final class TokenExceedAlertDialog {
    private TokenExceedAlertDialog() {
    }

    public static void show(Activity activity) {
        // Shows the same prompt without a follow-up action.
        show(activity, null);
    }

    public static void show(Activity activity, final Runnable then) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("登录已失效，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YCSDKApi.with().logout();
                        if (then != null) {
                            then.run();
                        }
                    }
                })
                .show();
    }
}
