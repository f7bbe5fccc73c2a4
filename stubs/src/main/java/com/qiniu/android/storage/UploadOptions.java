package com.qiniu.android.storage;

/** Stand-in for Qiniu's upload options: the screens pass null; {@link UploadManager} takes none. */
public final class UploadOptions {
}
