// Stand-in for the AgentWeb library on the platform WebView.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Hands the page calls to the caller's client; a failed main-frame load shows the error page. */
public class DefaultWebClient extends WebViewClient {
    /** Kept for the callers; not used. */
    public enum OpenOtherPageWays { ASK, DISALLOW }

    private final WebViewClient client;
    private final AgentWeb agentWeb;

    DefaultWebClient(WebViewClient client, AgentWeb agentWeb) {
        this.client = client;
        this.agentWeb = agentWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Unlike the library's client, which handles links such as tel: or intent: addresses
        // itself, this passes every URL decision to the caller's client.
        return client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        agentWeb.showErrorPage(false);
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        client.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            agentWeb.showErrorPage(true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        client.onReceivedHttpError(view, request, response);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        client.onReceivedSslError(view, handler, error);
    }
}
