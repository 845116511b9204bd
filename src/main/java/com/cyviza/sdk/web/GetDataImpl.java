package com.cyviza.sdk.web;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the SDK server.
 */
public class GetDataImpl {

    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");
    private static GetDataImpl sInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static GetDataImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GetDataImpl();
        }
        return sInstance;
    }

    /**
     * Posts data, already form-encoded, to url and returns the answer's body. A request that
     * fails returns its error message, which is not JSON, never null.
     */
    public String login(String url, String data) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(data, FORM)).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            Log.e("GetDataImpl", "request failed", e);
            return "error: " + e;
        }
    }

}
