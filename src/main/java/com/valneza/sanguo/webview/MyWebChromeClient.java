package com.valneza.sanguo.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * 让页面的 JS 对话框、进度等交给 WebView 的默认处理
 */
public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(Activity activity) {
    }

}
