/*
 * Adds no behaviour of its own; all callbacks keep WebViewClient's default handling.
 */
package com.valneza.sanguo.webview;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 设置了 WebViewClient，页面内的链接就在本 WebView 中打开，不交给浏览器
 */
public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient(Activity activity) {
    }

}
