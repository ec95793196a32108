// Stand-in for the AgentWeb library on the platform WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/** The view put into the parent and the web view inside it. */
public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
