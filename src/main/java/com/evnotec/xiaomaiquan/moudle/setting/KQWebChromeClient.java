/*
 * WebChromeClient that hides JavaScript alert() dialogs: onJsAlert confirms the JsResult at once
 * and returns true, so the page continues without a dialog.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class KQWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }

    /*
     屏蔽js弹出的对话框
    */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.confirm();
        return true;
    }


}
