/*
 * Small replacement, for this project, of OkGo's string callback (see com.lzy.okgo.OkGo).
 */
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
        Log.e("OkGo", "request failed: " + response.code(), response.getException());
    }

}
