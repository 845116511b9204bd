/*
 * Small replacement, for this project, of OkGo's GET request (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {

    private final OkHttpClient client;
    private final Request.Builder builder;

    public GetRequest(OkHttpClient client, String url) {
        this.client = client;
        this.builder = new Request.Builder().url(url);
    }

    public GetRequest<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    /**
     * Runs the request in the background and answers on the main thread: a 2xx answer goes to
     * onSuccess, a failed connection or any other answer to onError.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Response<String> response = Response.error(e);
                mainHandler.post(() -> callback.onError(response));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<String> response;
                try {
                    String body = raw.body().string();
                    response = raw.isSuccessful() ? Response.success(body, raw.code()) : Response.error(body, raw.code());
                } catch (IOException e) {
                    response = Response.error(e);
                } finally {
                    raw.close();
                }
                final Response<String> answer = response;
                mainHandler.post(() -> {
                    if (answer.isSuccessful()) {
                        callback.onSuccess(answer);
                    } else {
                        callback.onError(answer);
                    }
                });
            }
        });
    }

}
