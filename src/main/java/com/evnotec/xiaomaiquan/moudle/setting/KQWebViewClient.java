/*
 * Decides, for each navigation a WebView asks about, whether the WebView loads it. http and https
 * (in any letter case) stay in the WebView. Every other scheme is sent to the system as an
 * ACTION_VIEW intent, and the load is reported as handled.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import timber.log.Timber;

/**
 * Keeps http(s) pages inside the WebView; other schemes (tel:, mailto:, ...) go to the system.
 */
public class KQWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        // A null scheme fails both equalsIgnoreCase checks, so such a URI also takes the intent
        // path.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // When no activity can take the URI, startActivity throws. The error is only logged, and
        // true is still returned, so the WebView stays on its current page.
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Timber.e(e, "no activity for %s", uri);
        }
        return true;
    }
}
