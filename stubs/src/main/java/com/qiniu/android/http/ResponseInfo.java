package com.qiniu.android.http;

/**
 * Stand-in for Qiniu's upload response info (see {@code com.qiniu.android.storage.UploadManager}): the
 * HTTP status of the backend stand-in's answer (-1 when the request failed) and its error, null when
 * the upload went through.
 */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
