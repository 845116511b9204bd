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
     * onSuccess, a failed connection or any other answer to onError; a canceled request gets no answer.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(call, new Response<>(null, -1, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try (raw) {
                    answer(call, new Response<>(raw.body().string(), raw.code(), null));
                } catch (IOException e) {
                    answer(call, new Response<>(null, -1, e));
                }
            }

            private void answer(final Call call, final Response<String> response) {
                mainHandler.post(() -> {
                    if (call.isCanceled()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        callback.onSuccess(response);
                    } else {
                        callback.onError(response);
                    }
                });
            }
        });
    }

}
