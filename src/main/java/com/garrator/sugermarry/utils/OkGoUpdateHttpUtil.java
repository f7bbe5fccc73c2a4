/*
 * Carries the update checker's requests over one shared OkHttp client with 20-second connect and
 * read timeouts. Both request methods build an OkHttp request and hand it to send, which queues
 * it. OkHttp answers on its own threads, so each result is posted to the main thread through one
 * shared Handler. A malformed URL is reported before any request is made, on the caller's thread.
 */
package com.garrator.sugermarry.utils;

import android.os.Handler;
import android.os.Looper;

import com.vector.update_app.HttpManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update checker's HTTP, on OkHttp: a GET with the parameters in the query, or a POST with them as
 * a form. The answer (the body of a 2xx response, else an error text) is delivered on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, HttpManager.Callback callBack) {
        // parse returns null for a malformed URL rather than throwing.
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            callBack.onError("bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes names and values, so they can hold spaces or '&'.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, HttpManager.Callback callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
        }
        Request request;
        try {
            // The String form of url throws IllegalArgumentException for a malformed URL, which is
            // caught here and reported the same way asyncGet reports it.
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            callBack.onError("bad url: " + url);
            return;
        }
        send(request, callBack);
    }

    private static void send(Request request, final HttpManager.Callback callBack) {
        HTTP.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // valueOf turns a missing message into the text "null".
                final String error = String.valueOf(e.getMessage());
                MAIN.post(() -> callBack.onError(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                final boolean ok = response.isSuccessful();
                try {
                    // The body is read on OkHttp's thread and before closing, since a closed body
                    // can no longer be read; a response without a body gives "".
                    body = response.body() == null ? "" : response.body().string();
                } finally {
                    response.close();
                }
                MAIN.post(() -> {
                    if (ok) {
                        callBack.onResponse(body);
                    } else {
                        // A non-2xx status reaches onError with its code and body, for example
                        // "HTTP 404: Not found".
                        callBack.onError("HTTP " + response.code() + ": " + body);
                    }
                });
            }
        });
    }
}
