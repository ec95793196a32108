/*
 * Bridges the page's JavaScript to native code. Each @JavascriptInterface method is called on the
 * WebView's bridge thread, reposts its string argument to the activity's UI thread, and hands it
 * to the callback there.
 */
package com.ixnetia.initmanager;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;

/** The page's JS bridge: hands the page's JSON to the callback on the UI thread. */
public class AndroidInterfaceWeb {
    private final Activity activity;
    private final WebJsInterfaceCallback callback;

    public AndroidInterfaceWeb(AgentWeb agentWeb, Activity activity, WebJsInterfaceCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @JavascriptInterface
    public void goLogin(final String role) {
        // Bridge calls arrive off the main thread, so any view work has to be reposted like this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.goLogin(role);
            }
        });
    }

    @JavascriptInterface
    public void goPay(final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.goPay(json);
            }
        });
    }

    /**
     * Both methods are invoked on the UI thread.
     */
    public interface WebJsInterfaceCallback {
        void goLogin(String role);

        void goPay(String json);
    }
}
