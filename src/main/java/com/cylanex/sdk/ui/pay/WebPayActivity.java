/*
 * Shows one payment address in a WebView. toBundle packs the address list and the chosen index.
 * onCreate reads them back from the launching intent's extras, and onDestroy reports 0 through
 * PayDispatcher.
 */
package com.cylanex.sdk.ui.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylanex.sdk.ui.data.model.OrderPayUrl;

import java.util.List;

/**
 * 显示第三方支付页。支付页不回传确认，离开本页即报告未完成（0）
 */
public class WebPayActivity extends Activity {
    private static final String EXTRA_URLS = "pay_urls";
    private static final String EXTRA_INDEX = "pay_index";

    private WebView webView;

    /**
     * The bundle must reach this activity as intent extras, because onCreate reads getIntent().
     * For example, two addresses with index 1 load the second one.
     */
    public static Bundle toBundle(List<OrderPayUrl> payUrls, int index) {
        String[] urls = new String[payUrls.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = payUrls.get(i).getPayUrl();
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray(EXTRA_URLS, urls);
        bundle.putInt(EXTRA_INDEX, index);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // A missing array, or an index past the end, leaves the page blank.
        if (urls != null && index < urls.length) {
            webView.loadUrl(urls[index]);
        }
    }

    @Override
    protected void onDestroy() {
        // 仅在真正离开时报告（旋转重建不算）
        if (isFinishing()) {
            PayDispatcher.with().notifyResult(0);
        }
        webView.destroy();
        super.onDestroy();
    }
}
