/*
 * Null-safe emptiness checks, plus HTML-to-Spanned conversion that works on both older and newer
 * platform versions.
 */
package com.cylanex.sdk.core.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class TextHelper {
    private TextHelper() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The overload with flags exists from Android N; legacy mode matches the older parsing,
        // and earlier versions fall back to the deprecated single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
