/*
 * Supplies the cells of a NineGridView, one ImageView per item, with Glide loading each item
 * prefixed by ossUrl. The shared RequestOptions is given a fixed square size once at construction,
 * so every load is decoded at a third of the screen width less two 4dp gaps. getView reuses a
 * passed-in view as an ImageView or builds a new one with a light grey background that shows until
 * the image arrives.
 */
package com.garrator.basic.widgets.ninegrid

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.garrator.basic.R
import com.garrator.core.ext.dp2px
import com.garrator.core.ext.getScreenWidth

class NineImageAdapter(
    val context: Context,
    val requestOptions: RequestOptions,
    val drawableTransitionOptions: DrawableTransitionOptions,
    val images: List<Any>?, val ossUrl: String = ""
) : NineGridView.NineGridAdapter<Any> {
    init {
        // For example, on a 1080 px wide screen where dp2px(4) gives 12, the side is (1080 - 12 *
        // 2) / 3 = 352 px.
        val imageSize = (context.getScreenWidth() - context.dp2px(4) * 2) / 3
        requestOptions.override(imageSize, imageSize)
    }

    override fun getCount(): Int {
        return images?.size ?: 0
    }

    override fun getItem(position: Int): Any? {
        return images?.get(position)
    }

    override fun getView(position: Int, itemView: View?): View {
        val iv: ImageView
        if (itemView == null) {
            iv = ImageView(context)
            iv.setBackgroundColor(ContextCompat.getColor(context, R.color.base_F2F2F2))
            iv.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        } else {
            // A recycled view is assumed to be an ImageView created by this method.
            iv = itemView as ImageView
        }
        Glide.with(context)
            .asDrawable()
            .load(ossUrl + images!![position])
            .apply(requestOptions)
            .transition(drawableTransitionOptions)
            .into(iv)

        return iv
    }
}
