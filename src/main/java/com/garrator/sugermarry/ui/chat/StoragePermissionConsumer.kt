/*
 * Handles the storage permission result for the chat item menu. When granted, it opens local image
 * selection through the fragment. Both denial branches show the same toast.
 */
package com.garrator.sugermarry.ui.chat

import com.tbruyelle.rxpermissions2.Permission
import com.garrator.core.ext.showToast
import io.reactivex.functions.Consumer

/**
 * 申请存储权限后的回调
 */
internal class StoragePermissionConsumer(private val listener: ChatFragment.MyItemClickListener) : Consumer<Permission> {
    override fun accept(t: Permission) {
        if (t.granted) {
            listener.fragment.selectPicFromLocal()
        } else if (t.shouldShowRequestPermissionRationale) {
            listener.fragment.showToast("请授予存储权限以便您可以使用图片功能")
        } else {
            listener.fragment.showToast("请授予存储权限以便您可以使用图片功能")
        }
    }
}
