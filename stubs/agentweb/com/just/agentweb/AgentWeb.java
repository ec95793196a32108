// Stand-in for the AgentWeb library on the platform WebView.
package com.just.agentweb;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Puts a web layout into its parent and loads pages in its web view (JavaScript on). */
public class AgentWeb {
    /** Kept for the callers; not used. */
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final ViewGroup layout;
    private final WebView webView;
    private final View errorView;

    private AgentWeb(AgentBuilder b) {
        layout = b.webLayout.getLayout();
        webView = b.webLayout.getWebView();
        errorView = LayoutInflater.from(layout.getContext()).inflate(b.errorLayout, layout, false);
        errorView.setVisibility(View.GONE);
        layout.addView(errorView);
        b.parent.addView(layout, b.params);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(b.chromeClient);
        webView.setWebViewClient(new DefaultWebClient(b.webViewClient, this));
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder();
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    /** The library's web creator and JS holder are this object here. */
    public AgentWeb getWebCreator() {
        return this;
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb addJavaObject(String name, Object obj) {
        webView.addJavascriptInterface(obj, name);
        return this;
    }

    /** Shows the error page in place of the web view, or the web view again. */
    void showErrorPage(boolean show) {
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        webView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** Indicator, security, other-app ways and unknown-URL interception are ignored. */
    public static class AgentBuilder {
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private int errorLayout;
        private IWebLayout webLayout;

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        /** The error page has no retry view: clickViewId is not used. */
        public AgentBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            return this;
        }

        public AgentBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder interceptUnkownUrl() {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
