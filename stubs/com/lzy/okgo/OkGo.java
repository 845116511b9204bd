/*
 * Small replacement, for this project, of the OkGo HTTP library (com.lzy.net:okgo, not served
 * here): only the members that the app calls, doing the requests with OkHttp.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    static final OkHttpClient CLIENT = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(CLIENT, url);
    }

}
