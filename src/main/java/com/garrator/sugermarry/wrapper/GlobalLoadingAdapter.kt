/*
 * A Gloading adapter that draws every status as one centred grey TextView, reusing convertView
 * when it is already a TextView. A success status hides the view. The failed status makes it retry
 * on tap, and the other statuses clear that click handler.
 */
package com.garrator.sugermarry.wrapper

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.billy.android.loading.Gloading

/**
 * The status views of every list: loading, failed (tap to retry) and empty.
 */
class GlobalLoadingAdapter : Gloading.Adapter {
    override fun getView(holder: Gloading.Holder, convertView: View?, status: Int): View {
        val view = convertView as? TextView ?: TextView(holder.context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#999999"))
            setBackgroundColor(Color.parseColor("#F2F2F2"))
        }
        // Hiding the view on success lets the loaded content show through.
        view.visibility = if (status == Gloading.STATUS_LOAD_SUCCESS) View.GONE else View.VISIBLE
        when (status) {
            Gloading.STATUS_LOAD_FAILED -> {
                view.text = "加载失败，点击重试"
                // The safe call skips the tap when the holder has no retry task.
                view.setOnClickListener { holder.retryTask?.run() }
            }
            Gloading.STATUS_EMPTY_DATA -> {
                view.text = "暂无数据"
                // Clearing the handler stops a reused view from a failed state from retrying on
                // tap.
                view.setOnClickListener(null)
            }
            else -> {
                view.text = "加载中…"
                view.setOnClickListener(null)
            }
        }
        return view
    }
}
