/*
 * Shows a web page in a WebView whose address comes from the "url" extra set by start, with the
 * page's title shown in the toolbar. initView configures the view before initData loads the
 * address, so the settings and clients are in place for the first load.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

public class WebActivity extends XMLBaseActivity {
    private WebView mWebview;
    private TitleToolBar mTitleToolBar;

    /**
     * The address travels under the "url" key that initData reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about_kq);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        initWebview();
    }

    private void initWebview() {
        mWebview = getView(R.id.web_view);
        mTitleToolBar = getView(R.id.mTitleToolBar);
        mWebview.setWebViewClient(new KQWebViewClient());
        mWebview.setWebChromeClient(new KQWebChromeClient());

        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSaveFormData(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不走缓存模式

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        // The geolocation database is kept in the app's private files directory.
        String dir = this.getApplicationContext().getFilesDir().getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setDomStorageEnabled(true);

        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content handling.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setAllowFileAccess(true);

        // A WebView keeps a single chrome client, so this replaces the KQWebChromeClient set
        // above. MyWebChromeClient is then the one that receives page events such as titles.
        mWebview.setWebChromeClient(new MyWebChromeClient());

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        // An absent or empty url leaves the WebView blank rather than loading anything.
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each title the page reports replaces the toolbar title.
            mTitleToolBar.setTitle(title);
        }
    }

}
