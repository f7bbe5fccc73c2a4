/*
 * Binds comment rows on a dynamic's details page, showing the avatar, nickname, time relative to
 * now and comment text. commentStatus 1 shows the content as plain text. Status 2 builds a span
 * made of a fixed prefix, the reviewed user's name as a clickable link, a colon, and then the
 * content; tapping the name opens that user's homepage through the owning fragment. Other status
 * values leave tv_comment unset by convert.
 */
package com.garrator.sugermarry.ui.dynamic

import android.graphics.Color
import android.widget.ImageView
import cn.iwgang.simplifyspan.SimplifySpanBuild
import cn.iwgang.simplifyspan.other.OnClickableSpanListener
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit
import cn.iwgang.simplifyspan.unit.SpecialTextUnit
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.ResponseDynamicCommentList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils

class DynamicDetailsCommentAdapter(owner: DynamicDetailsOtherFragment, layoutResId: Int) :
    BaseQuickAdapter<ResponseDynamicCommentList, BaseViewHolder>(layoutResId) {
    /**
     * The fragment drives avatar loading and handles navigation from the name links.
     */
    private val owner: DynamicDetailsOtherFragment

    init {
        this.owner = owner
    }

    override fun convert(helper: BaseViewHolder, item: ResponseDynamicCommentList) {
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(
            owner, item.photoUrl,
            helper.getView(R.id.ivAvatar) as ImageView
        )
        helper.setText(R.id.tv_nickname, item.userName)
        helper.setText(R.id.tv_add_time, TimeUtils.getFriendlyTimeSpanByNow(item.addTime))
        // Only statuses 1 and 2 set the comment text.
        when (item.commentStatus) {
            1 -> {
                helper.setText(R.id.tv_comment, item.content)
            }
            2 -> {
                val spanBuild: SimplifySpanBuild = SimplifySpanBuild()
                // The clickable unit is attached to tv_comment so the name link responds to taps;
                // while it is pressed, the given background colour is shown.
                spanBuild.append("回复")
                    .append(SpecialTextUnit(item.beReviewedUserName)
                        .setClickableUnit(SpecialClickableUnit(helper.getView(R.id.tv_comment),
                            OnClickableSpanListener { _, _ ->
                                owner.jump2Page(PersonalHomepageFragment.newInstance(item.beReviewedUserId!!))
                            }
                        )
                            .setPressBgColor(0xFF87CEFA.toInt()))
                        .setTextColor(Color.parseColor("#3d6dac")))
                    .append("：")
                    .append(item.content)
                helper.setText(R.id.tv_comment, spanBuild.build())
            }
        }
        // Avatar taps are reported as child clicks, for whatever setOnItemChildClickListener the
        // owner registers.
        helper.addOnClickListener(R.id.ivAvatar)
    }
}
