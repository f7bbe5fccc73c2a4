/*
 * Binds rows of the user's dynamic list, with one layout for text-only rows (type 1) and one for
 * rows with a picture (type 3). convert first fills the date label that both layouts share. It
 * then sets the content text and, for type 3, loads the first picture.
 */
package com.garrator.sugermarry.ui.dynamic

import android.content.Context

import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.unit.SpecialTextUnit

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RImageView
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.MultipleItemMyDynamicList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils

class MyDynamicListAdapter(context: Context, data: List<MultipleItemMyDynamicList>) :
    BaseMultiItemQuickAdapter<MultipleItemMyDynamicList, BaseViewHolder>(data) {
    init {
        // 1: text only, 3: text with picture
        addItemType(1, R.layout.list_item_dynamic_my_dynamic)
        addItemType(3, R.layout.list_item_dynamic_my_dynamic_include_picture)
    }

    override fun convert(helper: BaseViewHolder, item: MultipleItemMyDynamicList) {
        // Today and yesterday get fixed labels. Older dates show the day at text size 18, then a
        // space, then the month at size 13.
        if (TimeUtils.isToday(item.myDynamicList.addTime)) {
            helper.setText(R.id.tv_day, "今天")
        } else if (TimeUtils.isYesterday(item.myDynamicList.addTime)) {
            helper.setText(R.id.tv_day, "昨天")
        } else {
            val spanBuilder = SimplifySpanBuild()
            spanBuilder.append(
                SpecialTextUnit(TimeUtils.getDay(item.myDynamicList.addTime)).setTextSize(18f)
            ).append(" ").append(
                SpecialTextUnit(TimeUtils.getMonth(item.myDynamicList.addTime)).setTextSize(13f)
            )
            helper.setText(R.id.tv_day, spanBuilder.build())
        }
        when (helper.itemViewType) {
            1 -> {
                helper.setText(com.garrator.basic.R.id.tv_content, item.myDynamicList.content)
            }
            3 -> {
                helper.setText(com.garrator.basic.R.id.tv_content, item.myDynamicList.content)
                val iv_avatar = helper.getView<RImageView>(R.id.iv_avatar)
                val mImages: ArrayList<String> = arrayListOf()
                iv_avatar.run {
                    try {
                        // picUrl holds URLs joined by semicolons, and only the first is loaded,
                        // e.g. "a.jpg;b.jpg" loads a.jpg. Inside run, context is the image view's
                        // own.
                        val arr = item.myDynamicList.picUrl!!.split(";")
                        if (arr.isNotEmpty()) {
                            ImageLoaderUtils.loadImage(context, arr[0], this)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
            else -> {
            }
        }

    }
}
