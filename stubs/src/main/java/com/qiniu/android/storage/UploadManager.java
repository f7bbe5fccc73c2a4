package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.garrator.stubserver.Backend;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for Qiniu's UploadManager (the served SDK uploads only to Qiniu's cloud): the file goes as a
 * form upload (fields token, key, file) to the backend stand-in's {@code POST /stub/qiniu/upload}, which
 * checks the token, stores the bytes and serves them at {@code /stub/files/<key>}. The handler gets the
 * key, the response info and the server's JSON answer on the main thread.
 */
public final class UploadManager {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    /**
     * options is ignored here; in the Qiniu SDK it carries the progress and cancellation handlers.
     */
    public void put(File file, final String key, String token, final UpCompletionHandler handler, UploadOptions options) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder()
                .url(HttpUrl.get(Backend.url()).resolve("stub/qiniu/upload"))
                .post(form.build())
                .build();
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(handler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text;
                try {
                    text = response.body().string();
                } finally {
                    response.close();
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException ignored) {
                    // not JSON: the error below says so
                }
                if (response.isSuccessful() && json != null) {
                    complete(handler, json.optString("key", key), new ResponseInfo(response.code(), null), json);
                } else {
                    String error = json != null ? json.optString("error", text) : "HTTP " + response.code() + ": " + text;
                    complete(handler, key, new ResponseInfo(response.code(), error), json);
                }
            }
        });
    }

    private static void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                                 final JSONObject json) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }
}
