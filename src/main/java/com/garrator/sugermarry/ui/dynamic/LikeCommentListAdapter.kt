package com.garrator.sugermarry.ui.dynamic

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RImageView
import com.garrator.sugermarry.R
import com.garrator.sugermarry.data.model.MultipleItemLikeCommentList
import com.garrator.sugermarry.utils.ImageLoaderUtils
import com.garrator.sugermarry.utils.TimeUtils
import android.widget.TextView

class LikeCommentListAdapter(context: Context, list:  List<MultipleItemLikeCommentList>) : BaseMultiItemQuickAdapter<MultipleItemLikeCommentList, BaseViewHolder>(list) {


    init {
        addItemType(1, R.layout.list_item_like_and_comment2)
        addItemType(2, R.layout.list_item_like_and_comment)

    }


    override fun convert(helper: BaseViewHolder, item: MultipleItemLikeCommentList) {
        val tvTime=helper.getView<TextView>(R.id.tv_time)
        if(TimeUtils.isToday(item.likeCommentList.addTime)){
            tvTime.text="今天"
        }else if(TimeUtils.isYesterday(item.likeCommentList.addTime)){
            tvTime.text="昨天"
        }else{
            tvTime.text=TimeUtils.getFriendlyTimeSpanByNow(item.likeCommentList.addTime)
        }

        val iv_avatar=helper.getView<RImageView>(R.id.iv_avatar)
        val context = iv_avatar.context
        ImageLoaderUtils.loadAvatarImageWithPlaceholder(context, item.likeCommentList.photoUrl, iv_avatar)
        val ivDynamic=helper.getView<RImageView>(R.id.iv_img)
        val tvDynamic=helper.getView<TextView>(R.id.tv_dynamic)

        when(item.likeCommentList.deleteStatus){
            1->{
                val imageList= mutableListOf<String>()
                val picUrl=item.likeCommentList.picUrl
                try {
                    if(TextUtils.isEmpty(picUrl)){
                        ivDynamic.visibility= View.GONE
                        tvDynamic.visibility= View.VISIBLE
                        tvDynamic.text=item.likeCommentList.content
                    }else{
                        val split=picUrl?.split(";")
                        if(split?.isNotEmpty()==true){
                            ivDynamic.visibility= View.VISIBLE
                            tvDynamic.visibility= View.GONE
                            ImageLoaderUtils.loadImage(ivDynamic.context, split.get(0), ivDynamic)
                        }else{
                            ivDynamic.visibility= View.GONE
                            tvDynamic.visibility= View.VISIBLE
                            tvDynamic.text=item.likeCommentList.content
                        }
                    }

                }catch (e:java.lang.Exception){
                    ivDynamic.visibility= View.GONE
                    tvDynamic.visibility= View.VISIBLE
                    tvDynamic.text=item.likeCommentList.content
                }

            }
            2->{
                ivDynamic.visibility= View.GONE
                tvDynamic.visibility= View.VISIBLE
                tvDynamic.text="已删除"
            }
        }


        when(helper.itemViewType){
            1->{
                helper.setText(R.id.tv_name,  item.likeCommentList.userName)

            }
            2->{
                helper.setText(R.id.tv_name,  item.likeCommentList.userName)
                helper.setText(R.id.tv_content,  item.likeCommentList.commentsContent)

            }
        }



    }
}
